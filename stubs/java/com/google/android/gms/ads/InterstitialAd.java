/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: the SDK is not served here and ad
 * services are not rebuilt. It never has an ad loaded, so show is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
