package com.amazon.device.ads;

/**
 * Stand-in for Amazon's ad size.
 */
public class AdSize {

    /**
     * Only the height is kept; the real size also carries the 320 width.
     */
    public static final AdSize SIZE_320x50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
