package com.appbrain;

/**
 * Stand-in for AppBrain's banner listener.
 */
public interface BannerListener {

    void onAdRequestDone(boolean adLoaded);

    void onClick();
}
