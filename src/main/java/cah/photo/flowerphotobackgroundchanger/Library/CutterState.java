package cah.photo.flowerphotobackgroundchanger.Library;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * What the free cutting screen has traced so far, kept in static fields so that it outlives the
 * cutter views that are made again after each rotate, flip or return.
 */
public class CutterState {

    /**
     * Each closed outline, in the image layout's coordinates, with the paint it is drawn with.
     */
    public static List<Pair<Path, Paint>> paths = new ArrayList<>();

    /**
     * Bounds of all paths, rounded outwards. All zero while there are no paths.
     */
    public static int left, top, right, bottom;

    public static Bitmap cutBitmap;
    public static Bitmap croppedBitmap;
    public static Bitmap currentBitmap;
}
