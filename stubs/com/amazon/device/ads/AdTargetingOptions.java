package com.amazon.device.ads;

/**
 * Stand-in for Amazon's targeting options; the stand-in targets nothing.
 */
public class AdTargetingOptions {

    /**
     * Records nothing, unlike the real options, which keep the flag.
     */
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
