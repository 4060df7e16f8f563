/*
 * Part of the stand-in for AppLovin MAX's ads (the SDK is an ad service, not rebuilt here): the ad
 * of one ad unit as MaxAdView, MaxInterstitialAd and MaxRewardedAd load and show it. Each answer
 * comes on the main thread. A load fails when the SDK is not initialized or the ad unit is empty,
 * else it loads; a shown ad is displayed and pays its revenue (the format's eCPM per thousand).
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

class StandInAd implements MaxAd {
    private final String mAdUnitId;
    private final Context mContext;
    private final AppLovinSdkUtils.Size mSize;
    private final double mRevenue;
    MaxAdListener mListener;
    MaxAdRevenueListener mRevenueListener;
    private boolean mLoaded;

    StandInAd(String adUnitId, Context context, AppLovinSdkUtils.Size size, double ecpm) {
        mAdUnitId = adUnitId;
        mContext = context;
        mSize = size;
        mRevenue = ecpm / 1000;
    }

    /**
     * The screen's size, the size of a full-screen ad.
     */
    static AppLovinSdkUtils.Size screenSize(Context context) {
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        return new AppLovinSdkUtils.Size(configuration.screenWidthDp, configuration.screenHeightDp);
    }

    void load() {
        post(() -> {
            if (!AppLovinSdk.getInstance(mContext).isInitialized()) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError("The AppLovin SDK is not initialized"));
            } else if (TextUtils.isEmpty(mAdUnitId)) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError("No ad unit id"));
            } else {
                mLoaded = true;
                mListener.onAdLoaded(this);
            }
        });
    }

    boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Displays a loaded ad and pays its revenue. Without a loaded ad a full-screen show fails.
     */
    void display(boolean fullScreen) {
        if (mLoaded) {
            mListener.onAdDisplayed(this);
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(this);
            }
        } else if (fullScreen) {
            mListener.onAdDisplayFailed(this, new MaxError("No ad is loaded"));
        }
    }

    /**
     * A full-screen ad: displayed, then what the format adds (the reward), then closed; it shows
     * once per load.
     */
    void show(Runnable beforeHidden) {
        post(() -> {
            boolean loaded = mLoaded;
            display(true);
            if (loaded) {
                if (beforeHidden != null) {
                    beforeHidden.run();
                }
                mLoaded = false;
                mListener.onAdHidden(this);
            }
        });
    }

    /**
     * Runs on the main thread unless the ad was destroyed (its listener taken away) first.
     */
    void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                answer.run();
            }
        });
    }

    void destroy() {
        mListener = null;
        mRevenueListener = null;
        mLoaded = false;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return mAdUnitId;
    }

    @Override
    public double getRevenue() {
        return mRevenue;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public AppLovinSdkUtils.Size getSize() {
        return mSize;
    }
}
