package com.facebook.ads;

/**
 * Stand-in for Facebook's ad, as its listener sees it.
 */
public interface Ad {
}
