package com.facebook.ads;

import android.content.Context;
import android.view.View;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook's native ad view: render gives a placeholder block at the type's height.
 */
public class NativeAdView {

    public enum Type {
        HEIGHT_100(100), HEIGHT_120(120);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd ad, Type type) {
        // The ad is ignored; Facebook's render lays out its assets.
        AdPlaceholder view = new AdPlaceholder(context, "Facebook native", type.height);
        view.setBackgroundColor(0xFF90CAF9);
        return view;
    }
}
