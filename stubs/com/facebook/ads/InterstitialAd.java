package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook's interstitial: loadAd() succeeds when its placement id is non-empty;
 * show() shows a plain full-screen placeholder with the word "Ad" and a close button.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private AdListener listener = null;
    private boolean loaded = false;
    private Dialog dialog = null;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // No network request is made: the load succeeds only on a non-empty placement id, where
        // Facebook's SDK asks its servers for an ad.
        AdPlaceholder.later(new Runnable() {
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        AdPlaceholder block = new AdPlaceholder(context, "Facebook interstitial", 0);
        block.setBackgroundColor(Color.DKGRAY);
        block.setTextColor(Color.WHITE);
        layout.addView(block, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("Close");
        // Closing only dismisses; the listener hears of no display, dismissal, click or
        // impression.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        return true;
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
