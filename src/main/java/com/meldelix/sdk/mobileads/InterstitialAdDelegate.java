package com.meldelix.sdk.mobileads;

/**
 * Hears the events of a slot's interstitial ads (InterstitialController), by the slot's name and
 * the surface the ad was shown on.
 */
public interface InterstitialAdDelegate {
    float getVolumeForAd(String adSlotName);

    void onClickedAd(String adSlotName, String surfaceName);

    /**
     * adAccepted: an interstitial grants nothing, so it is false.
     */
    void onDismissedAd(String adSlotName, boolean adAccepted, String surfaceName);

    void onDisplayedAd(String adSlotName, String surfaceName);

    /**
     * Memory was low when the ad was to be shown, so it was not.
     */
    void onFailedMemoryThreshold(String surfaceName, String adSlotName, String networkType);

    /**
     * networkLoaded: the ad had loaded, and its display failed.
     */
    void onFailedToDisplayAd(String adSlotName, boolean networkLoaded, String surfaceName);

    void onFailedToLoadAd(String adSlotName);

    void onLoadedAd(String adSlotName);

    void onSkippedAd(String adSlotName);
}
