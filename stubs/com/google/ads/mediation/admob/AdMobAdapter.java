/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. There is no ad network: no ad
 * is ever served.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network that an AdRequest's extras bundle is for.
 */
public class AdMobAdapter {
}
