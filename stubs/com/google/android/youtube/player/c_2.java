package com.google.android.youtube.player;

import android.widget.TextView;

/**
 * Stand-in for the embedded video player, which is a renderer and is not rebuilt: it shows the
 * id of the loaded video and whether it plays in its fragment's placeholder view, and tells its
 * listeners what happens.
 */
public class c_2 {

    /** Hears how initialization went. */
    public interface b_2 {
        void a(e_2 provider, c_2 player, boolean restored);

        void a(e_2 provider, com.google.android.youtube.player.b_2 result);
    }

    /** The provider that initialized the player. */
    public interface e_2 {
    }

    /** The state listener: a(videoId) when a video has loaded. */
    public interface d_2 {
        void a(String videoId);

        void a();

        void b();

        void c();

        void d();

        void a(a_2 reason);
    }

    /** The playback listener: a() playing, b() paused. */
    public interface c_3 {
        void a();

        void b();

        void c();

        void a(boolean playing);

        void a(int millis);
    }

    /** The error reason. */
    public enum a_2 {
        UNKNOWN
    }

    private final YouTubePlayerFragment fragment;
    private d_2 stateListener = null;
    private c_3 playbackListener = null;
    private boolean fullscreenButton = true;
    private String videoId = "";

    c_2(YouTubePlayerFragment fragment) {
        this.fragment = fragment;
    }

    private void show(String state) {
        ((TextView) fragment.getView()).setText("Video " + videoId + " " + state);
    }

    /** Loads a video. */
    public void a(String videoId) {
        this.videoId = videoId;
        show("loaded");
        if (stateListener != null) {
            stateListener.a(videoId);
        }
    }

    /** Plays. */
    public void a() {
        show("playing");
        if (playbackListener != null) {
            playbackListener.a();
        }
    }

    /** Pauses. */
    public void b() {
        show("paused");
        if (playbackListener != null) {
            playbackListener.b();
        }
    }

    /** Whether the fullscreen button shows. */
    public void a(boolean show) {
        fullscreenButton = show;
    }

    public void a(d_2 listener) {
        stateListener = listener;
    }

    public void a(c_3 listener) {
        playbackListener = listener;
    }
}
