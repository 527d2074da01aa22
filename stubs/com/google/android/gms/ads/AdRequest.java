// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ads are served.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in carries no targeting, so a request holds nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
