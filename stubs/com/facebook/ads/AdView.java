package com.facebook.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook's banner view: a placeholder block (see AdPlaceholder) that loads when
 * its placement id is non-empty.
 */
public class AdView extends AdPlaceholder implements Ad {

    private final String placementId;
    private AdListener listener = null;

    public AdView(Context context, String placementId, AdSize size) {
        super(context, "Facebook", size.height);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(placementId);
    }

    @Override
    protected void report(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError());
        }
    }

    /**
     * destroy only marks the state here; the real AdView also releases the view's ad resources.
     */
    public void destroy() {
        state = "destroyed";
    }
}
