package com.facebook.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook's native ad: loadAd() succeeds when its placement id is non-empty;
 * NativeAdView.render shows it.
 */
public class NativeAd implements Ad {

    private final String placementId;
    private AdListener listener = null;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // No network request: success rests only on a non-empty placement id, unlike Facebook's
        // SDK.
        AdPlaceholder.later(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId != null && !placementId.isEmpty()) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError());
                }
            }
        });
    }
}
