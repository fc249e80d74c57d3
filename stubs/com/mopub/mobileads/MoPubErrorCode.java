package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes: the stand-in fails only for a missing ad unit id.
 */
public enum MoPubErrorCode {
    /**
     * MoPub's enum has many codes; this one has only NO_FILL.
     */
    NO_FILL
}
