/*
 * Stand-in for Chartboost Mediation's full-screen load listener (the SDK is an ad service, not
 * rebuilt here).
 */
package com.chartboost.heliumsdk.ad;

public interface ChartboostMediationFullscreenAdLoadListener {
    void onAdLoaded(ChartboostMediationFullscreenAdLoadResult result);
}
