/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad network: no ad
 * is ever served.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
