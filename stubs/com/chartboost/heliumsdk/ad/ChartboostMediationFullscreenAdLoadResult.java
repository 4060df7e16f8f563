/*
 * Stand-in for Chartboost Mediation's full-screen load result (the SDK is an ad service, not
 * rebuilt here): the loaded ad and the load's id, or why nothing loaded.
 */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationFullscreenAdLoadResult {
    private final ChartboostMediationFullscreenAd mAd;
    private final String mLoadId;
    private final ChartboostMediationError mError;

    public ChartboostMediationFullscreenAdLoadResult(ChartboostMediationFullscreenAd ad, String loadId, ChartboostMediationError error) {
        mAd = ad;
        mLoadId = loadId;
        mError = error;
    }

    public ChartboostMediationFullscreenAd getAd() {
        return mAd;
    }

    public String getLoadId() {
        return mLoadId;
    }

    public ChartboostMediationError getError() {
        return mError;
    }
}
