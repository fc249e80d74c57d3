/*
 * Main screen of a music app: it searches remote videos, streams or downloads audio from the
 * results, lists local mp3 files and shows the device's albums. onCreate inflates the search page,
 * the files page and the albums layout into the single contentView container, detaches them and
 * keeps references, then loads the remote config, whose callback runs loadConfig. loadConfig sets
 * the searcher filters, download settings, ads and rating values, and picks whether the albums
 * layout or the search page is shown. Searches and page turns run on worker threads that lock the
 * searcher and post the built layout back through uiHandler. A download goes through
 * downloadVideo, Downloader.fetch, checkAndDownload and enqueue, and ends in onDownloadSucceeded,
 * onDownloadFailed or resetEntry, which restore the row and free its slot.
 */
package com.valrora.albumsorter;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esafirm.rxdownloader.RxDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.fernan.albumsorter.R;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onStart. The download callbacks use it for toasts, dialogs and
     * progress bars, and getAppContext returns it.
     */
    private static Context appContext = null;
    /**
     * Static, so the service is shared by every instance of this activity; it is null when none is
     * set. deleteFile stops it and clears it.
     */
    private static MusicService service = null;
    /**
     * Reset values for the two ad counters. loadConfig overwrites them from nShrt and NLng, and
     * because they are static they outlive the activity instance.
     */
    private static int defaultShortLimit = 5;
    private static int defaultLongLimit = 6;
    /**
     * Counters that count down: shortLimit on each stream or download, longLimit on each onResume.
     * An interstitial is shown when one drops below zero.
     */
    private static int shortLimit = defaultShortLimit;
    private static int longLimit = defaultLongLimit;
    private YouTubePlayer videoPlayer = null;
    private YouTubePlayerFragment videoFragment = null;
    private MusicSearcher musicSearcher = null;
    private FrameLayout resultsView = null;
    private FrameLayout contentView = null;
    /**
     * Index into pages and into the per-page ad arrays: 0 is the search page, 1 is the files page.
     */
    private int currentPage = 0;
    /**
     * Filled in onCreate and swapped into contentView by the menu, onStart and loadConfig.
     */
    private LinearLayout[] pages = new LinearLayout[]{null, null};
    private String musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();
    /**
     * Names of the mp3 files in musicDirectory, replaced by refreshFiles. FileAdapter reads this
     * field live, and playTrack hands it to Player as the playlist.
     */
    private List<String> files = new ArrayList<>();
    private ListView fileListView = null;
    private FileAdapter fileAdapter = new FileAdapter();
    /**
     * These three messages start from string resources in onCreate and may be replaced by
     * loadConfig.
     */
    private String errorMessage = "";
    private String playErrorMessage = "";
    private String multipleErrorMessage = "";
    private RemoteConfig configParser = new RemoteConfig();
    /**
     * One banner manager and one interstitial per page. They are created only in loadConfig, so
     * the lifecycle methods check them for null.
     */
    private BannerManager[] bannerAds = new BannerManager[]{null, null};
    private InterstitialAds[] interstitialAds = new InterstitialAds[]{null, null};
    /**
     * Decrypts baseUrlEncoded and urlPrefix once in onCreate.
     */
    private StringCipher urlDecoder = new StringCipher("YOUR_16_CHAR_KEY");
    private String baseUrlEncoded = "huYbD0vgiQP2lmRjgUUqBk9zpTg/rshxtSa/aMnGmL+hcgH1fD6k0fLSTLIczcnj";
    private String nativeBannerId = "";
    private NativeAd[] nativeAds = new NativeAd[]{null, null};
    private ViewGroup playerStatusView = null;
    private ViewGroup pagingView = null;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private OkHttpClient httpClient = null;
    /**
     * Decrypted in onCreate and possibly replaced by the plain uPrx value in loadConfig.
     * downloadVideo builds each URL as urlPrefix + result id + urlSuffix.
     */
    private String urlPrefix = "uj0nG/uYp7OS0fvCyhfPyDmOEZvwIgWYjWUteGTHYI3kUIFdLf5SpYkg1io2aCAvRERFM4GtM27V\nhMAuyx/nUhjQf+KbovSW3RyjyexgB8c=";
    private String urlSuffix = "";
    /**
     * Number of extra fetch attempts Downloader makes when a response has no Content-Disposition
     * header.
     */
    private int downloadRetries = 3;
    /**
     * In-flight downloads, one per result id. It is created in onCreate and is only changed on the
     * UI thread: by downloadVideo, and by the callbacks through runOnUiThread.
     */
    private List<PendingEntry> pendingEntries;
    /**
     * Defaults for the rating prompt, overwritten by rtAf, rtTop and rtNunca in loadConfig.
     */
    int ratingAfter = 5;
    int ratingTop = 4;
    boolean ratingNever = false;
    private String ratingTitle;
    private String ratingText;
    /**
     * Stays SEND_MAIL unless loadConfig reads the value show_dialog under rtA.
     */
    com.d.a.a_2.a_3 ratingAction = com.d.a.a_2.a_3.SEND_MAIL;
    /**
     * Id of the video last handed to the player, so that playVideo does not reload the same video.
     * stopVideo only pauses and does not clear it.
     */
    private String currentVideoId = "";
    /**
     * Cap on pendingEntries.size(), read from mxSD.
     */
    private int maxSimultaneousDownloads = 1;
    private Handler uiHandler;
    /**
     * Counts onDownloadFailed calls. With failMessageLimit 3, the third failure shows the
     * multipleErrorMessage dialog and resets the count to 0.
     */
    private int failCount = 0;
    private int failMessageLimit = 3;
    /**
     * Atomic because loadConfig sets it and buildResultsLayout reads it on a search thread.
     */
    private AtomicBoolean showDownloadButtons = new AtomicBoolean(false);
    /**
     * Set from the viewFull flag. When true, the search page with the video player is shown and
     * onCreateOptionsMenu returns true so the menu appears. When false, only the albums layout is
     * shown.
     */
    private boolean fullView = false;
    /**
     * Latest page from the searcher. It is written by the worker threads and read by
     * buildResultsLayout and showResults.
     */
    private List<SearchResult> results;
    private RecyclerView albumsView;
    private LinearLayout albumsLayout = null;
    /**
     * Refilled by loadAlbums; AlbumAdapter holds this same list.
     */
    private List<Album> albums = new ArrayList<>();

    /**
     * Linear scan that returns the first entry whose entryId equals the given id, or null. The id
     * is the result id that buildResultsLayout stored as the row tag.
     */
    private PendingEntry findEntry(List<PendingEntry> list, String entryId) {
        PendingEntry found = null;
        for (PendingEntry pe : list){
            if (pe.entryId.equals(entryId)) {
                found = pe;
                break;
            }
        }
        return found;
    }

    /**
     * Runs on the UI thread. The results view was already emptied by the caller, so with no
     * results it stays empty and only the toast appears. The nav buttons are updated in both
     * cases.
     */
    private void showResults(LinearLayout ll){
		if (results != null && !results.isEmpty()){
			resultsView.removeAllViews();
			resultsView.addView(ll);
		} else {
			Toast.makeText(MainActivity.this, getResources().getString(R.string.find_none), Toast.LENGTH_SHORT).show();
		}
		updateNavButtons();
	}

    /**
     * Stores the service in the static field, so every instance sees it.
     */
    public static void setService(MusicService musicService) {
        service = musicService;
    }

    /**
     * The search runs off the UI thread. The layout is built there too and posted to the UI
     * through uiHandler. Searches and page turns hold the searcher while they run, so they fetch
     * and show in turn.
     */
    private void search(final String query){
        // Cleared before the thread starts so the old rows disappear at once. The searcher is
        // copied to a final local so that the thread locks the same object that search and page
        // turns lock.
        resultsView.removeAllViews();
        final MusicSearcher searcher = musicSearcher;
        Session.touch();
        FlurryAgent.logEvent("Find");
        Thread searchThread = new Thread(){
            public void run(){
                synchronized (searcher){
                    // The lock is held across both the fetch and the layout build, so a concurrent
                    // page turn cannot overwrite results before this layout is built.
                    results = searcher.search(query);
                    final LinearLayout ll = buildResultsLayout();
                    // uiHandler was created in onCreate on the UI thread, so showResults runs
                    // there.
                    uiHandler.post(new Runnable(){
                        public void run(){
                            showResults(ll);
                        }
                    });
                }
            }
        };
        searchThread.start();
    }

    /**
     * Does nothing if the id is the current one or if the player was never initialized, which is
     * the case when fullView is false. currentVideoId is updated only when loadVideo does not
     * throw.
     */
    private void playVideo(String vid){
        if (!vid.equals(currentVideoId) && videoPlayer != null) {
            try {
                playerStatusView.setVisibility(View.VISIBLE);
                videoPlayer.loadVideo(vid);
                currentVideoId = vid;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void removeEntry(List<PendingEntry> list, String vid){
		PendingEntry pe = findEntry(list, vid);
		if (pe != null){
			list.remove(pe);
		}
	}

    /**
     * Called from OkHttp and dialog callbacks, hence runOnUiThread. It gives the row its get
     * button back, removes the spinner tagged "ammount" that downloadVideo added, and frees the
     * slot, with no colour change or toast.
     */
    private void resetEntry(final String tag){
		runOnUiThread(new Runnable(){
			public void run(){
				PendingEntry pe = findEntry(pendingEntries, tag);
				if (pe != null){
					try {
						ViewGroup list = (ViewGroup)pe.view;
						(list.findViewWithTag("get")).setVisibility(View.VISIBLE);
						list.removeView(list.findViewWithTag("ammount"));
					} catch (Exception e){
						e.printStackTrace();
					}
					removeEntry(pendingEntries, tag);
				}
			}
		});
	}

    /**
     * Marks the row green, restores its get button, frees the slot, and then refreshes the files
     * list so the new file shows on the files page.
     */
    private void onDownloadSucceeded(final String tag){
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(appContext, appContext.getResources().getString(R.string.wasok), Toast.LENGTH_SHORT).show();
				PendingEntry pe = findEntry(pendingEntries, tag);
				if (pe != null){
					try {
						ViewGroup list = (ViewGroup)pe.view;
						list.setBackgroundColor(Color.GREEN);
						(list.findViewWithTag("get")).setVisibility(View.VISIBLE);
						list.removeView(list.findViewWithTag("ammount"));
					} catch (Exception e){
						e.printStackTrace();
					}
					removeEntry(pendingEntries, tag);
				}
				refreshFiles();
			}
		});
	}

    /**
     * Same row cleanup as success but in red. The dialog counter runs even when no entry matches
     * the tag.
     */
    private void onDownloadFailed(final String tag){
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
				PendingEntry pe = findEntry(pendingEntries, tag);
				if (pe != null){
					try {
						ViewGroup list = (ViewGroup)pe.view;
						list.setBackgroundColor(Color.RED);
						(list.findViewWithTag("get")).setVisibility(View.VISIBLE);
						list.removeView(list.findViewWithTag("ammount"));
					} catch (Exception e){
						e.printStackTrace();
					}
					removeEntry(pendingEntries, tag);
				}
				failCount++;
				if (failCount >= failMessageLimit){
					failCount = 0;
					// Built with appContext, which onStart sets to this activity, so the dialog
					// has an activity context.
					new AlertDialog.Builder(appContext)
						.setTitle("")
						.setMessage(multipleErrorMessage)
						.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									dialog.dismiss();
								}
							}
						)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
				}
			}
		});
	}

    /**
     * Asks another app to play the album by name. The resolveActivity check means nothing happens
     * when no app handles the action, instead of a crash.
     */
    private void playFromSearch(String query){
        Intent intent = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH");
        intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/album");
        intent.putExtra("android.intent.extra.album", query);
        intent.putExtra("query", query);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public static Context getAppContext(){
        return appContext;
    }

    /**
     * Reads the first object of the cached config array. Each key sits in its own try, so a
     * missing or mistyped key leaves that field at its default. If the cache read fails, rCfg
     * stays an empty object: every lookup throws and all defaults stay, but the ads are still
     * created.
     */
    private void loadConfig(){
		JSONObject rCfg = new JSONObject();
		try {
			JSONArray remoteConfig = configParser.readCachedConfig();
			rCfg = remoteConfig.getJSONObject(0);
		} catch (Exception e){
			e.printStackTrace();
        }

        try {
            // viewFull is an object resolved by RemoteConfig.readFlag. Only the exact string
            // "true" turns the full view on.
            JSONObject jsonObj = rCfg.getJSONObject("viewFull");
            String fullFlag = RemoteConfig.readFlag(jsonObj, this);
            if (fullFlag.equals("true")){
                fullView = true;
            } else {
                fullView = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = rCfg.getJSONObject("ids");
            String ids = RemoteConfig.readFlag(jsonObj, this);
            musicSearcher.setIds(ids);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            musicSearcher.setMaxResults(rCfg.getInt("maxR"));
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            String filterField = rCfg.getString("fFld");
            musicSearcher.setFilterField(filterField);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            String filterType = rCfg.getString("fTyp");
            musicSearcher.setFilterType(filterType);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            String filterCategory = rCfg.getString("fVdC");
            musicSearcher.setFilterVideoCategory(filterCategory);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The player is set up only after the searcher settings are applied, and only in full
        // view. Otherwise videoPlayer stays null and playVideo does nothing.
        if (fullView) {
            initVideoPlayer();
        }

        try {
            JSONObject jsonObj = rCfg.getJSONObject("shD");
            String showFlag = RemoteConfig.readFlag(jsonObj, this);
            if (showFlag.equals("true")){
                showDownloadButtons.set(true);
            } else {
                showDownloadButtons.set(false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            String prefix = rCfg.getString("uPrx");
            urlPrefix = prefix;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            String suffix = rCfg.getString("uSfx");
            urlSuffix = suffix;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            int retries = rCfg.getInt("ret");
            downloadRetries = retries;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            int max = rCfg.getInt("mxSD");
            maxSimultaneousDownloads = max;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            int failMsg = rCfg.getInt("failMsg");
            failMessageLimit = failMsg;
        } catch (Exception e){
            e.printStackTrace();
        }

        // One pass per page. The banner containers are looked up inside each page's own layout,
        // which onCreate inflated.
        for (int i = 0; i < 2; i++) {
            bannerAds[i] = new BannerManager(this,
                    (ViewGroup) pages[i].findViewById(R.id.banner),
                    (ViewGroup) pages[i].findViewById(R.id.crAd));
            bannerAds[i].configure(rCfg)
                    .showCurrentBanner();

            interstitialAds[i] = new InterstitialAds(this);
            interstitialAds[i].configure(rCfg);
        }

		try {
            // Both the live counter and its reset value take the config number, so later resets
            // also use it.
            shortLimit = rCfg.getInt("nShrt");
            defaultShortLimit = shortLimit;
		} catch (Exception e){}
		try {
            longLimit = rCfg.getInt("NLng");
            defaultLongLimit = longLimit;
		} catch (Exception e){}

        try {
            String rTit = RemoteConfig.readText(rCfg.getJSONObject("rTit"));
            ratingTitle = rTit;
        } catch (Exception e){}

        try {
            String rTxt = RemoteConfig.readText(rCfg.getJSONObject("rTxt"));
            ratingText = rTxt;
        } catch (Exception e){}

        try {
            String err = RemoteConfig.readText(rCfg.getJSONObject("errMsg"));
			errorMessage = err;
		} catch (Exception e){}
        try {
            String err = RemoteConfig.readText(rCfg.getJSONObject("errPly"));
            playErrorMessage = err;
        } catch (Exception e){}
        try {
            String err = RemoteConfig.readText(rCfg.getJSONObject("errMul"));
            multipleErrorMessage = err;
        } catch (Exception e){}

        try {
            String bann = rCfg.getString("natBan");
            nativeBannerId = bann;
        } catch (Exception e){}

        // Native ads load only when natBan gives an id. Each page gets its own ad, rendered into
        // that page's natBan container: 120 high on the search page and 100 high on the files
        // page.
        if (nativeBannerId != null && !nativeBannerId.isEmpty()){
            for (int i = 0; i < 2; i++) {
                final int pos = i;
                final MainActivity activity = this;
                nativeAds[pos] = new NativeAd(this, nativeBannerId);
                nativeAds[pos].setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        ViewGroup list = (ViewGroup) pages[pos].findViewById(R.id.natBan);
                        list.removeAllViews();
                        try {
                            list.addView(NativeAdView.render(activity, (NativeAd) ad,
                                    (pos == 0) ? NativeAdView.Type.HEIGHT_120 : NativeAdView.Type.HEIGHT_100));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
                nativeAds[pos].loadAd();
            }
        }

        // crProb is a percentage. nextInt(100) returns 0..99, so with crProb 30 draws 0..29 show
        // the cross promotion (30 percent). A crProb of 0 never shows it, and 100 or more always
        // does.
        int crossPromoProb = 0;
        try {
            crossPromoProb = rCfg.getInt("crProb");
        } catch (Exception e){}
        if (new Random().nextInt(100) < crossPromoProb) {
            interstitialAds[currentPage].showCrossPromo();
        }

        boolean showInterstitial = false;
        try {
            showInterstitial = rCfg.getBoolean("vInt");
        } catch (Exception e){}
        if (showInterstitial){
            showInterstitial();
        }

        try {
            ratingAfter = rCfg.getInt("rtAf");
        } catch (Exception e){}
        try {
            ratingTop = rCfg.getInt("rtTop");
        } catch (Exception e){}
        try {
            ratingNever = rCfg.getBoolean("rtNunca");
        } catch (Exception e){}
        // Only the value show_dialog selects the comment dialog; any other value, or a missing
        // key, leaves SEND_MAIL.
        String action = "send_mail";
        try {
            action = rCfg.getString("rtA");
        } catch (Exception e){}
        switch (action){
            case "show_dialog":
                ratingAction = com.d.a.a_2.a_3.SHOW_COMMENT_DIALOG;
                break;
            default:
                ratingAction = com.d.a.a_2.a_3.SEND_MAIL;
                break;
        }
        showRatingDialog();

		// Final view choice. Without full view the albums layout replaces the content and albums
		// load. With full view the search page is shown and the menu is rebuilt, so that
		// onCreateOptionsMenu now returns true.
		if (!fullView) {
            contentView.removeAllViews();
            contentView.addView(albumsLayout);
            setupAlbums();
		} else {
            contentView.removeAllViews();
			contentView.addView(pages[0]);
            invalidateOptionsMenu();
		}
	}

    private void showRatingDialog(){
        new com.d.a.a_2(this, "feedback@mail.example")
                .setUpperBound(ratingTop)
                .setTitle(ratingTitle)
                .setRateText(ratingText)
                .setPositiveText(getResources().getString(R.string.rMas))
                .setNegativeText(getResources().getString(R.string.rMenos))
                .setNeutralText(getResources().getString(R.string.rNeut))
                .setCommentPrompt(getResources().getString(R.string.rCmm))
                .setSendText(getResources().getString(R.string.rComPos))
                .setMailSubject(getResources().getString(R.string.app_name) + " comments")
                .setLowRatingAction(ratingAction)
                .setNever(ratingNever)
                .showAfter(ratingAfter);
    }

    private void showInterstitial(){
        interstitialAds[currentPage].show();
    }

    /**
     * Example: with a limit of 5 the calls take it to 4, 3, 2, 1, 0 and then -1. So the sixth call
     * shows an interstitial on the current page and resets the counter to defaultShortLimit.
     */
    private void decrementShortLimit(){
        shortLimit--;
        if (shortLimit < 0){
            shortLimit = defaultShortLimit;
            showInterstitial();
        }
    }

    /**
     * Driven by onResume. With a limit of 6 the seventh resume drops it to -1, shows an
     * interstitial and resets it.
     */
    private void decrementLongLimit(){
        longLimit--;
        if (longLimit < 0){
            longLimit = defaultLongLimit;
            showInterstitial();
        }
    }

    /**
     * Opens Player with playing set to false and no playlist change. A failure to start is only
     * logged.
     */
    private void openPlayer(){
		Intent intent = new Intent(this, Player.class);
		intent.putExtra("playing", false);
		try {
			startActivity(intent);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * File.list() returns null when the directory is missing, so filterByExtension throws. The
     * catch leaves the previous list and skips the adapter notification.
     */
    private void refreshFiles(){
		try {
			files = FileUtils.filterByExtension(FileUtils.listFiles(musicDirectory), "mp3");
			fileAdapter.notifyDataSetChanged();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Initializes the fragment with the searcher's API key. On success it keeps the player, hides
     * the fullscreen button and calls play once a video has loaded. On failure a recoverable error
     * shows the library's dialog with request code 1, and any other error shows playErrorMessage.
     */
    private void initVideoPlayer() {
        final MainActivity activity = this;
        videoFragment.initialize(musicSearcher.getApiKey(),
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                  YouTubePlayer player, boolean wasRestored) {
                        videoPlayer = player;
                        player.setShowFullscreenButton(false);
                        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoaded(String videoId) {
                                videoPlayer.play();
                            }

                            @Override
                            public void onLoading() {
                            }

                            @Override
                            public void onAdStarted() {
                            }

                            @Override
                            public void onVideoStarted() {
                            }

                            @Override
                            public void onVideoEnded() {
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason reason) {
                            }
                        });
                        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                            @Override
                            public void onPlaying() {
                            }

                            @Override
                            public void onPaused() {
                            }

                            @Override
                            public void onStopped() {
                            }

                            @Override
                            public void onBuffering(boolean isBuffering) {
                            }

                            @Override
                            public void onSeekTo(int millis) {
                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                  YouTubeInitializationResult error) {
                        if (error.isUserRecoverableError()) {
                            error.getErrorDialog(activity, 1).show();
                        } else {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), playErrorMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Pauses any playing video before the new search; search clears the results view again itself.
     */
    private void searchMusic(String query){
		stopVideo(null);
		resultsView.removeAllViews();
        search(query);
	}

    /**
     * Runs on the search thread. Each row is tagged with its result id, which downloadVideo and
     * streamVideo read back through the clicked button's parent. The get button is made visible
     * only when showDownloadButtons is set, and a row that fails to build is skipped.
     */
    private LinearLayout buildResultsLayout(){
		LinearLayout resultsLayout = new LinearLayout(this);
		resultsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		resultsLayout.setOrientation(LinearLayout.VERTICAL);
		int n = 0;
		if (results != null && !results.isEmpty()){
			for (int i = 0; i < results.size(); i++){
				try {
					SearchResult result = results.get(i);
					LinearLayout row = (LinearLayout)getLayoutInflater().inflate(R.layout.oneresult, resultsLayout, false);
					if (showDownloadButtons.get()){
						(row.findViewWithTag("get")).setVisibility(View.VISIBLE);
					}
					row.setTag(result.getId());
					TextView titleView = row.findViewWithTag("title");
					titleView.setText(result.getTitle());
					resultsLayout.addView(row);
					n++;
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return resultsLayout;
	}

    /**
     * INVISIBLE keeps each button's space. The whole paging bar is hidden only when both buttons
     * are hidden, which makes the count 2.
     */
    private void updateNavButtons(){
		int buttonsNotVisible = 0;
		if (musicSearcher.hasPrevPage()){
			prevButton.setVisibility(ImageButton.VISIBLE);
		} else {
			prevButton.setVisibility(ImageButton.INVISIBLE);
			buttonsNotVisible++;
		}
		if (musicSearcher.hasNextPage()){
			nextButton.setVisibility(ImageButton.VISIBLE);
		} else {
			nextButton.setVisibility(ImageButton.INVISIBLE);
			buttonsNotVisible++;
		}
		if (buttonsNotVisible > 1){
			pagingView.setVisibility(View.GONE);
		} else {
			pagingView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * findViewById finds the albums RecyclerView only because loadConfig has just attached
     * albumsLayout to contentView.
     */
    private void setupAlbums(){
		albumsView = (RecyclerView) findViewById(R.id.albums);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		albumsView.setLayoutManager(layoutManager);
		loadAlbums();
	}

    /**
     * Queries the MediaStore albums sorted by album name. The column order (id, album, artist,
     * art) matches the Album constructor arguments read by index. An adapter is set even on
     * failure, over whatever was collected, possibly nothing.
     */
    private void loadAlbums(){
		albums.clear();
		try {
			String[] columns = {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART
			};
			Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				columns,
				null,
				null,
				MediaStore.Audio.Albums.ALBUM
			);
			if (cursor != null && cursor.moveToFirst()){
				do {
					Album album = new Album(
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3)
					);
					albums.add(album);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (Exception e){
			e.printStackTrace();
		}
		albumsView.setAdapter(new AlbumAdapter(albums));
	}

    /**
     * position indexes files, and that same list becomes the playlist, so the row clicked is the
     * entry passed as the seek extra.
     */
    public void playTrack(int position){
		Player.setPlaylist(files);
		Intent intent = new Intent(this, Player.class);
		intent.putExtra("playing", true);
		intent.putExtra("seek", position);
		try {
			startActivity(intent);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

    /**
     * The file name comes from the sibling "name" TextView in the clicked row. Any music service
     * is stopped and cleared before the delete. When the delete fails, nothing is shown.
     */
    public void deleteFile(View v){
		// Stop the music service before removing the file
		if (service != null){
			try {
				service.stop();
				service.setPlayer(null);
				service.onDestroy();
			} catch (Exception e){
				e.printStackTrace();
			} finally {
                invalidateOptionsMenu();
                MainActivity.setService(null);
			}
		}
		File f = null;
		String fileName = "";
		ViewGroup list = (ViewGroup)v.getParent();
		TextView name = (TextView)list.findViewWithTag("name");
		fileName = name.getText().toString();
		f = new File(musicDirectory, fileName);
		if (f.delete()){
			Toast.makeText(getAppContext(),
				getAppContext().getResources()
					.getString(R.string.removed),
					Toast.LENGTH_SHORT).show();
			refreshFiles();
		}
	}

    public void downloadVideo(View v){
		// pendingEntries.size() is capped by maxSimultaneousDownloads (default 1). Slots are freed
		// in onDownloadSucceeded, onDownloadFailed and resetEntry. A second request for the same id
		// is refused below.
		if (pendingEntries.size() >= maxSimultaneousDownloads){
			Toast.makeText(this, getResources().getString(R.string.mxSD), Toast.LENGTH_LONG).show();
		} else {
			// The row is the button's parent, and its tag is the result id set by
			// buildResultsLayout.
			ViewGroup list = (ViewGroup)v.getParent();
			PendingEntry pe = findEntry(pendingEntries, (String)list.getTag());
			if (pe != null){
				Toast.makeText(this, getResources().getString(R.string.isAl), Toast.LENGTH_LONG).show();
			} else {
				// Example: id abc gives urlPrefix + "abc" + urlSuffix, with urlSuffix empty unless
				// uSfx is set.
				String url = urlPrefix + (String)list.getTag() + urlSuffix;
				pendingEntries.add(new PendingEntry((String)list.getTag(), list));
				v.setVisibility(View.GONE);
				ProgressBar pb = new ProgressBar(appContext, null, android.R.attr.progressBarStyleSmall);
				pb.setIndeterminate(true);
				// The "ammount" tag lets resetEntry and the two outcome handlers find and remove
				// this spinner.
				pb.setTag("ammount");
				list.addView(pb);
				Downloader downloader = new Downloader(this,
					downloadRetries,
					(String)list.getTag());
				downloader.fetch(url);
                decrementShortLimit();
                FlurryAgent.logEvent("Get");
			}
		}
	}

    /**
     * Same flow as search but asks the searcher for the next page under its lock. It does not
     * touch the session or log an event.
     */
    public void nextToken(View v){
		resultsView.removeAllViews();
		final MusicSearcher searcher = musicSearcher;
		Thread searchThread = new Thread(){
			public void run(){
				synchronized (searcher){
					results = searcher.nextPage();
					final LinearLayout ll = buildResultsLayout();
					uiHandler.post(new Runnable(){
						public void run(){
							showResults(ll);
						}
					});
				}
			}
		};
		searchThread.start();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each page layout is inflated into contentView, captured as its child and then detached.
        // Detaching leaves the content empty for the next inflate and frees the view for a later
        // addView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentView = (FrameLayout)findViewById(R.id.content);
        musicSearcher = new MusicSearcher(this);
        uiHandler = new Handler();
        httpClient = new OkHttpClient();
        pendingEntries = new ArrayList<>();

        errorMessage = getResources().getString(R.string.errOcurr);
        playErrorMessage = getResources().getString(R.string.errPly);
        multipleErrorMessage = getResources().getString(R.string.errMul);
        ratingTitle = getResources().getString(R.string.rTit);
        ratingText = getResources().getString(R.string.rTxt);

        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.allfiles, contentView);
        pages[1] = (LinearLayout) contentView.getChildAt(0);
        fileListView = (ListView) pages[1].findViewById(R.id.listView);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    playTrack(position);
                } catch (Exception e){
                    e.printStackTrace();
                }
                FlurryAgent.logEvent("Play");
            }
        });
        contentView.removeAllViews();

        getLayoutInflater().inflate(R.layout.find, contentView);
        pages[0] = (LinearLayout)contentView.getChildAt(0);

        // These lookups go through the activity, so they work only while the search page is the
        // attached child of contentView.
        playerStatusView = (ViewGroup)findViewById(R.id.strPly);
        pagingView = (ViewGroup) findViewById(R.id.pag_prev_next);
        prevButton = (ImageButton)findViewById(R.id.prev_button);
        nextButton = (ImageButton)findViewById(R.id.next_button);
        videoFragment = (YouTubePlayerFragment) getFragmentManager()
            .findFragmentById(R.id.plyFragment);
        resultsView = (FrameLayout)findViewById(R.id.results);
        final EditText searchEdit = (EditText)findViewById(R.id.edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is handled. An empty query is consumed without a search.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String query = v.getText().toString();
                    if (!query.isEmpty()) {
                        searchMusic(v.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });

        contentView.removeAllViews();
        // The albums layout is kept detached; the content stays empty until loadConfig picks a
        // view.
        getLayoutInflater().inflate(R.layout.albums, contentView);
        albumsLayout = (LinearLayout)contentView.getChildAt(0);
        contentView.removeAllViews();

        // The remote config address and the download prefix are stored encoded
        try {
            // If decryption or the URL throws, loadConfig runs at once on whatever config is
            // cached. The prefix is decrypted before loading so that a uPrx value from loadConfig
            // can replace it.
            URL remoteConfigURL = new URL(urlDecoder.decrypt(baseUrlEncoded));
            urlPrefix = urlDecoder.decrypt(urlPrefix);
            configParser.load(remoteConfigURL, new RemoteConfig.RemoteConfigListener() {
                @Override
                public void onConfigLoaded() {
                    loadConfig();
                }
            }, false);
        } catch (Exception e){
            e.printStackTrace();
            loadConfig();
        }

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                }).build(this, "YOUR_API_KEY");
    }

    /**
     * The showPlayer item shows only when the service has a player that is playing. With no
     * service the item keeps its layout default. Returning fullView means the menu is shown only
     * in full view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (service != null) {
            try {
                if (service.getPlayer() != null) {
                    if (service.getPlayer().isPlaying()) {
                        menu.findItem(R.id.showPlayer).setVisible(true);
                    } else {
                        menu.findItem(R.id.showPlayer).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.showPlayer).setVisible(false);
                }
            } catch (Exception e){
                e.printStackTrace();
                menu.findItem(R.id.showPlayer).setVisible(false);
            }
        }
        return fullView;
    }

    @Override
    protected void onDestroy(){
		// Each ad object is null until loadConfig runs, so every one is checked.
		if (bannerAds[0] != null){
			bannerAds[0].destroyBanner();
		}
		if (bannerAds[1] != null){
            bannerAds[1].destroyBanner();
        }
        if (interstitialAds[0] != null){
            interstitialAds[0].destroy();
        }
        if (interstitialAds[1] != null){
            interstitialAds[1].destroy();
        }
		super.onDestroy();
	}

    /**
     * Replaces the intent so that onStart reads the page extra from the newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each page switch attaches that page and sets currentPage, which later interstitials use.
        // Opening the files page also rescans the music directory.
        Session.touch();
        switch (item.getItemId()) {
            case R.id.showPlayer:
                openPlayer();
                break;
            case R.id.search:
                contentView.removeAllViews();
                currentPage = 0;
                contentView.addView(pages[currentPage]);
                break;
            case R.id.files:
                contentView.removeAllViews();
                currentPage = 1;
                contentView.addView(pages[currentPage]);
                refreshFiles();
                break;
        }
        return true;
    }

    @Override
    protected void onPause(){
		// Banners for both pages are paused, not only the visible one.
		if (bannerAds[0] != null){
			bannerAds[0].pauseBanner();
		}
		if (bannerAds[1] != null) {
            bannerAds[1].pauseBanner();
        }
		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAds[0] != null){
            bannerAds[0].resumeBanner();
        }
        if (bannerAds[1] != null) {
            bannerAds[1].resumeBanner();
        }
        // Runs on every resume, including the first one, so each return to this screen counts
        // toward an interstitial.
        decrementLongLimit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A page extra of -1 means none was given and the current page stays. Any other value
        // indexes pages directly.
        int requestedPage = getIntent().getIntExtra("page", -1);
        if (requestedPage != -1) {
            contentView.removeAllViews();
            currentPage = requestedPage;
            contentView.addView(pages[currentPage]);
        }
        // appContext is reset on every start, so the download callbacks refer to the running
        // instance.
        appContext = this;
        Session.context = this;
        refreshFiles();
        invalidateOptionsMenu();
    }

    /**
     * Mirror of nextToken that loads the previous page under the searcher's lock.
     */
    public void prevToken(View v){
		resultsView.removeAllViews();
		final MusicSearcher searcher = musicSearcher;
		Thread searchThread = new Thread(){
			public void run(){
				synchronized (searcher){
					results = searcher.prevPage();
					final LinearLayout ll = buildResultsLayout();
					uiHandler.post(new Runnable(){
						public void run(){
							showResults(ll);
						}
					});
				}
			}
		};
		searchThread.start();
	}

    /**
     * Button handler that reads the search box and ignores an empty query.
     */
    public void searchMusic(View v){
		EditText query = (EditText)findViewById(R.id.edit);
		if (!query.getText().toString().isEmpty()){
			searchMusic(query.getText().toString());
		}
	}

    /**
     * When the player was never initialized, pause throws and is caught before the status view is
     * hidden.
     */
    public void stopVideo(View v){
		try {
			videoPlayer.pause();
			playerStatusView.setVisibility(View.GONE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Pauses the background music service, plays the video whose id is the row tag and counts
     * toward the short interstitial limit.
     */
    public void streamVideo(View v){
		if (service != null) {
			try {
				service.pause();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		ViewGroup list = (ViewGroup)v.getParent();
		playVideo((String)list.getTag());
        decrementShortLimit();
	}

    /**
     * One instance per download. retriesLeft belongs to that instance, so retries are counted per
     * request.
     */
    private class Downloader {

		private Context context = null;
		private int retriesLeft = 3;
		private String entryId = "";

		Downloader(Context context, int retries, String entryId){
			this.context = context;
			this.retriesLeft = retries;
			this.entryId = entryId;
		}

		/**
		 * Canonical paths resolve ".." and links. The target must start with the base plus a
		 * separator, so "../x.mp3", the base itself, or a sibling directory sharing the base name
		 * as a prefix all give false. An IOException also gives false.
		 */
		private boolean isInsideMusicDir(String name){
			try {
				File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getCanonicalFile();
				File target = new File(base, name).getCanonicalFile();
				return target.getPath().startsWith(base.getPath() + File.separator);
			} catch (IOException e){
				e.printStackTrace();
				return false;
			}
		}

		// Check if the file is already present
		private void checkAndDownload(final String url, final String destFileName){
			// Called on the OkHttp callback thread. A missing file is enqueued at once; an
			// existing one is confirmed by a dialog on the UI thread, where yes enqueues and no
			// frees the slot through resetEntry.
			File mp3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + destFileName);
			if (!mp3.exists()){
				enqueue(url, destFileName);
                return;
			} else {
				((MainActivity)context).runOnUiThread(new Runnable(){
					public void run(){
						new AlertDialog.Builder(context)
							.setTitle("")
							.setMessage(getResources().getString(R.string.isExist))
							.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										enqueue(url, destFileName);
									}
								}
							)
							.setNegativeButton(getResources().getString(R.string.no),
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										resetEntry(entryId);
									}
								}
							)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
					}
				});
			}
		}

		// enqueue the download request
		private void enqueue(String url, final String filename){

			// Completion is checked by file size in onCompleted(), and onError() is counted as a
			// failure. Both paths report through entryId.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
				.setDescription("Downloading...")
				.setMimeType("audio/mpeg")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, filename)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			// The DownloadManager request writes to the public Music directory under the header's
			// file name, and the observable is subscribed on the io scheduler.
			RxDownloader.getInstance(context).download(request)
				.subscribeOn(Schedulers.io())
				.subscribe(new Subscriber<String>(){
					@Override
					public void onCompleted() {
                        boolean failed = false;
						File mp3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + filename);
						// Example: a 150000-byte file is under the 200000-byte floor, so it is
						// deleted and reported as a failure; a 3 MB file is a success.
						if (mp3.length() < 200000){
							// Assume failure
							mp3.delete();
							failed = true;
                        } else {
                            failed = false;
                        }
                        if (failed){
                            onDownloadFailed(entryId);
                        } else {
                            onDownloadSucceeded(entryId);
                        }
						// Cancels every notification this app has posted, including the completion
						// notification the request asked for.
						NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancelAll();
					}
					@Override
					public void onNext(String val){ }
					@Override
					public void onError(Throwable err){
                        onDownloadFailed(entryId);
					}
				});
		}

		void fetch(final String url){
			// The first request only reads the Content-Disposition header to learn the file name.
			// The response is closed without reading the body, and the same URL then goes to
			// DownloadManager.
			Request request = new Request.Builder()
			.url(url)
			.build();
			final Downloader self = this;
			httpClient.newCall(request).enqueue(new Callback(){
				@Override
				public void onFailure(Call call, IOException e) {
					// The transport-error path gives the row its get button back and frees the
					// slot through resetEntry. No toast is shown and failCount is unchanged.
					call.cancel();
					e.printStackTrace();
					resetEntry(entryId);
				}
				@Override
				public void onResponse(Call call, Response response) {
					if (response.isSuccessful()){
						String contentDisposition = response.header("Content-Disposition");
						response.close();
						if (contentDisposition != null){
							// Example: attachment; filename="song.mp3" becomes song.mp3. A header
							// in any other form keeps its other text in the name, which
							// isInsideMusicDir then checks.
							String destFileName = contentDisposition.replace("attachment; filename=", "")
								.replace("\"", "");
							try {
								if (isInsideMusicDir(destFileName)){
									checkAndDownload(url, destFileName);
								} else {
									onDownloadFailed(entryId);
								}
							} catch (Exception e){
								onDownloadFailed(entryId);
								e.printStackTrace();
							}
						} else {
							// With retriesLeft 3, a response missing the header leads to up to
							// three more fetches, four requests in total, each after a one-second
							// sleep on the callback thread.
							if (self.retriesLeft > 0){
								self.retriesLeft--;
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								self.fetch(url);
							} else {
								onDownloadFailed(entryId);
							}
						}
					 } else {
						response.close();
						onDownloadFailed(entryId);
					 }
				}
			});
		}
	}

    private static class FileUtils {

		/**
		 * Returns null when the path is not a directory. Exceptions are logged and rethrown to
		 * refreshFiles.
		 */
		public static String[] listFiles(String string){
			String[] s = null;
			try {
				File f = new File(string);
				s =  f.list();
			} catch (Exception e){
				e.printStackTrace();
				throw e;
			}
			return s;
		}

		/**
		 * The suffix match is case-sensitive: with "mp3", a.mp3 is kept and a.MP3 is dropped. A
		 * null array throws.
		 */
		public static List<String> filterByExtension(String[] all, String extension){
			List<String> matching = new ArrayList<String>();
			for (String s : all){
				if (s.endsWith("." + extension)) {
					matching.add(s);
				}
			}
			return matching;
		}
	}

    /**
     * Reads the outer files field on each call, so refreshFiles can swap the list and then notify.
     * Each row shows one file name under the "name" tag that deleteFile reads.
     */
    private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout list = (LinearLayout)getLayoutInflater().inflate(R.layout.onefile, null);
			TextView name = (TextView)list.findViewWithTag("name");
			name.setText(files.get(position));
			return list;
		}

	}

    /**
     * Links a result id to the row view whose button and spinner the outcome handlers update.
     */
    private class PendingEntry {
		private ViewGroup view = null;
		private String entryId = "";
		PendingEntry(String vid, ViewGroup list) {
			this.entryId = vid;
			this.view = list;
		}
	}

    /**
     * Holds one MediaStore album row. The art path may be null when the album has no art.
     */
    private class Album {
		private String albumId = "";
		private String album = "";
		private String artist = "";
		private String albumArt = "";

		public Album(String id, String title, String artist, String artPath){
			albumId = id;
			album = title;
			this.artist = artist;
			albumArt = artPath;
		}

		public String getAlbum(){
			return album;
		}

		public String getArtist(){
			return artist;
		}

		public String getAlbumArt(){
			return albumArt;
		}

		@Override
		public String toString(){
			return "ALBUM_ID: " + albumId + " ALBUM: " + album + " ARTIST: " + artist + " ALBUM_ART: " + albumArt;
		}
	}

	/**
	 * Holds the same list that loadAlbums fills. Binding loads the cover from its file path
	 * through Picasso or clears it to transparent, and a click asks another app to play the album
	 * by its title.
	 */
	private class AlbumAdapter extends RecyclerView.Adapter {

		private List<Album> albums = null;

		public AlbumAdapter(List<Album> albums){
			this.albums = albums;
		}

		public AlbumHolder createHolder(ViewGroup parent, int viewType){
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album, parent, false);
			return new AlbumHolder(itemView);
		}

		public void bindHolder(AlbumHolder holder, int position){
			Album album = albums.get(position);
			holder.titleView.setText(album.getAlbum());
			holder.artistView.setText(album.getArtist());
			if (album.getAlbumArt() != null){
				File file = new File(album.getAlbumArt());
				Picasso.with(MainActivity.this.getApplicationContext()).load(file).into(holder.coverView);
			} else {
				holder.coverView.setImageResource(android.R.color.transparent);
			}
			// The holder keeps the bound album so that its click handler plays the right title
			// after the view is reused.
			holder.album = album;
		}

		protected class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

			protected ImageView coverView;
			protected TextView titleView;
			protected TextView artistView;
			protected Album album;

			public AlbumHolder(View itemView){
				super(itemView);
				coverView = (ImageView)itemView.findViewById(R.id.cover);
				titleView = (TextView)itemView.findViewById(R.id.titulo);
				artistView = (TextView)itemView.findViewById(R.id.artist);
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View view){
				playFromSearch(album.getAlbum());
			}
		}

		@Override
		public int getItemCount(){
			return albums.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
			bindHolder((AlbumHolder)holder, position);
		}

		@Override	
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
			return createHolder(parent, viewType);
		}

	}
}
