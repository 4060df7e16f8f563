package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

/**
 * Base of a DAP icon's full-screen ads: it holds the delegate (the icon's DAPController) that
 * hears the ad's events. The ad slot is the DAP asset's payload, which the subclass's controller
 * serves.
 */
public abstract class DAPFullScreenAd {
    final DAPFullScreenAdDelegate dapDelegate;

    DAPFullScreenAd(String adSlotName, DAPFullScreenAdDelegate delegate) {
        dapDelegate = delegate;
    }

    /**
     * Only a rewarded ad has a reward.
     */
    public IncentivizedReward reward() {
        return null;
    }
}
