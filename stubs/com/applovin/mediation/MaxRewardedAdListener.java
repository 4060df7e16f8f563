/*
 * Stand-in for AppLovin MAX's rewarded-ad listener (the SDK is an ad service, not rebuilt here).
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
