// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ads are served.
package com.google.android.gms.ads;

/**
 * Why an ad could not be loaded or shown.
 */
public class AdError {

    public AdError(int code, String message, String domain) {
    }
}
