package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad size; BANNER is the 320x50 banner.
 */
public class AdSize {

    /**
     * Only the height is kept, no width.
     */
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
