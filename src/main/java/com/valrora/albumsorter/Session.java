/*
 * Holds app-wide static state: a context, and the last user action as wall-clock milliseconds set
 * by touch.
 */
package com.valrora.albumsorter;

import android.content.Context;

/**
 * The current session: the context that MainActivity sets in onStart and the time of the last
 * user action.
 */
public class Session {

    public static Context context = null;

    private static long lastAction = 0;

    /** Records that the user acted now. */
    public static void touch() {
        lastAction = System.currentTimeMillis();
    }
}
