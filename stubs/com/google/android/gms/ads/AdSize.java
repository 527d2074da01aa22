// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner. No banner is ever filled, so the stand-in keeps no dimensions.
 */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
