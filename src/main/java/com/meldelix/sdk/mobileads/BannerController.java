/*
 * Turns the base controller's notify hooks into BannerAdDelegate calls, each carrying this
 * controller's ad slot name. Every hook checks for a delegate first, so events raised before
 * setDelegate, or after it is set to null, are dropped without error.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

/**
 * The controller of a BannerView: tells its BannerAdDelegate what happens to the slot's banner.
 */
public class BannerController extends BaseBannerController {
    private BannerAdDelegate mDelegate;

    public BannerController(Activity activity, BannerControllerParameters params) {
        super(activity, params);
    }

    /**
     * Can be called at any time; a new delegate receives only the events raised after it is set,
     * and null stops them.
     */
    void setDelegate(BannerAdDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Full volume when no delegate is set.
     */
    @Override
    float getVolumeForExpandedBannerAd() {
        return mDelegate != null ? mDelegate.getVolumeForExpandedBannerAd(getAdSlotName()) : 1;
    }

    @Override
    protected void notifyDelegateDisplayedAd() {
        if (mDelegate != null) {
            mDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    protected void notifyDelegateClickedAd() {
        if (mDelegate != null) {
            mDelegate.onClickedAd(getAdSlotName());
        }
    }

    @Override
    protected void notifyDelegateLoadedAd() {
        if (mDelegate != null) {
            mDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    protected void notifyDelegateFailedAd() {
        if (mDelegate != null) {
            mDelegate.onFailedAd(getAdSlotName());
        }
    }

    @Override
    protected void notifyDelegateFailedMemoryThreshold(String level) {
        // The level comes from rotate as the name of a memory state, such as LOW when the system
        // reports low memory.
        if (mDelegate != null) {
            mDelegate.onFailedMemoryThreshold(level, getAdSlotName());
        }
    }
}
