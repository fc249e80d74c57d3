package com.mopub.mobileads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for MoPub's banner view: a placeholder block (see AdPlaceholder) that loads when its
 * ad unit id is non-empty.
 */
public class MoPubView extends AdPlaceholder {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId = "";
    private BannerAdListener listener = null;

    public MoPubView(Context context) {
        super(context, "MoPub", 50);
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // No network request; only onBannerLoaded or onBannerFailed is ever called, never the
        // click, expand or collapse ones.
        load(adUnitId);
    }

    @Override
    protected void report(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onBannerLoaded(this);
        } else {
            listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        state = "destroyed";
    }
}
