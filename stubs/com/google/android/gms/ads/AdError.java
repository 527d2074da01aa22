// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ads are served.
package com.google.android.gms.ads;

/**
 * Why an ad could not be loaded or shown.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
