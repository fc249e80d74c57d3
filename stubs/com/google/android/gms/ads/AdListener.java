package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob listener base class.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
