package com.google.android.youtube.player;

import android.widget.TextView;

/**
 * Stand-in for the embedded video player, which is a renderer and is not rebuilt: it shows the
 * id of the loaded video and whether it plays in its fragment's placeholder view, and tells its
 * listeners what happens.
 */
public class YouTubePlayer {

    /** Hears how initialization went. */
    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean restored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** The provider that initialized the player. */
    public interface Provider {
    }

    /** The state listener: onLoaded(videoId) when a video has loaded. */
    public interface PlayerStateChangeListener {
        void onLoaded(String videoId);

        void onLoading();

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** The playback listener. */
    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int millis);
    }

    /** The error reason. */
    public enum ErrorReason {
        UNKNOWN
    }

    private final YouTubePlayerFragment fragment;
    private PlayerStateChangeListener stateListener = null;
    private PlaybackEventListener playbackListener = null;
    private boolean fullscreenButton = true;
    private String videoId = "";

    YouTubePlayer(YouTubePlayerFragment fragment) {
        this.fragment = fragment;
    }

    private void show(String state) {
        ((TextView) fragment.getView()).setText("Video " + videoId + " " + state);
    }

    /** Loads a video. */
    public void loadVideo(String videoId) {
        // Neither plays nor reports onLoading or onVideoStarted, unlike YouTube's loadVideo, which
        // starts playback.
        this.videoId = videoId;
        show("loaded");
        if (stateListener != null) {
            stateListener.onLoaded(videoId);
        }
    }

    /** Plays. */
    public void play() {
        // Shows the word only; no video plays, and onBuffering, onStopped, onSeekTo and the error
        // and ad callbacks are never called.
        show("playing");
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }

    /** Pauses. */
    public void pause() {
        show("paused");
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    /** Whether the fullscreen button shows. */
    public void setShowFullscreenButton(boolean show) {
        // Only stored; no button is drawn.
        fullscreenButton = show;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
