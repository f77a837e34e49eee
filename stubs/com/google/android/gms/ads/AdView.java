/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad network: no ad
 * is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain empty view: with no ad network, loadAd has nothing to load, no ad shows and the
 * listener is never called.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
