/*
 * Stand-in for AppLovin MAX's rewarded ad (the SDK is an ad service, not rebuilt here): it loads an
 * ad for its ad unit; shown, the ad is displayed, pays its revenue, rewards the user and is closed.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final StandInAd mAd;

    private MaxRewardedAd(String adUnitId, Context context) {
        mAd = new StandInAd(adUnitId, context, StandInAd.screenSize(context), 10);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return new MaxRewardedAd(adUnitId, context);
    }

    public void setListener(MaxRewardedAdListener listener) {
        mAd.mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mAd.mRevenueListener = listener;
    }

    /**
     * Settings for the mediated networks' adapters; the stand-in mediates none, so they change
     * nothing.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        mAd.load();
    }

    /**
     * The placement and custom data are for the network's server-side reward check, which the
     * stand-in does not have.
     */
    public void showAd(String placement, String customData, Activity activity) {
        mAd.show(() -> ((MaxRewardedAdListener) mAd.mListener).onUserRewarded(mAd, new MaxReward()));
    }

    public void destroy() {
        mAd.destroy();
    }
}
