package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service. It sends nothing: a(event) writes the event to
 * android.util.Log while logging is on. The builder a_3 starts the session.
 */
public class a_2 {

    private static boolean logging = false;

    public static void a(String event) {
        if (logging) {
            Log.i("Analytics", event);
        }
    }

    /** The session builder. */
    public static class a_3 {
        private boolean log = false;
        private b_2 listener = null;

        public a_3 a(boolean log) {
            this.log = log;
            return this;
        }

        public a_3 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public void a(Context context, String apiKey) {
            logging = log;
            a_2.a("Session started");
            if (listener != null) {
                listener.a();
            }
        }
    }
}
