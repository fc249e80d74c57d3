/*
 * Owns one MediaPlayer and a list of song file names, resolved against the public Music directory,
 * and tracks the current position. Clients bind and reach this instance through
 * MusicBinder.getService. They then call setSongs before playSong, playNext or playPrev, which
 * reset, load and start the player synchronously. stopPlayer releases and nulls the player;
 * playSong recreates it, while playPause returns quietly on null.
 */
package com.valrora.albumsorter;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the downloaded songs, file names in the public Music folder. Player binds it;
 * MainActivity keeps it to pause or stop it.
 */
public class MusicService extends Service {

    /**
     * Hands bound clients this very service object, so they call its methods directly in the same
     * process.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new MusicBinder();
    private MediaPlayer player = null;
    private List<String> songs = new ArrayList<>();
    private int songIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void setSongs(List<String> songs) {
        this.songs = songs;
    }

    /** Plays the song at index, making a new player if the last one was dropped. */
    public void playSong(int index) {
        // Stored before loading, so getSongTitle, playNext and playPrev follow the requested index
        // even if loading fails.
        songIndex = index;
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset returns the player to its idle state, so setDataSource is allowed whatever it
            // played before.
            player.reset();
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            player.setDataSource(new File(music, songs.get(index)).getPath());
            // prepare blocks the calling thread until the file is ready to play.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure, such as a missing file, is only logged, and the player is left
            // unstarted.
            e.printStackTrace();
        }
    }

    /** The current song's file name without ".mp3". */
    public String getSongTitle() {
        // For example, "Beta.mp3" gives "Beta"; a name without that ending comes back unchanged.
        return songs.get(songIndex).replaceFirst("\\.mp3$", "");
    }

    public void playNext() {
        // Wraps at the end: index 2 of 3 songs goes to 0.
        playSong((songIndex + 1) % songs.size());
    }

    public void playPrev() {
        // Adding the size keeps the dividend non-negative: index 0 of 3 songs gives (0 - 1 + 3) %
        // 3 = 2.
        playSong((songIndex - 1 + songs.size()) % songs.size());
    }

    /** Does nothing once the player was dropped (a file was deleted); a song tap makes a new one. */
    public void playPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        player.stop();
    }

    /** Stops and releases the player, if there is one. */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
