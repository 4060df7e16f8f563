package com.meldelix.sdk.mobileads;

/**
 * What a DAP icon's controller hears of its full-screen ad (DAPInterstitialAd, DAPRewardedAd).
 */
public interface DAPFullScreenAdDelegate {
    void onFailedMemoryThresholdFullScreenAd(String surfaceName, String adSlotName);

    void onLoadedFullScreenAd();

    void onDisplayedFullScreenAd();

    void onFailedToLoadFullScreenAd();

    void onFailedToDisplayFullScreenAd();

    void onDismissedFullScreenAd(boolean rewarded);

    void onClickedFullScreenAd();

    float getVolumeForExpandedDAPAd();

    /**
     * The full-screen ad was consumed or dropped without this icon hearing its end (see
     * BaseDAPFullScreenAd.destroyFullScreenAd).
     */
    void onDestroyFullScreenAd();
}
