/*
 * Fetches a JSON array from a URL, keeps the parsed copy in memory and writes the raw text to a
 * cache file under java.io.tmpdir. It also offers helpers that pick values from per-version or
 * per-locale JSON maps. load parses before writing, so only text that parses as an array ever
 * replaces the cache, and readCachedConfig reads that file back. The listener always runs, through
 * a Handler on the main looper, so callers check getConfig for null.
 */
package com.valrora.albumsorter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app's config, a JSON array, and keeps the last one that loaded as a cache file in
 * the directory that java.io.tmpdir names (on Android, the app's cache directory).
 */
public class RemoteConfig {

    public interface RemoteConfigListener {
        void onConfigLoaded();
    }

    private JSONArray config = null;

    private static File cacheFile() {
        // Fixed file name, shared with the tests, which seed this same path directly.
        return new File(System.getProperty("java.io.tmpdir"), "config.json");
    }

    /**
     * Downloads the config at url, keeps it and saves it as the cache, then calls the listener
     * on the main thread, whether or not the download worked. Without sync the download runs off
     * the calling thread.
     */
    public void load(final URL url, final RemoteConfigListener listener, boolean sync) {
        Runnable task = new Runnable() {
            public void run() {
                try (InputStream in = url.openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // Parsing comes before the write, so a body that is not a JSON array throws
                    // here, and neither config nor the cache file changes.
                    config = new JSONArray(text);
                    Files.write(cacheFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even when sync is true, so the listener runs on a later main-looper turn
                // and never inside load itself.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onConfigLoaded();
                    }
                });
            }
        };
        if (sync) {
            task.run();
        } else {
            new Thread(task).start();
        }
    }

    public JSONArray getConfig() {
        return config;
    }

    /** The config that the last successful load saved; throws when there is none. */
    public JSONArray readCachedConfig() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(cacheFile().toPath()), StandardCharsets.UTF_8));
    }

    /** A flag given per app version: the value under this version's name, else under "default". */
    public static String readFlag(JSONObject flag, Context context) throws Exception {
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // If neither key exists, getString throws JSONException to the caller. For example,
        // versionName "1.2" with {"1.2":"false","default":"true"} gives "false".
        return flag.has(version) ? flag.getString(version) : flag.getString("default");
    }

    /** A localized text: the value under the full locale, else the language, else "default". */
    public static String readText(JSONObject text) throws Exception {
        return text.getString(localizedKey(text));
    }

    /** The key of a localized value: the full locale (e.g. "en_US") if present, else the language, else "default". */
    static String localizedKey(JSONObject localized) {
        Locale locale = Locale.getDefault();
        // With locale en_US and keys {"en","default"}, "en_US" is absent, so "en" is returned.
        if (localized.has(locale.toString())) {
            return locale.toString();
        }
        return localized.has(locale.getLanguage()) ? locale.getLanguage() : "default";
    }
}
