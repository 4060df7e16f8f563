package com.meldelix.sdk.mobileads;

/**
 * Hears the events of a slot's rewarded ads; the controller tells the ad's surface, impression
 * and whether it granted its credit.
 */
public interface RewardedAdDelegate {
    void onClickedAd(RewardedController controller);

    /**
     * The ad closed; getRewardCreditGranted tells whether it granted its credit.
     */
    void onDismissedAd(RewardedController controller);

    void onDisplayedAd(RewardedController controller);

    /**
     * The loaded ad was not shown within the configuration's precache TTL, and was dropped.
     */
    void onExpiredAd(RewardedController controller);

    /**
     * Memory was low (message: the memory state) when the ad was to be shown, so it was not.
     */
    void onFailedMemoryThreshold(String message, String adSlotName, String surfaceName);

    void onFailedToDisplayAd(RewardedController controller);

    void onFailedToLoadAd(String adSlotName);

    void onLoadedAd(RewardedController controller);
}
