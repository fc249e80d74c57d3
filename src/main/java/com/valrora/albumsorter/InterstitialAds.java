/*
 * Runs a waterfall of interstitials taken from the config. configure reads parallel lists of
 * network names and placement ids, plus a localized cross-promo image and link. show restarts at
 * the first entry, and showCurrent dispatches on that entry's name. A facebook entry loads an ad
 * that shows itself once loaded; on error it calls tryNext, which advances index and re-enters
 * showCurrent, so the waterfall goes on through listener callbacks. A cross entry shows the promo
 * dialog, or falls through at once when it has no image or link. configure must run before show,
 * and destroy releases the network ad and dismisses the dialog.
 */
package com.valrora.albumsorter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Shows one interstitial from a waterfall, as BannerManager does for banners. interstitials and
 * interstitialIds are parallel lists from the config; show() tries them in order until one
 * shows. The "cross" entry is the cross-promo interstitial of the config's "cross" object.
 */
public class InterstitialAds
{
	private final Activity activity;

	/**
	 * Position in the waterfall; show resets it to 0 and tryNext advances it.
	 */
	private int index = 0;
	/**
	 * Parallel to interstitialIds: entry i names the network whose placement id is
	 * interstitialIds[i]. Both stay null when their key is absent, because getString throws and
	 * the catch sets null.
	 */
	private String[] interstitials = null;
	private String[] interstitialIds = null;
	private String imageUrl = null;
	private String linkUrl = null;
	/**
	 * Kept so that the next facebook entry or destroy() can destroy it before it is dropped.
	 */
	private InterstitialAd networkAd = null;
	private Dialog crossDialog = null;

	public InterstitialAds(Activity act)
	{
		activity = act;
	}

	/**
	 * Entries are split on the configured "split" value, default one space, as BannerManager
	 * splits banners.
	 */
	public InterstitialAds configure(JSONObject cfg)
	{
		String split = " ";
		// split is a regex for String.split. With "," the value "facebook,facebook" gives two
		// entries, and ",fb" gives an empty first id and "fb". A trailing separator is dropped by
		// split, which can leave the two lists with different lengths.
		try { split = cfg.getString("split"); } catch (Exception ex) { }

		try { interstitials = cfg.getString("interstitials").split(split); } catch (Exception ex) { interstitials = null; }
		try { interstitialIds = cfg.getString("interstitialIds").split(split); } catch (Exception ex) { interstitialIds = null; }

		// The cross interstitial is localized as the cross banner is: full locale, language,
		// then "default".
		try
		{
			JSONObject cross = cfg.getJSONObject("cross").getJSONObject("interstitial");
			// Replaces the localized map by the chosen entry. If the key falls back to "default"
			// and that is absent, getJSONObject throws, and imageUrl and linkUrl keep whatever an
			// earlier configure set.
			cross = cross.getJSONObject(RemoteConfig.localizedKey(cross));
			imageUrl = cross.getString("image");
			linkUrl = cross.getString("link");
		}
		catch (Exception ex) { }

		return this;
	}

	/**
	 * Mismatched list lengths disable interstitials entirely.
	 */
	public void show()
	{
		index = 0;
		showCurrent();
	}

	private void showCurrent()
	{
		// Any null list, any length mismatch or running past the last entry ends the waterfall
		// silently. For example, names "admob" with ids "a,b" give lengths 1 and 2, so nothing
		// shows.
		if (interstitials == null || interstitialIds == null || interstitials.length != interstitialIds.length
				|| index >= interstitials.length) return;
		switch (interstitials[index])
		{
			case "facebook":
				// Destroys the ad left by an earlier entry or an earlier show call before the
				// field is replaced.
				destroyNetworkAd();
				networkAd = new InterstitialAd(activity, interstitialIds[index]);
				networkAd.setAdListener(new AdListener()
				{
					// Shows as soon as it loads, so the waterfall stops at the first network that
					// fills.
					@Override public void onAdLoaded(Ad ad) { ((InterstitialAd) ad).show(); }
					@Override public void onError(Ad ad, AdError adError) { tryNext(); }
					@Override public void onAdClicked(Ad ad) {}
				});
				networkAd.loadAd();
				break;
			case "cross":
				// showCross returns true as soon as it starts the download, so an image that later
				// fails to load does not fall through to the next entry.
				if (!showCross()) tryNext();
				break;
			// Unknown names are skipped.
			default:
				// Skipped entries recurse through tryNext, one frame each, bounded by the list
				// length.
				tryNext();
				break;
		}
	}

	private void tryNext()
	{
		index++;
		showCurrent();
	}

	public void showCrossPromo()
	{
		// Ignores the result, so a missing image or link simply does nothing here.
		showCross();
	}

	/**
	 * Downloads the image off the main thread and shows it full screen; a tap opens the link.
	 * Returns false when the image or the link is missing. Nothing shows if the image fails to
	 * load.
	 */
	private boolean showCross()
	{
		if (imageUrl == null || imageUrl.isEmpty() || linkUrl == null || linkUrl.isEmpty()) return false;
		// The image URL is captured now, so a later configure cannot change which image this
		// thread fetches; the link, by contrast, is read from the field when the view is tapped.
		final String url = imageUrl;
		new Thread()
		{
			public void run()
			{
				final Bitmap bitmap;
				try (InputStream is = new URL(url).openStream()) { bitmap = BitmapFactory.decodeStream(is); }
				catch (Exception ex) { ex.printStackTrace(); return; }
				// decodeStream gives null for data that is not a decodable image, and then no
				// dialog is built.
				if (bitmap == null) return;
				// Views and dialogs must be created on the UI thread, so the decoded bitmap is
				// handed over there.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						ImageView view = new ImageView(activity);
						view.setImageBitmap(bitmap);
						view.setOnClickListener(new View.OnClickListener()
						{
							// crossDialog is read at tap time, and by then it holds the dialog
							// that was assigned and shown below.
							@Override public void onClick(View v) { crossDialog.dismiss(); BannerManager.openLink(activity, linkUrl); }
						});
						// Dismisses a promo already on screen, so repeated calls leave only one
						// dialog showing.
						if (crossDialog != null) crossDialog.dismiss();
						crossDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						crossDialog.setContentView(view);
						crossDialog.show();
					}
				});
			}
		}.start();
		return true;
	}

	private void destroyNetworkAd()
	{
		if (networkAd != null) networkAd.destroy();
		networkAd = null;
	}

	public void destroy()
	{
		destroyNetworkAd();
		if (crossDialog != null) crossDialog.dismiss();
	}
}
