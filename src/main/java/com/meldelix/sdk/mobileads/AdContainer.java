package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * Where a creative adapter shows its ad view: the interstitial activity or dialog, or a banner.
 * Only a full-screen container has a close button and can be closed; others ignore those calls.
 */
public interface AdContainer {
    void showAd(View view);

    default void closeAd() {
    }

    default void showCloseButton() {
    }

    default void hideCloseButton() {
    }
}
