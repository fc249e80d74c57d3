package com.facebook.ads;

/**
 * Stand-in for Facebook's load error: the stand-in fails only for a missing placement id.
 */
public class AdError {
}
