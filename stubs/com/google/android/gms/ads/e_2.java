package com.google.android.gms.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for the AdMob banner view: a placeholder block (see AdPlaceholder); a(request)
 * loads when the ad unit id is non-empty.
 */
public class e_2 extends AdPlaceholder {

    private String adUnitId = "";
    private a_2 listener = null;

    public e_2(Context context) {
        super(context, "AdMob", 50);
    }

    public void setAdSize(d_2 size) {
        setHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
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

    public void a() {
        state = "resumed";
    }

    public void b() {
        state = "paused";
    }

    public void c() {
        state = "destroyed";
    }
}
