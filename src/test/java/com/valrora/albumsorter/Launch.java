/*
 * A manual launcher rather than a check. It starts StandInServer on a fixed port over a music
 * folder, seeds the config cache from a file and may register the MediaLibrary provider under the
 * "media" authority. It then builds MainActivity, prints the visible view tree and renders it to a
 * PNG. System properties drive every input, and a missing property falls back to a default or to
 * nothing. It asserts nothing, so it passes whenever startup and drawing do not throw.
 */
package com.valrora.albumsorter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import standin.MediaLibrary;
import standin.StandInServer;

/**
 * The start: mvn -q test -Dtest=Launch [-Dconfig=file] [-Dport=8765] [-Dmusic=folder] [-Dalbums=file].
 * Starts the stand-in server on 127.0.0.1, puts the named config into RemoteConfig's cache,
 * registers the stand-in media library over the albums file (title|artist|cover a line),
 * launches MainActivity under Robolectric, prints the visible views and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        String port = System.getProperty("port", "8765");
        String music = System.getProperty("music", "");
        // Without a music property, a fresh empty temporary folder is served.
        File folder = music.isEmpty() ? Files.createTempDirectory("music").toFile() : new File(music);
        StandInServer.start(Integer.parseInt(port), folder);
        // Set before the activity is built, so its MusicSearcher targets this server.
        System.setProperty("youtube.api", "http://127.0.0.1:" + port + "/youtube/v3/");
        File cache = new File(System.getProperty("java.io.tmpdir"), "config.json");
        // Cleared first, so without a config property the activity starts with no cached config.
        cache.delete();
        String config = System.getProperty("config", "");
        if (!config.isEmpty()) {
            // Files.copy without options throws if the target exists, which is why the cache was
            // deleted above.
            Files.copy(new File(config).toPath(), cache.toPath());
        }
        String albums = System.getProperty("albums", "");
        if (!albums.isEmpty()) {
            ShadowContentResolver.registerProviderInternal("media", new MediaLibrary(new File(albums)));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round drains the looper, sleeps for real so background loads can finish, then
        // advances the shadow clock by 200 ms so delayed deliveries come due.
        for (int i = 0; i < 5; i++) { // Picasso hands its covers over in timed batches
            Host.waitFor(() -> true);
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        }
        // A final drain for anything the last clock advance released.
        Host.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Draws at the decor view's laid-out size, which the w360dp-h640dp qualifiers set; NATIVE
        // graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/launch.png");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view is named by its resource entry when it has an id, else by its tag in quotes, else
        // left unnamed.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                : view.getTag() != null ? "\"" + view.getTag() + "\"" : "";
        String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level indents two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
