/*
 * Stand-in for Chartboost Mediation's full-screen ad (the SDK is an ad service, not rebuilt here):
 * an interstitial or rewarded placement's loaded ad, with its winning bid. Shown once, it is
 * shown, records an impression (whose revenue data goes to the ILRD subscribers), rewards the
 * user when the placement is a rewarded one, and closes; an ad shown before or invalidated
 * before its show is not shown.
 */
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.Map;

public class ChartboostMediationFullscreenAd {
    private final String mPlacementName;
    private final boolean mRewarded;
    private final Map<String, String> mWinningBidInfo;
    private final ChartboostMediationFullscreenAdListener mListener;
    private boolean mUsed;

    public ChartboostMediationFullscreenAd(String placementName, boolean rewarded, Map<String, String> winningBidInfo,
                                           ChartboostMediationFullscreenAdListener listener) {
        mPlacementName = placementName;
        mRewarded = rewarded;
        mWinningBidInfo = winningBidInfo;
        mListener = listener;
    }

    public Map<String, String> getWinningBidInfo() {
        return mWinningBidInfo;
    }

    /**
     * The custom data is for the network's server-side reward check, which the stand-in does not
     * have.
     */
    public void setCustomData(String customData) {
    }

    /**
     * The ad can no longer be shown; a show under way goes on to its close.
     */
    public void invalidate() {
        mUsed = true;
    }

    public void showFullscreenAdFromJava(Context context, ChartboostMediationFullscreenAdShowListener listener) {
        boolean showable = !mUsed;
        mUsed = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!showable) {
                listener.onAdShown(new ChartboostMediationAdShowResult(
                        new ChartboostMediationError(ChartboostMediationError.SHOW_FAILURE, "The ad was shown or invalidated")));
                return;
            }
            listener.onAdShown(new ChartboostMediationAdShowResult(null));
            mListener.onAdImpressionRecorded(this);
            HeliumSdk.impression(mPlacementName, mWinningBidInfo);
            if (mRewarded) {
                mListener.onAdRewarded(this);
            }
            mListener.onAdClosed(this, null);
        });
    }
}
