package com.amazon.device.ads;

/**
 * Stand-in for Amazon's load error: the stand-in fails only for a missing app key.
 */
public class AdError {
}
