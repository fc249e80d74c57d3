package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the video player's initialization result, given when the player can't start
 * (no API key). The user can't recover from it.
 */
public class YouTubeInitializationResult {

    /** Whether the user can recover from the failure. */
    public boolean isUserRecoverableError() {
        // Always false, whatever the cause, unlike YouTube's result.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("The video player can't start").create();
    }
}
