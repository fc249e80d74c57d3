/*
 * Runs one Player session end to end against a bound MusicService. It sets a three-song playlist,
 * opens Player with extras asking for playback, and checks that a list click, the play, next and
 * previous buttons and the seek bar each act on the service. It then follows the files menu into
 * MainActivity and checks when the service keeps or drops its player.
 */
package com.valrora.albumsorter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fernan.albumsorter.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playsTheListAndItsControlsWork() throws Exception {
        Host.serve();
        MusicService service = Host.bindService();
        // The later checks rest on this 125000: read as milliseconds it is 125 s, shown as 2:05,
        // and seek progress 50 is expected to land at 62500, half of it.
        Host.media(125000);
        Player.setPlaylist(Arrays.asList("a.mp3", "b.mp3", "c.mp3"));
        Intent open = new Intent().putExtra("playing", true).putExtra("seek", 0);
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, open).setup();
        Player player = controller.get();
        Host.waitFor(() -> service.getPlayer().isPlaying());
        ListView songs = player.findViewById(R.id.songs);
        assertEquals(3, songs.getAdapter().getCount());

        // Position 2 is the third entry, c.mp3, and the title waited for is c, so the shown title
        // is expected to drop the extension.
        songs.performItemClick(null, 2, 2);
        TextView title = player.findViewById(R.id.titulo);
        Host.waitFor(() -> "c".contentEquals(title.getText()));
        assertEquals("2:05", ((TextView) player.findViewById(R.id.temporizador).findViewWithTag("duration")).getText().toString());

        player.findViewById(R.id.play_button).performClick();
        assertFalse(service.getPlayer().isPlaying());
        player.findViewById(R.id.play_button).performClick();
        assertTrue(service.getPlayer().isPlaying());
        // From the last song c, next is expected to wrap round to a, and previous to step back
        // from a to c.
        player.findViewById(R.id.next).performClick();
        assertEquals("a", service.getSongTitle());
        player.findViewById(R.id.previous).performClick();
        assertEquals("c", service.getSongTitle());

        SeekBar bar = (SeekBar) player.findViewById(R.id.temporizador).findViewWithTag("bar");
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        Host.waitFor(() -> service.getPlayer().getCurrentPosition() == 62500);

        shadowOf(player).clickMenuItem(R.id.files);
        Intent back = shadowOf(player).getNextStartedActivity();
        Host.config(MainActivityTest.FULL_CONFIG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertNotNull(main.findViewById(R.id.listView));

        // Destroying the playing Player must keep the service's player; only after pause does
        // destroying a fresh Player leave it null.
        controller.destroy();
        assertNotNull("still playing", service.getPlayer());
        service.pause();
        Robolectric.buildActivity(Player.class).setup().destroy();
        assertNull(service.getPlayer());
    }
}
