package com.meldelix.sdk.mobileads;

/**
 * Unity's rewarded ad of a slot (see FullScreenAd).
 */
public class RewardedAd extends FullScreenAd<RewardedAdDelegate> {
    RewardedAd(RewardedController controller) {
        super(controller);
    }
}
