package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the video player's fragment: its view is a plain placeholder that shows the id
 * of the loaded video. initialize(apiKey, listener) gives the listener a player when the key is
 * non-empty, and a failure otherwise.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        return view;
    }

    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        // Any non-empty key passes unchecked, and the listener is called at once inside initialize
        // rather than later.
        if (apiKey != null && !apiKey.isEmpty()) {
            listener.onInitializationSuccess(this, new YouTubePlayer(this), false);
        } else {
            listener.onInitializationFailure(this, new YouTubeInitializationResult());
        }
    }
}
