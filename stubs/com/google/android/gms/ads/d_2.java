package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad size; g is the 320x50 banner.
 */
public class d_2 {

    public static final d_2 g = new d_2(50);

    final int height;

    private d_2(int height) {
        this.height = height;
    }
}
