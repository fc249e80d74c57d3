package com.facebook.ads;

/**
 * Stand-in for Facebook's ad listener.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);
}
