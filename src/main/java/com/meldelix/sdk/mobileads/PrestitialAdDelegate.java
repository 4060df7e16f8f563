package com.meldelix.sdk.mobileads;

/**
 * Hears the events of a slot's prestitial ads (shown as the game starts), by the slot's name.
 */
public interface PrestitialAdDelegate {
    float getVolumeForAd(String adSlotName);

    void onClickedAd(String adSlotName);

    void onDismissedAd(String adSlotName, boolean hasSkipped);

    void onDisplayedAd(String adSlotName);

    /**
     * Memory was low (info: the memory state) when the ad was to be shown, so it was not.
     */
    void onFailedMemoryThreshold(String adSlotName, String info);

    void onFailedToDisplayAd(String adSlotName);

    void onFailedToLoadAd(String adSlotName);

    void onLoadedAd(String adSlotName);

    void onSkippedAd(String adSlotName);

    /**
     * A load asked for within the configured prestitial load interval of the last was skipped.
     */
    void onSkippedAdLoad(String adSlotName);
}
