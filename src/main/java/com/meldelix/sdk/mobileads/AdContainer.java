package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * Where a creative adapter shows its ad view: the interstitial activity or dialog, or a banner.
 */
public interface AdContainer {
    void showAd(View view);
}
