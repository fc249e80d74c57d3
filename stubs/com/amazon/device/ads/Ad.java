package com.amazon.device.ads;

/**
 * Stand-in for Amazon's ad, as its listener sees it.
 */
public interface Ad {
}
