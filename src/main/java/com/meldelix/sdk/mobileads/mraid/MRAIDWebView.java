package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * The web view an MRAID creative's markup runs in. The creative sends its commands as
 * mraid://<command>?<params> navigations, which the web view's client hands to the adapter.
 */
public class MRAIDWebView extends WebView {
    public enum PlacementType {
        Inline,
        Interstitial
    }

    private final PlacementType mPlacementType;
    private final boolean mTransparent;

    /**
     * A transparent web view lets what lies behind the ad show through.
     */
    public MRAIDWebView(Context context, PlacementType placementType, boolean transparent) {
        super(context);
        mPlacementType = placementType;
        mTransparent = transparent;
        getSettings().setJavaScriptEnabled(true);
        if (transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public PlacementType getPlacementType() {
        return mPlacementType;
    }

    public boolean isTransparent() {
        return mTransparent;
    }
}
