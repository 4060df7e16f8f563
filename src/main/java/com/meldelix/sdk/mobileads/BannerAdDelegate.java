package com.meldelix.sdk.mobileads;

/**
 * Receives the events of a banner; placement is the banner's ad slot name.
 */
public interface BannerAdDelegate {
    float getVolumeForExpandedBannerAd(String placement);

    void onClickedAd(String placement);

    void onDisplayedAd(String placement);

    /**
     * Nothing could be loaded for the slot.
     */
    void onFailedAd(String placement);

    /**
     * Memory was too low to load an ad.
     */
    void onFailedMemoryThreshold(String level, String errorMessage);

    void onLoadedAd(String placement);
}
