/*
 * Shows one banner ad at a time from a configured list of ad networks, moving to the next entry
 * whenever the current one reports a load failure. configure reads network names and matching ids
 * from a JSON config and may build a CrossPromo from its "cross" object; it must run before
 * showCurrentBanner, which clears the container and builds the view for the network at index. Each
 * network's failure listener calls tryNextBanner, which advances index and calls showCurrentBanner
 * again. currentBanner keeps the last network view built so that pause, resume and destroy calls
 * can reach it. A "cross" entry shows a downloaded promo image instead of a network ad.
 */
package com.valrora.albumsorter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class BannerManager
{
	private final Activity activity;

	/**
	 * Position in banners and bannerIds of the network now being tried; it only grows, so once it
	 * passes the last entry no further banner is attempted.
	 */
	private int index = 0;
	private ViewGroup container = null;
	private String[] banners = null;
	private String[] bannerIds = null;
	private Object currentBanner = null;
	private CrossPromo crossPromo = null;
	private ViewGroup crossContainer = null;

	public BannerManager(Activity act, ViewGroup cont, ViewGroup crossCont)
	{
		activity = act;
		container = cont;
		crossContainer = crossCont;
	}

	private void showNetworkBanner(String network, String id)
	{
		// Each network case adds its view to container and wires that network's failure callback
		// to tryNextBanner, so a network that returns no ad hands over to the next entry; AppBrain
		// reports failure through onAdRequestDone(false).
		switch (network)
		{
			case "admob":
				final com.google.android.gms.ads.AdView adBanner = new com.google.android.gms.ads.AdView(activity);
				adBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				adBanner.setAdUnitId(id);
				com.google.android.gms.ads.AdListener admobListener = new com.google.android.gms.ads.AdListener()
				{
					@Override public void onAdFailedToLoad(int errorCode) { tryNextBanner(); }
					@Override public void onAdLeftApplication() {}
					@Override public void onAdLoaded() {}
				};
				adBanner.setAdListener(admobListener);
				container.addView(adBanner);
				adBanner.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
										.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
										.build());
				currentBanner = adBanner;
				break;
			case "amazon":
				// A failing setAppKey is only logged, so the Amazon layout is still created and
				// requested.
				try { AdRegistration.setAppKey(id); } catch (Exception ex) { ex.printStackTrace(); }
				AdLayout amazonAd = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_320x50);
				amazonAd.setListener(new com.amazon.device.ads.AdListener()
				{
					@Override public void onAdCollapsed(com.amazon.device.ads.Ad ad) {}
					@Override public void onAdDismissed(com.amazon.device.ads.Ad ad) {}
					@Override public void onAdExpanded(com.amazon.device.ads.Ad ad) {}
					@Override public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error)
					{
						tryNextBanner();
					}
					@Override public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties properties) {}
				});
				container.addView(amazonAd);
				final AdTargetingOptions adOptions = new AdTargetingOptions();
				adOptions.enableGeoLocation(true);
				amazonAd.loadAd(adOptions);
				currentBanner = amazonAd;
				break;
			case "facebook":
				final AdView fbBanner = new AdView(activity, id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
				container.addView(fbBanner);
				AdListener adListener = new AdListener()
				{
					@Override public void onAdLoaded(Ad ad) {}
					@Override public void onError(Ad ad, AdError adError) { tryNextBanner(); }
					@Override public void onAdClicked(Ad ad) {}
				};
				fbBanner.setAdListener(adListener);
				fbBanner.loadAd();
				currentBanner = fbBanner;
				break;
			case "mopub":
				MoPubView mopubAd = new MoPubView(activity);
				container.addView(mopubAd);
				mopubAd.setAdUnitId(id);
				mopubAd.setBannerAdListener(new MoPubView.BannerAdListener()
				{
					@Override public void onBannerLoaded(MoPubView banner) {}
					@Override public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) { tryNextBanner(); }
					@Override public void onBannerClicked(MoPubView banner) {}
					@Override public void onBannerExpanded(MoPubView banner) {}
					@Override public void onBannerCollapsed(MoPubView banner) {}
				});
				mopubAd.loadAd();
				currentBanner = mopubAd;
				break;
			case "appbrain":
				try { AppBrain.init(activity); } catch (Exception ex) { ex.printStackTrace(); }
				AppBrainBanner appbrainAd = new AppBrainBanner(activity);
				appbrainAd.setBannerListener(new BannerListener()
				{
					@Override public void onAdRequestDone(boolean adLoaded) { if (!adLoaded) tryNextBanner(); }
					@Override public void onClick() {}
				});
				container.addView(appbrainAd);
				appbrainAd.requestAd();
				currentBanner = appbrainAd;
				break;
			case "cross":
				if (crossPromo != null)
				{
					System.out.println("Cross prob: " + crossPromo.getProbability());
					// When cross is not the last entry, it is kept only if a roll of 0 to 99 falls
					// below the probability; with a probability of 30 it is kept on rolls 0 to 29
					// and skipped otherwise. When it is the last entry it is always loaded, and a
					// probability of 0 skips it everywhere else.
					if (index < banners.length-1 && new Random().nextInt(100) >= crossPromo.getProbability()) tryNextBanner();
					else
					{
						crossPromo.setListener(new BannerCallback()
						{
							// The promo view joins the container only after its image has
							// downloaded and been set; a failed download moves on like a network
							// failure.
							@Override public void onReady() { container.addView(crossPromo.getBannerView()); }
							@Override public void onFailed() { tryNextBanner(); }
						});
						crossPromo.loadBannerView();
					}
				}
				else tryNextBanner();
				break;
			// An unknown network name clears currentBanner and moves on to the next entry.
			default:
				currentBanner = null;
				tryNextBanner();
				break;
		}
	}

	private void tryNextBanner()
	{
		// Past the last entry nothing more is requested, and the view of the last failed network
		// stays in the container, because views are only removed in showCurrentBanner.
		index++;
		if (index < banners.length) showCurrentBanner();
	}

	/**
	 * Opens a promo link; InterstitialAds opens its cross-promo link here too.
	 */
	static void openLink(Activity activity, String link)
	{
		try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); }
		catch (ActivityNotFoundException e)
		{
			if (link.startsWith("market://details?id=")) link = link.replace("market://details?id=", "http://play.google.com/store/apps/details?id=");
			try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); }
			catch (Exception ex) { ex.printStackTrace(); }
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	private void refreshCrossPromo()
	{
		// Runs on every showCurrentBanner, but showInline places the promo at most once per
		// CrossPromo.
		if (crossPromo != null) crossPromo.showInline();
	}

	public BannerManager configure(JSONObject cfg)
	{
		// The separator defaults to one space and is used as a regular expression by String.split;
		// "admob mopub" with "id1 id2" gives the pairs admob/id1 and mopub/id2.
		String split = " ";
		try { split = cfg.getString("split"); } catch (Exception ex) { ex.printStackTrace(); }

		// A missing key leaves the list null, which makes showCurrentBanner do nothing.
		try { banners = cfg.getString("banners").split(split); } catch (Exception ex) { ex.printStackTrace(); banners = null; }
		try { bannerIds = cfg.getString("bannerIds").split(split); } catch (Exception ex) { ex.printStackTrace(); bannerIds = null; }

		try
		{
			// Without a "cross" object the previous crossPromo (null on the first call) is kept.
			JSONObject cross = cfg.getJSONObject("cross");
			crossPromo = new CrossPromo(activity, crossContainer);
			crossPromo.configure(cross);
		}
		catch (Exception ex) { ex.printStackTrace(); }

		return this;
	}

	public void showCurrentBanner()
	{
		refreshCrossPromo();
		// Both lists must exist and have the same length; three names with two ids shows no banner
		// at all. The index check stops once every entry has failed.
		if (banners != null && bannerIds != null && banners.length == bannerIds.length && index < banners.length)
		{
			// Clearing first means only the view of the network now being tried is in the
			// container.
			try { container.removeAllViews(); } catch (Exception ex) { ex.printStackTrace(); }
			showNetworkBanner(banners[index], bannerIds[index]);
		}
	}

	public void pauseBanner()
	{
		if (currentBanner != null)
		{
			try
			{
				// Lifecycle calls dispatch on the network at index (the last one once every network
				// has failed), which is the one currentBanner was built for. Only the listed
				// networks receive them.
				switch (banners[Math.min(index, banners.length - 1)])
				{
					case "admob":
						((com.google.android.gms.ads.AdView) currentBanner).pause();
						break;
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	public void resumeBanner()
	{
		if (currentBanner != null)
		{
			try
			{
				switch (banners[Math.min(index, banners.length - 1)])
				{
					case "admob":
						((com.google.android.gms.ads.AdView) currentBanner).resume();
						break;
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	public void destroyBanner()
	{
		if (currentBanner != null)
		{
			try
			{
				switch (banners[Math.min(index, banners.length - 1)])
				{
					case "admob":
						((com.google.android.gms.ads.AdView) currentBanner).destroy();
						break;
					case "mopub":
						((MoPubView) currentBanner).destroy();
						break;
					case "amazon":
						((AdLayout) currentBanner).destroy();
						break;
					case "facebook":
						((AdView) currentBanner).destroy();
						break;
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Reports the result of a promo image download: onReady after the drawable is set, onFailed
	 * when no image could be produced.
	 */
	private interface BannerCallback
	{
		public void onReady();
		public void onFailed();
	}

	/**
	 * Holds one promo image URL and link parsed from the "cross" JSON object. It can be shown
	 * inline once in its own container, or loaded as a waterfall banner that reports back through
	 * listener.
	 */
	private class CrossPromo
	{
		private String imageUrl = null;
		private String linkUrl = null;
		private PromoImageView bannerView = null;
		private JSONObject json = null;
		BannerCallback listener = null;
		/**
		 * Decides whether showInline places the promo; it stays true when "always" is missing.
		 */
		private boolean always = true;
		/**
		 * Percent chance, compared against a 0 to 99 roll, that the cross entry is kept in the
		 * waterfall.
		 */
		private int probability = 0;
		private boolean shownInline = false;

		private ViewGroup container = null;

		private final Activity activity;

		public CrossPromo(Activity act, ViewGroup cont)
		{
			activity = act;
			container = cont;
		}

		/**
		 * Looks up the full locale key such as "en_US", then the language key "en", then
		 * "default"; returns null when none exists, and each miss is only logged.
		 */
		private JSONObject localizedBanner(JSONObject banner)
		{
			JSONObject result = null;

			try { result = banner.getJSONObject(Locale.getDefault().toString()); }
			catch (Exception ex)
			{
				ex.printStackTrace();
				try { result = banner.getJSONObject(Locale.getDefault().getLanguage()); }
				catch (Exception ex2)
				{
					ex2.printStackTrace();
					try { result = banner.getJSONObject("default"); }
					catch (Exception ex3) { ex3.printStackTrace(); }
				}
			}

			return result;
		}

		/**
		 * Image and link come from the localized object, while "always" and "prob" are read from
		 * the unlocalized "banner" object, so they apply to every locale.
		 */
		private void parseBanner()
		{
			JSONObject banner = null;
			try
			{
				banner = json.getJSONObject("banner");
				banner = localizedBanner(banner);
			}
			catch (Exception ex) { ex.printStackTrace(); }

			if (banner != null)
			{
				try
				{
					imageUrl = banner.getString("image");
					linkUrl = banner.getString("link");
				}
				catch (Exception ex) { ex.printStackTrace(); }
			}

			try { always = json.getJSONObject("banner").getBoolean("always"); }
			catch (Exception ex) { ex.printStackTrace(); }
			try { probability = json.getJSONObject("banner").getInt("prob"); }
			catch (Exception ex) { ex.printStackTrace(); }
		}

		private void showInline()
		{
			// shownInline is set before the URL check, so missing URLs still use up the single
			// attempt.
			if (!shownInline && always)
			{
				shownInline = true;

				if (	imageUrl != null && !imageUrl.isEmpty() &&
					linkUrl != null && !linkUrl.isEmpty() &&
					always && container != null)
				{
					final PromoImageView image = new PromoImageView(activity);
					image.loadImage(imageUrl);
					image.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) { openLink(activity, linkUrl); }
					});
					// The view is added at once and receives its drawable when the background
					// download finishes.
					crossContainer.removeAllViews();
					crossContainer.addView(image);
				}
			}
		}

		/**
		 * A new view is built on each call and is not added here; the listener's onReady adds it.
		 * With a missing image or link, failure is reported at once so the waterfall moves on.
		 */
		private void loadBannerView()
		{
			bannerView = new PromoImageView(activity);
			if (	imageUrl != null && !imageUrl.isEmpty() &&
				linkUrl != null && !linkUrl.isEmpty())
			{
				bannerView.setCallback(listener).loadImage(imageUrl);
				bannerView.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v) { openLink(activity, linkUrl); }
				});
			}
			else if (listener != null) listener.onFailed();
		}

		public PromoImageView getBannerView() { return bannerView; }

		public CrossPromo configure(JSONObject cross)
		{
			json = cross;
			parseBanner();
			return this;
		}

		protected void setListener(BannerCallback listener) { this.listener = listener; }

		public int getProbability() { return probability; }

		private class PromoImageView extends ImageView
		{
			/**
			 * doInBackground downloads off the main thread, and onPostExecute runs on the UI
			 * thread, where it sets the drawable and notifies the callback.
			 */
			private class ImageLoadTask extends AsyncTask
			{
				private Drawable downloadDrawable(String url) throws IOException
				{
					try (InputStream is = new URL(url).openStream())
					{
						// Drawable.createFromStream returns null for data it cannot decode, which
						// leads to onFailed.
						return Drawable.createFromStream(is, "");
					}
				}

				protected Drawable fetchDrawable(String... urls)
				{
					Drawable result = null;

					// Only the first URL is used; any I/O error yields null and so also leads to
					// onFailed.
					try { result = downloadDrawable(urls[0]); }
					catch (Exception ex) { ex.printStackTrace(); }

					return result;
				}

				protected void showDrawable(Drawable drawable)
				{
					if (drawable != null)
					{
						self.setImageDrawable(drawable);
						if (callback != null) callback.onReady();
					}
					else if (callback != null) callback.onFailed();
				}

				@Override
				protected Object doInBackground(Object[] urls) { return fetchDrawable((String[]) urls); }

				@Override
				protected void onPostExecute(Object result) { showDrawable((Drawable) result); }
			}

			private ImageView self = null;
			private BannerCallback callback = null;

			public PromoImageView(Context context)
			{
				super(context);
				self = this;
			}

			public PromoImageView setCallback(BannerCallback callback)
			{
				this.callback = callback;
				return this;
			}

			public void loadImage(String url)
			{
				new ImageLoadTask().execute(new String[]{url});
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				Drawable drawable = getDrawable();
				if (drawable != null)
				{
					// Fill the available width while keeping the image's aspect ratio
					float ratio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
					// A 640x100 image in a 320-pixel-wide slot gives a ratio of 6.4 and an exact
					// height of 50.
					heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
				}

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
}
