/*
 * Robolectric tests that drive MainActivity end to end through its views. Each test seeds
 * RemoteConfig's cache through start, builds the activity and works it by clicks, editor actions
 * and menu items. Host plays the server, the download service and the media player. FULL is a base
 * config entry that start extends with extra fields, and the tests rely on a later field, such as
 * maxR, replacing the one in FULL. Waits go through Host.waitFor, because searches, downloads and
 * images finish on other threads.
 */
package com.valrora.albumsorter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fernan.albumsorter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A config object without its closing brace: start appends extra fields, each beginning with a
     * comma, and then closes it. Host.config replaces PORT, and split "," makes the list values
     * comma-separated.
     */
    static final String FULL = "{\"viewFull\":{\"default\":\"true\"},\"ids\":{\"default\":\"key\"},\"maxR\":2,"
            + "\"shD\":{\"default\":\"true\"},\"uPrx\":\"http://127.0.0.1:PORT/get/\",\"failMsg\":2,\"NLng\":99,\"split\":\",\"";
    /**
     * The base entry alone, closed and wrapped as a one-element array.
     */
    static final String FULL_CONFIG = "[" + FULL + "}]";

    @Before
    public void setUp() throws Exception {
        // Four songs on the server: three match "alpha" and one matches "beta".
        Host.serve("Alpha One.mp3", "Alpha Two.mp3", "Alpha Three.mp3", "Beta.mp3");
        // Clears the service that MainActivity holds statically, so it does not carry over from an
        // earlier test.
        MainActivity.setService(null);
        // Empties the device Music folder, so downloads and the files page start from nothing.
        for (File f : Host.music().listFiles()) {
            f.delete();
        }
    }

    static MainActivity start(String config) throws Exception {
        // A null config empties the cache; "" uses FULL unchanged.
        Host.config(config == null ? null : "[" + FULL + config + "}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains once, so startup work posted to the main looper has run.
        Host.waitFor(() -> true);
        return activity;
    }

    private static List<String> search(MainActivity activity, String query) {
        EditText edit = activity.findViewById(R.id.edit);
        edit.setText(query);
        // Resets the toasts first, so the wait ends on this search's toast or its first rows.
        ShadowToast.reset();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> ShadowToast.shownToastCount() > 0 || rows(activity).size() > 0);
        return titles(activity);
    }

    private static List<View> rows(MainActivity activity) {
        // Rows are tagged view groups nested below the results view's direct children; the
        // container's own children are excluded.
        return Host.views(activity.findViewById(R.id.results), v -> v.getTag() != null && v.getTag() != "title"
                && v instanceof ViewGroup && v.getParent() != activity.findViewById(R.id.results));
    }

    private static List<String> titles(MainActivity activity) {
        // Reads the text of each row's child tagged "title".
        return rows(activity).stream().map(r -> ((TextView) r.findViewWithTag("title")).getText().toString())
                .collect(Collectors.toList());
    }

    private static String png(String name) throws Exception {
        File file = new File(Host.songs, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A tiny 4x2 PNG; the returned file URI lets the image be read straight from disk.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    @Test
    public void startsOnAlbumsWithoutConfigAndOnSearchWithFullView() throws Exception {
        // Without a config, the activity shows the albums page and offers no options menu.
        MainActivity albums = start(null);
        assertNotNull(albums.findViewById(R.id.albums));
        assertFalse(albums.onCreateOptionsMenu(new RoboMenu(albums)));

        MainActivity full = start("");
        RoboMenu menu = new RoboMenu(full);
        assertTrue(full.onCreateOptionsMenu(menu));
        // showPlayer stays hidden while nothing is playing.
        assertFalse(menu.findItem(R.id.showPlayer).isVisible());
        // FULL's maxR of 2 caps the first page at two of the three alpha songs.
        assertEquals(2, search(full, "alpha").size());
        assertEquals(View.VISIBLE, rows(full).get(0).findViewWithTag("get").getVisibility());
    }

    @Test
    public void albumsShowTitleArtistCoverAndTapPlaysFromSearch() throws Exception {
        // The cover path for the albums file, whose lines are title|artist|cover.
        String cover = new File(new URI(png("blue.png"))).getPath();
        File library = File.createTempFile("albums", ".txt");
        Files.writeString(library.toPath(), "Blue|Joni|" + cover + "\n");
        ShadowContentResolver.registerProviderInternal("media", new MediaLibrary(library));
        Intent play = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "other.player";
        player.activityInfo.name = "Play";
        // Registers a resolver for the play-from-search intent, so the album tap has an activity
        // to start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(play, player);

        MainActivity activity = start(null);
        ViewGroup albums = activity.findViewById(R.id.albums);
        assertEquals(1, albums.getChildCount());
        View album = albums.getChildAt(0);
        assertEquals("Blue", ((TextView) album.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Joni", ((TextView) album.findViewById(R.id.artist)).getText().toString());
        ImageView coverView = album.findViewById(R.id.cover);
        Host.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200)); // Picasso batches its results
            return coverView.getDrawable() != null;
        });
        album.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(play.getAction(), sent.getAction());
        // The album's title travels in the album extra.
        assertEquals("Blue", sent.getStringExtra("android.intent.extra.album"));
    }

    @Test
    public void searchListsMatchesAndNoMatchShowsFindNoneAndEmptyQuerySearchesNothing() throws Exception {
        // maxR 5 replaces FULL's 2, so all three alpha songs fit on one page.
        MainActivity activity = start(",\"maxR\":5");
        // An upper-case query still matches, and titles come back in this order without ".mp3".
        assertEquals(Arrays.asList("Alpha One", "Alpha Three", "Alpha Two"), search(activity, "ALPHA"));
        search(activity, "gamma");
        assertTrue(rows(activity).isEmpty());
        assertEquals(activity.getString(R.string.find_none), ShadowToast.getTextOfLatestToast());

        search(activity, "beta");
        ((EditText) activity.findViewById(R.id.edit)).setText("");
        // An empty query leaves the beta results in place instead of searching.
        activity.searchMusic((View) null);
        Host.waitFor(() -> true);
        assertEquals(Arrays.asList("Beta"), titles(activity));
    }

    private static List<String> page(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Waits for rows after the click, because the page loads off the main thread.
        Host.waitFor(() -> rows(activity).size() > 0);
        return titles(activity);
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pagingGoesNextAndBackAndShowsOnlyTheButtonsThatApply() throws Exception {
        MainActivity activity = start("");
        // With maxR 2 and three matches, the first page holds two rows and the second page one.
        List<String> first = search(activity, "alpha");
        assertEquals(View.INVISIBLE, visibility(activity, R.id.prev_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_button));
        assertEquals(Arrays.asList("Alpha Two"), page(activity, R.id.next_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.prev_button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.next_button));
        assertEquals(first, page(activity, R.id.prev_button));
        search(activity, "beta");
        // A single-page result hides the whole paging bar, not just its buttons.
        assertEquals(View.GONE, visibility(activity, R.id.pag_prev_next));
    }

    @Test
    public void streamLoadsTheVideoIntoThePlayerAndStopHidesIt() throws Exception {
        MainActivity activity = start("");
        // Child 1 of the first row is its play control, which is clicked next.
        search(activity, "beta");
        ((ViewGroup) rows(activity).get(0)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.strPly));
        String shown = ((TextView) activity.getFragmentManager().findFragmentById(R.id.plyFragment).getView()).getText().toString();
        // The fragment names the video by StandInServer.idOf for that file.
        assertEquals("Video " + standin.StandInServer.idOf("Beta.mp3") + " playing", shown);
        ((ViewGroup) activity.findViewById(R.id.strPly)).getChildAt(1).performClick();
        // Clicking child 1 of the player strip has hidden the strip.
        assertEquals(View.GONE, visibility(activity, R.id.strPly));
    }

    private static boolean colored(View row, int color) {
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == color;
    }

    @Test
    public void downloadTurnsTheRowGreenListsTheFileAndAsksBeforeDownloadingItAgain() throws Exception {
        MainActivity activity = start("");
        search(activity, "beta");
        View row = rows(activity).get(0);
        // The "get" control starts a download through DownloadManager.
        row.findViewWithTag("get").performClick();
        // 200000 bytes matches the served file; in the failure test, 100 bytes with the same
        // status turns the row red.
        Host.finishDownload(1, 200000, DownloadManager.STATUS_SUCCESSFUL);
        Host.waitFor(() -> colored(row, Color.GREEN));
        shadowOf(activity).clickMenuItem(R.id.files);
        assertEquals("Beta.mp3", ((ListView) activity.findViewById(R.id.listView)).getAdapter().getItem(0));

        shadowOf(activity).clickMenuItem(R.id.search);
        // A second download of an existing file asks first; choosing No restores the get control
        // and removes the "ammount" view.
        row.findViewWithTag("get").performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.isExist), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> row.findViewWithTag("ammount") == null);
        assertEquals(View.VISIBLE, row.findViewWithTag("get").getVisibility());
    }

    @Test
    public void failedDownloadsTurnRedOneAtATimeAndTheDialogShowsAfterFailMsgFailures() throws Exception {
        MainActivity activity = start("");
        search(activity, "alpha");
        View small = rows(activity).get(0);
        small.findViewWithTag("get").performClick();
        // The second row is refused with the mxSD toast while the first row's download is running.
        View refused = rows(activity).get(1);
        refused.findViewWithTag("get").performClick();
        assertEquals(activity.getString(R.string.mxSD), ShadowToast.getTextOfLatestToast());
        // A 100-byte file reported as successful is still treated as a failure, and the file is
        // gone by the end.
        Host.finishDownload(1, 100, DownloadManager.STATUS_SUCCESSFUL);
        Host.waitFor(() -> colored(small, Color.RED));
        assertEquals(activity.getString(R.string.errOcurr), ShadowToast.getTextOfLatestToast());
        // With FULL's failMsg of 2, one failure shows only a toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        refused.findViewWithTag("get").performClick();
        // The second failure reaches failMsg, so the errMul dialog appears; the count is 2 because
        // two requests have now been enqueued.
        Host.finishDownload(2, 200000, DownloadManager.STATUS_FAILED);
        Host.waitFor(() -> colored(refused, Color.RED));
        assertEquals(activity.getString(R.string.errMul), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(Host.music(), "Alpha One.mp3").exists());
    }

    @Test
    public void aRefusedOrUnreachableFileNameRequestGivesTheRowBackAndFreesTheSlot() throws Exception {
        // Two failing download prefixes: a path the server refuses, and a port where the
        // connection cannot be made.
        for (String prefix : new String[]{"http://127.0.0.1:PORT/none/", "http://127.0.0.1:1/get/"}) {
            MainActivity activity = start(",\"uPrx\":\"" + prefix + "\"");
            search(activity, "alpha");
            View row = rows(activity).get(0);
            row.findViewWithTag("get").performClick();
            Host.waitFor(() -> row.findViewWithTag("ammount") == null);
            assertEquals(View.VISIBLE, row.findViewWithTag("get").getVisibility());
            rows(activity).get(1).findViewWithTag("get").performClick();
            // Another row can start without the mxSD toast, so the slot was freed.
            assertNotEquals(activity.getString(R.string.mxSD), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void filesPageListsSongsOpensPlayerDeletesAndMenuShowsPlayerWhilePlaying() throws Exception {
        // notes.txt is not an .mp3, so the list shows only the two songs.
        for (String name : new String[]{"b.mp3", "a.mp3", "notes.txt"}) {
            new File(Host.music(), name).createNewFile();
        }
        MainActivity activity = start("");
        shadowOf(activity).clickMenuItem(R.id.files);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 in the order the activity chose for the list.
        String tapped = (String) list.getAdapter().getItem(1);

        // Bound before the tap, so Player gets this same service instance.
        MusicService service = Host.bindService();
        // Gives every song a 1000 ms duration in the shadow player.
        Host.media(1000);
        list.performItemClick(null, 1, 1);
        // Builds Player from the intent the tap recorded, because Robolectric only records started
        // activities.
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, shadowOf(activity).getNextStartedActivity()).setup();
        Host.waitFor(() -> service.getPlayer().isPlaying());
        assertEquals(tapped, service.getSongTitle() + ".mp3");
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.showPlayer).isVisible());
        shadowOf(activity).clickMenuItem(R.id.showPlayer);
        assertEquals(Player.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing makes showPlayer hidden again on a fresh menu.
        service.pause();
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.showPlayer).isVisible());

        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        // Clicking child 1 of the tapped file's row deleted the file and shrank the list.
        assertFalse(new File(Host.music(), tapped).exists());
        assertEquals(1, list.getAdapter().getCount());
        // Must not throw after the deletion; MusicService.playPause returns early when the player
        // is null.
        player.get().playPause(null);
        player.destroy();
    }

    private static View child(View page, int slot) {
        // The first child of a slot container, which is where an ad view is placed.
        return ((ViewGroup) page.findViewById(slot)).getChildAt(0);
    }

    @Test
    public void bannersFallThroughFailingAndUnknownNetworksAndNativeAdsFillTheirSlot() throws Exception {
        // Waterfall admob, unknown, facebook with ids "", x and fb1: the first two fall through,
        // and facebook's view fills the banner.
        MainActivity activity = start(",\"banners\":\"admob,unknown,facebook\",\"bannerIds\":\",x,fb1\",\"natBan\":\"n\"");
        Host.waitFor(() -> child(activity.getWindow().getDecorView(), R.id.banner) instanceof com.facebook.ads.AdView);
        View banner = child(activity.getWindow().getDecorView(), R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Only the winning banner stays in the slot.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner)).getChildCount());
        assertNotNull(child(activity.getWindow().getDecorView(), R.id.natBan));

        // One name but two ids disables banners.
        MainActivity mismatched = start(",\"banners\":\"admob\",\"bannerIds\":\"a,b\"");
        assertEquals(0, ((ViewGroup) mismatched.findViewById(R.id.banner)).getChildCount());

        String link = "http://promo.example/app";
        // A cross banner with a localized default image and link; tapping it starts an intent
        // whose data is that link.
        MainActivity cross = start(",\"banners\":\"cross\",\"bannerIds\":\"c\",\"cross\":{\"banner\":{\"default\":{\"image\":\""
                + png("promo.png") + "\",\"link\":\"" + link + "\"}}}");
        Host.waitFor(() -> child(cross.getWindow().getDecorView(), R.id.banner) instanceof ImageView);
        child(cross.getWindow().getDecorView(), R.id.banner).performClick();
        assertEquals(link, shadowOf(cross).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptShowsOnTheConfiguredStartAndALowRatingSendsMail() throws Exception {
        String config = ",\"rtAf\":2,\"rTit\":{\"default\":\"Rate us\"}";
        // With rtAf 2, the first start shows no prompt and the second does, so the start count
        // persists between activities.
        start(config);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = start(config);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(prompt).getTitle().toString());
        ((RatingBar) Host.views(prompt.getWindow().getDecorView(), v -> v instanceof RatingBar).get(0)).setRating(2);
        // Two stars followed by the positive button lead to an ACTION_SENDTO mail intent.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void interstitialsShowOnTheCountersAndFallThroughAndCrossPromoOpensItsLink() throws Exception {
        // Two facebook entries, the first with an empty id, and a cross interstitial, with nShrt 1
        // and crProb 100.
        MainActivity activity = start(",\"nShrt\":1,\"interstitials\":\"facebook,facebook\",\"interstitialIds\":\",fb\","
                + "\"crProb\":100,\"cross\":{\"interstitial\":{\"default\":{\"image\":\"" + png("full.png")
                + "\",\"link\":\"market://details?id=other.app\"}}}");
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's content child is InterstitialAds' ImageView, and tapping it opens the link.
        Dialog cross = ShadowDialog.getLatestDialog();
        ((ViewGroup) cross.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("market://details?id=other.app", shadowOf(activity).getNextStartedActivity().getDataString());

        search(activity, "beta");
        View play = ((ViewGroup) rows(activity).get(0)).getChildAt(1);
        // Records the total of shown dialogs after each of four play taps; the expected counts
        // rise on the second and fourth taps.
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            play.performClick();
            Host.waitFor(() -> true);
            shown[i] = ShadowDialog.getShownDialogs().size();
        }
        assertArrayEquals(new int[]{1, 2, 2, 3}, shown);
        // The latest dialog holds text starting "Ad · Facebook", so the second facebook entry
        // showed after the first failed.
        assertFalse(Host.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Ad · Facebook")).isEmpty());
    }
}
