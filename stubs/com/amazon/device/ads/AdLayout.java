/*
 * loadAd here ignores the targeting options it receives, which the real AdLayout applies to its
 * request.
 */
package com.amazon.device.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for Amazon's banner view: a placeholder block (see AdPlaceholder) that loads when
 * AdRegistration was given a non-empty app key.
 */
public class AdLayout extends AdPlaceholder implements Ad {

    private AdListener listener = null;

    public AdLayout(Context context, AdSize size) {
        super(context, "Amazon", size.height);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        load(AdRegistration.appKey);
        return true;
    }

    @Override
    protected void report(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded(this, new AdProperties());
        } else {
            listener.onAdFailedToLoad(this, new AdError());
        }
    }

    public void destroy() {
        state = "destroyed";
    }
}
