/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad network: no ad
 * is ever served.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
