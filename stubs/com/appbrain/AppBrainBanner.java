package com.appbrain;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for AppBrain's banner: a placeholder block (see AdPlaceholder). It takes no id, so
 * it loads once AppBrain.init was called and fails otherwise.
 */
public class AppBrainBanner extends AdPlaceholder {

    private BannerListener listener = null;

    public AppBrainBanner(Context context) {
        super(context, "AppBrain", 50);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        load(AppBrain.initialized ? "appbrain" : "");
    }

    @Override
    protected void report(boolean loaded) {
        if (listener != null) {
            listener.onAdRequestDone(loaded);
        }
    }
}
