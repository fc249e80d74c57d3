package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service. It sends nothing: logEvent(event) writes the event
 * to android.util.Log while logging is on. The Builder starts the session.
 */
public class FlurryAgent {

    private static boolean logging = false;

    public static void logEvent(String event) {
        if (logging) {
            Log.i("Analytics", event);
        }
    }

    /** The session builder. */
    public static class Builder {
        private boolean log = false;
        private FlurryAgentListener listener = null;

        public Builder withLogEnabled(boolean log) {
            this.log = log;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            // apiKey is ignored, so any key, even empty, starts a session, unlike Flurry.
            logging = log;
            logEvent("Session started");
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
