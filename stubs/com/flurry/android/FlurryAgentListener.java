package com.flurry.android;

/**
 * Stand-in for the analytics session listener: onSessionStarted() when the session
 * starts.
 */
public interface FlurryAgentListener {

    void onSessionStarted();
}
