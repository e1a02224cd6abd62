/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the SDK is not served here and ad services
 * are not rebuilt. The stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
