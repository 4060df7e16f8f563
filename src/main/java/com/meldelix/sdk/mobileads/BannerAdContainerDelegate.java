package com.meldelix.sdk.mobileads;

/**
 * Hears when a banner's ad container becomes visible or hidden (window, screen, the game's calls).
 */
public interface BannerAdContainerDelegate {
    void onAdContainerVisible(AdContainer adContainer);

    void onAdContainerHidden(AdContainer adContainer);
}
