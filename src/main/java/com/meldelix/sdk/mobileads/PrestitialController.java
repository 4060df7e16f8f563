/*
 * Throttles prestitial loads for one slot and passes each controller event on to every
 * PrestitialAdDelegate, keyed by the slot's name. precache records the uptime of the last load it
 * let through and skips any load asked for sooner than the configured interval.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.os.SystemClock;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * The prestitial ads of one slot (see FullScreenController), shown as the game starts. A load
 * asked for within the configured prestitial load interval of the last one is skipped.
 */
class PrestitialController extends FullScreenController<PrestitialAdDelegate> {
    /**
     * Uptime in milliseconds of the last load let through; 0 means none yet, so the first precache
     * always loads.
     */
    private long mLoadAskedAt;

    PrestitialController(Activity activity, String adSlotName) {
        super(activity, adSlotName, LineItem.AdSlotType.Prestitial);
    }

    @Override
    void precache() {
        long now = SystemClock.uptimeMillis();
        // With the default 300 seconds the window is 300000 ms: a load at uptime 10000 followed by
        // one at 200000 gives a gap of 190000, so the second is skipped.
        if (mLoadAskedAt > 0 && now - mLoadAskedAt < getConfiguration().getDefaultPrestitialLoadIntervalSeconds() * 1000L) {
            each(d -> d.onSkippedAdLoad(getAdSlotName()));
            return;
        }
        // Only loads that go ahead move the window, so repeated skipped calls never push the next
        // allowed load further out.
        mLoadAskedAt = now;
        super.precache();
    }

    /**
     * The first delegate's volume.
     */
    @Override
    public float getVolumeForAd() {
        return mDelegates.isEmpty() ? super.getVolumeForAd() : mDelegates.get(0).getVolumeForAd(getAdSlotName());
    }

    @Override void notifyLoaded() { each(d -> d.onLoadedAd(getAdSlotName())); }
    @Override void notifyFailedToLoad() { each(d -> d.onFailedToLoadAd(getAdSlotName())); }
    @Override void notifyDisplayed() { each(d -> d.onDisplayedAd(getAdSlotName())); }
    @Override void notifyClicked() { each(d -> d.onClickedAd(getAdSlotName())); }
    /**
     * This controller always reports the dismissal as not skipped.
     */
    @Override void notifyDismissed() { each(d -> d.onDismissedAd(getAdSlotName(), false)); }
    @Override void notifyFailedToDisplay(boolean loaded) { each(d -> d.onFailedToDisplayAd(getAdSlotName())); }

    @Override
    void notifyFailedMemoryThreshold(String memoryState, String networkType) {
        // Only the memory state reaches the delegate; the network type is dropped.
        each(d -> d.onFailedMemoryThreshold(getAdSlotName(), memoryState));
    }
}
