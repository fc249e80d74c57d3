/*
 * Test helpers that play the app's outside world under Robolectric. serve starts a StandInServer
 * once per JVM over a temporary songs folder and points youtube.api at it, and config seeds the
 * file that RemoteConfig.readCachedConfig reads. finishDownload acts as DownloadManager completing
 * a request. waitFor pumps the main looper between real sleeps so that background threads can post
 * back. serve must run before config, because config substitutes the server's port for PORT.
 */
package com.valrora.albumsorter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** What the host gives the app in tests: the stand-in server, the config cache, the download service and media info. */
class Host {

    static File songs;
    static int port;
    private static HttpServer server;

    /** Starts the stand-in server once, over a folder of the given songs of 200000 bytes each. */
    static void serve(String... names) throws Exception {
        // The server and folder persist across tests in one JVM; later calls only refill the
        // folder.
        if (server == null) {
            songs = Files.createTempDirectory("songs").toFile();
            // Port 0 lets the system choose a free port, which is read back on the next line.
            server = StandInServer.start(0, songs);
            port = server.getAddress().getPort();
            // MusicSearcher reads this property when it is constructed, so only searchers created
            // afterwards use this server.
            System.setProperty("youtube.api", "http://127.0.0.1:" + port + "/youtube/v3/");
        }
        for (File f : songs.listFiles()) {
            f.delete();
        }
        for (String name : names) {
            // Zero-filled files of equal size; a test can then compare a download against 200000
            // bytes.
            Files.write(new File(songs, name).toPath(), new byte[200000]);
        }
    }

    /** Puts the config into RemoteConfig's cache; null empties the cache. */
    static void config(String json) throws Exception {
        File cache = new File(System.getProperty("java.io.tmpdir"), "config.json");
        // Deleted first, so a null json leaves no cache and readCachedConfig throws.
        cache.delete();
        if (json != null) {
            // Every PORT token becomes the server's port, which is only set once serve has run.
            Files.writeString(cache.toPath(), json.replace("PORT", String.valueOf(port)));
        }
    }

    static File music() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        return dir;
    }

    /** Every song has this duration for the player. */
    static void media(int durationMs) {
        // Applies to every data source the shadow player sees, so any song reports this duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with a 20 ms sleep each, about ten seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // idle runs the tasks posted to the main thread, such as RemoteConfig's listener or
            // runOnUiThread work, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep gives background threads, such as searches or image downloads, time
                // to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /**
     * Plays the download service for the next request: writes size bytes at its destination
     * and reports its status with ACTION_DOWNLOAD_COMPLETE.
     */
    static void finishDownload(int count, int size, int status) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // count is the total number of requests enqueued so far, so finishing the second download
        // waits for 2.
        waitFor(() -> shadow.getRequestCount() >= count);
        Cursor all = dm.query(new DownloadManager.Query());
        long id = -1;
        // The highest id, that is the newest request, is the one to finish.
        while (all.moveToNext()) {
            id = Math.max(id, all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        // Writes size zero bytes where the app asked the file to go, so a test can produce a short
        // file or a full one.
        Files.write(new File(request.getDestination().getPath()).toPath(), new byte[size]);
        request.setStatus(status);
        // The app learns of completion only through this broadcast carrying the id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The views under root that match. */
    static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // Depth-first, parent before children; the root itself can match.
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    /** The music service, as the host binds it for Player. */
    static MusicService bindService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        // Makes a bindService with an equal intent receive this instance's binder, so the test and
        // Player share one service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }
}
