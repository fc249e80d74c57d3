package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob listener base class.
 */
public abstract class a_2 {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
