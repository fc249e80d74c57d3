package com.google.android.gms.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for the AdMob banner view: a placeholder block (see AdPlaceholder); loadAd(request)
 * loads when the ad unit id is non-empty.
 */
public class AdView extends AdPlaceholder {

    private String adUnitId = "";
    private AdListener listener = null;

    public AdView(Context context) {
        super(context, "AdMob", 50);
    }

    public void setAdSize(AdSize size) {
        setHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Ignores the request and lacks AdMob's check that size and ad unit id are set; an unset
        // id only fails.
        load(adUnitId);
    }

    @Override
    protected void report(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(3);
        }
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }
}
