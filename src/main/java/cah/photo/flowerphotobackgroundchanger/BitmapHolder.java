/*
 * Holds one Bitmap in a static field that any class in the package can read or replace.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.graphics.Bitmap;

class BitmapHolder {
    public static Bitmap bitmap = null;
}
