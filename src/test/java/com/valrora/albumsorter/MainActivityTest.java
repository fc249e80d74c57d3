package com.valrora.albumsorter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.fernan.albumsorter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String FULL = "[{\"viewFull\":{\"default\":\"true\"},\"ids\":{\"default\":\"key\"},\"maxR\":2,"
            + "\"shD\":{\"default\":\"true\"},\"uPrx\":\"http://127.0.0.1:PORT/get/\",\"failMsg\":2}]";

    @Before
    public void setUp() throws Exception {
        Host.serve("Alpha One.mp3", "Alpha Two.mp3", "Alpha Three.mp3", "Beta.mp3");
        MainActivity.setService(null);
    }

    private MainActivity start(String config) throws Exception {
        Host.config(config);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> true);
        return controller.get();
    }

    @Test
    public void startsOnAlbumsWithoutConfigAndOnSearchInFullView() throws Exception {
        MainActivity albums = start(null);
        FrameLayout content = albums.findViewById(R.id.content);
        assertNotNull(albums.findViewById(R.id.albums));
        assertFalse(albums.onCreateOptionsMenu(new RoboMenu(albums)));

        MainActivity full = start(FULL);
        assertNotNull(full.findViewById(R.id.edit));
        RoboMenu menu = new RoboMenu(full);
        assertTrue(full.onCreateOptionsMenu(menu));
        assertFalse(menu.findItem(R.id.showPlayer).isVisible());
    }
}
