package com.appbrain;

import android.content.Context;

/**
 * Stand-in for AppBrain's set-up: init() is what lets its banners load.
 */
public class AppBrain {

    static boolean initialized = false;

    /**
     * Only sets a flag for AppBrainBanner to read; the real init starts the SDK with the context.
     */
    public static void init(Context context) {
        initialized = true;
    }
}
