package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * The root layout of a full-screen container: black behind the ad, unless a transparent MRAID ad
 * clears it (InterstitialTranslucentDialog.showAd).
 */
public class InterstitialContainerLayout extends RelativeLayout {
    public InterstitialContainerLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
