package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

/**
 * The full-screen ad a DAP icon precaches from its DAP asset and opens on a click. It uses the
 * slot's shared controller, which other surfacing points (Unity's ad of the slot, other icons) may
 * use too.
 */
public interface BaseDAPFullScreenAd {
    void precache();

    boolean isAvailable();

    void show(Activity activity, String surfaceName);

    void destroy();

    /**
     * Called by the controller on its subscribers when the ad they precached is gone without
     * their hearing its end: it expired, or it was shown while the slot had other surfacing
     * points (which hear its events). The subscriber is dropped by the controller.
     */
    void destroyFullScreenAd();

    LoadedAdDetails getLoadedAdDetails();

    /**
     * True when more than this ad use the slot's controller.
     */
    boolean hasOtherSurfacingPoints();

    IncentivizedReward reward();
}
