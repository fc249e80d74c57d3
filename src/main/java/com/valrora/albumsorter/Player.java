/*
 * Activity that lists the shared playlist, shows playback progress for a bound MusicService, and
 * places ads. onCreate starts and binds the service; once connected, restorePlayback plays a song
 * requested through intent extras and starts a thread that polls the player every 500 ms and posts
 * time, title and the play/pause icon to the UI. Ad setup waits for a remote config fetched from a
 * decrypted address, or runs with an empty config if that fails, and then builds banners,
 * interstitials and an optional native ad. uiActive ends the polling thread on pause or destroy,
 * and onStart sets it again.
 */
package com.valrora.albumsorter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.fernan.albumsorter.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Player extends AppCompatActivity
{
	/**
	 * Static, so every Player instance and its adapter share one list; setPlaylist copies the
	 * argument, so later changes by the caller do not reach it.
	 */
	private static List<String> playlist = new ArrayList<String>();

	public static void setPlaylist(List<String> playlistArg)
	{
		playlist = new ArrayList<String>(playlistArg);
	}

	private Player self = null;
	private MusicService musicService = null;
	private ImageButton playButton = null;
	/**
	 * On connect the service is stored, shared through MainActivity.setService and then used by
	 * restorePlayback; on disconnect all three are cleared.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() // the connection with the music service
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			musicService = ((MusicService.MusicBinder) service).getService();
			serviceBound = true;
			MainActivity.setService(musicService);
			restorePlayback();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			musicService = null;
			serviceBound = false;
			MainActivity.setService(null);
		}
	};
	private void restorePlayback()
	{
		Intent i = getIntent(); // check if a song was playing before
		if (i.getBooleanExtra("playing", false))
		{
			// The extras are removed once used, so a later onStart or reconnect does not restart
			// the same song; without "seek" the playlist is loaded but nothing starts.
			i.removeExtra("playing");
			musicService.setSongs(playlist);
			int songIndex = i.getIntExtra("seek", -1);
			if (songIndex != -1)
			{
				i.removeExtra("seek");
				musicService.playSong(songIndex);
			}
		}
		songAdapter.notifyDataSetInvalidated();
		startProgressUpdates();
	}
	private boolean serviceBound = false;
	private ListView songList = null;
	private SongAdapter songAdapter = new SongAdapter();
	/**
	 * Loop condition of the progress thread; clearing it makes the thread exit within one 500 ms
	 * sleep.
	 */
	private AtomicBoolean uiActive = new AtomicBoolean(true); // is player UI active
	/**
	 * Guards against a second progress thread; the thread clears it as it exits.
	 */
	private AtomicBoolean progressThreadActive = new AtomicBoolean(false); // is the progress thread running
	private SeekBar seekBar = null;
	private TextView durationView = null;
	private TextView currentTimeView = null;
	private TextView titleView = null;

	private RemoteConfig remoteConfig = new RemoteConfig();
	private BannerManager bannerManager = null;
	private InterstitialAds interstitialAds = null;

	// ads
	private StringCipher sc = new StringCipher("CIPHER_KEY_PLACEHOLDER");
	private String hashCfgAddress = "huYbD0vgiQP2lmRjgUUqBk9zpTg/rshxtSa/aMnGmL+hcgH1fD6k0fLSTLIczcnj";
	/**
	 * The limits and counters are static, so counts carry over when the activity is recreated. A
	 * counter runs down from its limit and fires below zero, so a limit of 5 shows an interstitial
	 * on every sixth call.
	 */
	private static int shortPlayLimit = 5;
	private static int longPlayLimit = 9;
	private static int shortPlayCounter = shortPlayLimit;
	private static int longPlayCounter = longPlayLimit;
	private String nativeBannerId = "";
	private NativeAd nativeAd = null;
	private void setupAds()
	{
		JSONObject cfg = new JSONObject();
		// The first element of the remote config array is used; on any failure the empty object
		// makes every later lookup fall back to defaults.
		try { cfg = remoteConfig.getConfig().getJSONObject(0); } catch (Exception ex) { ex.printStackTrace(); }

		// No cross container is passed, so the inline cross promo is never placed on this screen.
		bannerManager = new BannerManager(this, (ViewGroup) findViewById(R.id.banner), null);
		bannerManager.configure(cfg).showCurrentBanner();

		interstitialAds = new InterstitialAds(this);
		interstitialAds.configure(cfg);

		// Config values replace the limits and restart the counters; a missing key keeps the
		// current values without logging.
		try { shortPlayLimit = cfg.getInt("nShrPl"); shortPlayCounter = shortPlayLimit; } catch (Exception ex) { }
		try { longPlayLimit = cfg.getInt("nLngPl"); longPlayCounter = longPlayLimit; } catch (Exception ex) { }

		try { nativeBannerId = cfg.getString("natBan"); } catch (Exception ex) { }
		// The native ad is requested only for a non-empty "natBan" id, replaces the contents of
		// its container when loaded, and load errors are ignored.
		if (nativeBannerId != null && !nativeBannerId.isEmpty())
		{
			final ViewGroup nativeContainer = (ViewGroup) findViewById(R.id.natBan);
			nativeAd = new NativeAd(this, nativeBannerId);
			final Player player = this;
			AdListener adListener = new AdListener()
			{
				@Override public void onAdClicked(Ad ad) { }
				@Override public void onAdLoaded(Ad ad)
				{
					nativeContainer.removeAllViews();
					try
					{
						View adView = NativeAdView.render(player, (NativeAd) ad, NativeAdView.Type.HEIGHT_120);
						nativeContainer.addView(adView);
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
				@Override public void onError(Ad ad, AdError error) { }
			};
			nativeAd.setAdListener(adListener);
			nativeAd.loadAd();
		}

		int probability = 0;
		try { probability = cfg.getInt("crProbPl"); } catch (Exception ex) { }
		// "crProbPl" is a percent chance; a missing value of 0 never matches, since the roll is at
		// least 0.
		if (new Random().nextInt(100) < probability)
		{
			interstitialAds.showCrossPromo();
		}

		boolean showNow = false;
		try { showNow = cfg.getBoolean("vIntPl"); } catch (Exception ex) { }
		if (showNow) showInterstitial();
	}

	private void showInterstitial()
	{
		interstitialAds.show();
	}
	private void countShortPlay()
	{
		shortPlayCounter--;
		if (shortPlayCounter < 0)
		{
			shortPlayCounter = shortPlayLimit;
			showInterstitial();
		}
	}
	private void countLongPlay()
	{
		longPlayCounter--;
		if (longPlayCounter < 0)
		{
			longPlayCounter = longPlayLimit;
			showInterstitial();
		}
	}

	/**
	 * The thread keeps running while uiActive is true. If onStart sets uiActive again before a
	 * stopping thread wakes, that thread just carries on and no second one is started.
	 */
	private void startProgressUpdates()
	{
		if (progressThreadActive.compareAndSet(false, true))
		{
			Runnable progressUpdater = new Runnable()
			{
				@Override
				public void run()
				{
					while (uiActive.get())
					{
						if (musicService != null && musicService.getPlayer() != null && musicService.getPlayer().isPlaying()) // update the UI
						{
							final int duration = musicService.getPlayer().getDuration();
							final int position = musicService.getPlayer().getCurrentPosition();
							// 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
							// "2:05".
							final String posStr = String.format(	Locale.US, "%d:%02d",
																TimeUnit.MILLISECONDS.toMinutes(position),
																TimeUnit.MILLISECONDS.toSeconds(position) -
																TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
															);
							final String durStr = String.format(	Locale.US, "%d:%02d",
																TimeUnit.MILLISECONDS.toMinutes(duration),
																TimeUnit.MILLISECONDS.toSeconds(duration) -
																TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
															);
							final String title = musicService.getSongTitle();
							self.runOnUiThread(new Runnable() // update the UI
							{
								public void run()
								{
									// Percent of the track played: 30000 ms of 120000 ms sets the
									// bar to 25.
									self.seekBar.setProgress((int) (((float) position / (float) duration) * 100));
									self.currentTimeView.setText(posStr);
									self.durationView.setText(durStr);
									self.titleView.setText(title);
									self.playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
								}
							});
						}
						else
						{
							// With no service, no player or nothing playing, only the button icon
							// is switched to play.
							self.runOnUiThread(new Runnable()
							{
								public void run() { self.playButton.setBackgroundResource(android.R.drawable.ic_media_play); }
							});
						}
						try { Thread.sleep(500); } catch (Exception ex) { ex.printStackTrace(); }
					}
					progressThreadActive.set(false);
				}
			};
			new Thread(progressUpdater).start();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        self = this;

        // serviceBound is false on a new instance, so the service is started and then bound;
        // startService keeps it alive after unbinding, and the bind flag 0 relies on it already
        // existing.
        if (!serviceBound) // bind to remote service if needed
		{
			Intent playIntent = new Intent(this, MusicService.class);
			startService(playIntent);
			bindService(playIntent, musicConnection, 0);
		}
		else
		{
			MainActivity.setService(musicService);
			restorePlayback();
		}

        songList = (ListView) findViewById(R.id.songs); // set list adapter
        songList.setAdapter(songAdapter);

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() // song selection listener
		{
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				// set song
            	try { musicService.playSong(position); } catch (Exception ex) { ex.printStackTrace(); }

				// Each song tap counts toward the long-play interstitial.
				countLongPlay();
            }
        });

 		LinearLayout timerLayout = findViewById(R.id.temporizador);

		seekBar = timerLayout.findViewWithTag("bar");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				try
				{
					// Only user drags seek: progress 40 on a 200000 ms track seeks to 80000 ms.
					// Any error resets the bar to 0.
					if (fromUser && serviceBound)
					{
						int duration = musicService.getPlayer().getDuration();
						if (duration > 0)
						{
							musicService.getPlayer().seekTo((int) (((float) progress / (float) 100) * duration));
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					bar.setProgress(0);
				}
			}
		});
		durationView = timerLayout.findViewWithTag("duration");
		currentTimeView = timerLayout.findViewWithTag("currentTime");
		titleView = (TextView) findViewById(R.id.titulo);
 		playButton = findViewById(R.id.play_button);

 		try
		{
			// setupAds runs from the load callback; if building the URL or starting the load
			// throws, ads are set up at once with an empty config.
			URL hashCfgUrl = new URL(sc.decrypt(hashCfgAddress));
			remoteConfig.load(hashCfgUrl, new RemoteConfig.RemoteConfigListener()
			{
				@Override
				public void onConfigLoaded() { setupAds(); }
			}, false);
		}
		catch (Exception ex) { ex.printStackTrace(); setupAds(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return true;
    }

	@Override
	protected void onDestroy()
	{
		// Stops the progress thread before the service may be stopped below.
		uiActive.set(false);
		if (serviceBound)
		{
			// The service is stopped only when nothing is playing, so music continues after the
			// activity closes. Deleting a file from the files page drops the player.
			if (musicService.getPlayer() == null || !musicService.getPlayer().isPlaying())
			{
				musicService.stopPlayer();
				musicService.stopSelf();
				musicService.onDestroy();
			}
			// Unbinding happens whether or not the service was stopped.
			unbindService(musicConnection);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replacing the intent lets the next restorePlayback read the new "playing" and "seek"
		// extras.
		setIntent(intent);
		MainActivity.setService(musicService);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Search opens MainActivity on page 0 and files on page 1; any other item opens it without
		// a page extra.
		Intent intent = new Intent(this, MainActivity.class);
		switch (item.getItemId())
		{
			case R.id.search:
				intent.putExtra("page", 0);
				break;
			case R.id.files:
				intent.putExtra("page", 1);
				break;
		}
		try { startActivity(intent); } catch (Exception ex) { ex.printStackTrace(); }
		return true;
	}

	@Override
	protected void onPause()
	{
		// Stops the progress thread while the screen is hidden.
		uiActive.set(false);
		if (bannerManager != null) bannerManager.pauseBanner();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (bannerManager != null) bannerManager.resumeBanner();
		// Every resume counts as a short play, so returning to the player often triggers an
		// interstitial.
		countShortPlay();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Re-enables polling; restorePlayback also restarts the progress thread when the service
		// is already bound.
		uiActive.set(true);
		if (serviceBound)
		{
			MainActivity.setService(musicService);

			restorePlayback();
		}
	}

	// player controls

	// previous song
	public void playPrev(View view)
	{
		musicService.playPrev();
	}

	// play next
	public void playNext(View view)
	{
		musicService.playNext();
	}

	// play/pause
	public void playPause(View view)
	{
		musicService.playPause();
	}

	// songList adapter
    private class SongAdapter extends BaseAdapter
	{
		@Override
		public int getCount() { return playlist.size(); }
		@Override
		public Object getItem(int position) { return playlist.get(position); }
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each row shows the playlist string at its position, and the row id is the position
			// itself.
			RelativeLayout songView = (RelativeLayout) getLayoutInflater().inflate(R.layout.onesong, null);
			TextView songTitle = (TextView) songView.findViewWithTag("name");
			songTitle.setText(playlist.get(position));
			return songView;
		}
    }
}
