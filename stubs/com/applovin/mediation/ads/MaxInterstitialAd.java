/*
 * Stand-in for AppLovin MAX's interstitial ad (the SDK is an ad service, not rebuilt here): it
 * loads an ad for its ad unit; shown, the ad is displayed, pays its revenue and is closed.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final StandInAd mAd;

    public MaxInterstitialAd(String adUnitId, Context context) {
        mAd = new StandInAd(adUnitId, context, StandInAd.screenSize(context), 5);
    }

    public void setListener(MaxAdListener listener) {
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

    public void showAd(Activity activity) {
        mAd.show(null);
    }

    public void destroy() {
        mAd.destroy();
    }
}
