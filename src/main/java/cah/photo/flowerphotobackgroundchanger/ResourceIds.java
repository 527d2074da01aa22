/*
 * Holds four fixed groups of int ids, with twelve, six, three and five entries, as public static
 * arrays. final fixes only the array references, not their elements.
 */
package cah.photo.flowerphotobackgroundchanger;

public final class  ResourceIds {
    public static final int idGroupOne[] = {
            2130968633, 2130968775, 2130968776, 2130968777, 2130968778,
            2130968779, 2130968780, 2130968781,
            2130968782, 2130968783, 2130968784, 2130968785

    };

    public static final int idGroupTwo[] = {2130968759, 2130968760, 2130968761, 2130968762,
            2130968763, 2130968764};

    public static final int idGroupThree[] = {2130968793, 2130968794, 2130968795};
    public static final int idGroupFour[] = {2130968649, 2130968650, 2130968666, 2130969036, 2130969038};
}
