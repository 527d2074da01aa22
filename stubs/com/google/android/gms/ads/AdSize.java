// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ads are served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Width and height of a banner in dp.
 */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as asked, its height 15% of the screen height, kept within 50 to
     * 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }
}
