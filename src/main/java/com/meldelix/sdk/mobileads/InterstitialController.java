/*
 * Turns the full-screen events of one interstitial slot into InterstitialAdDelegate calls. Each
 * call carries the slot's name, and the display-time events also carry the surface name held in
 * mSurfaceName. Load events carry the slot alone.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * The interstitial ads of one slot (see FullScreenController), for Unity's InterstitialAds and
 * the DAP icons' DAPInterstitialAds of the slot.
 */
public class InterstitialController extends FullScreenController<InterstitialAdDelegate> {

    InterstitialController(Activity activity, String adSlotName) {
        super(activity, adSlotName, LineItem.AdSlotType.Interstitial);
    }

    void addDelegateInternal(InterstitialAdDelegate delegate) {
        addDelegate(delegate);
    }

    /**
     * The first delegate's volume.
     */
    @Override
    public float getVolumeForAd() {
        // With no delegate the base controller's volume is used; with several, only the one at
        // index 0 decides, e.g. delegates answering 0.5 and then 1.0 give 0.5.
        return mDelegates.isEmpty() ? super.getVolumeForAd() : mDelegates.get(0).getVolumeForAd(getAdSlotName());
    }

    @Override void notifyLoaded() { each(d -> d.onLoadedAd(getAdSlotName())); }
    @Override void notifyFailedToLoad() { each(d -> d.onFailedToLoadAd(getAdSlotName())); }
    @Override void notifyDisplayed() { each(d -> d.onDisplayedAd(getAdSlotName(), mSurfaceName)); }
    @Override void notifyClicked() { each(d -> d.onClickedAd(getAdSlotName(), mSurfaceName)); }
    /**
     * An interstitial grants no reward, so adAccepted is always passed as false.
     */
    @Override void notifyDismissed() { each(d -> d.onDismissedAd(getAdSlotName(), false, mSurfaceName)); }
    @Override void notifyFailedToDisplay(boolean loaded) { each(d -> d.onFailedToDisplayAd(getAdSlotName(), loaded, mSurfaceName)); }

    @Override
    void notifyFailedMemoryThreshold(String memoryState, String networkType) {
        // memoryState is not passed on, and the delegate takes the surface name first, then the
        // slot, then the network type.
        each(d -> d.onFailedMemoryThreshold(mSurfaceName, getAdSlotName(), networkType));
    }
}
