/*
 * Stand-in for Chartboost Mediation's full-screen show listener (the SDK is an ad service, not
 * rebuilt here).
 */
package com.chartboost.heliumsdk.ad;

public interface ChartboostMediationFullscreenAdShowListener {
    void onAdShown(ChartboostMediationAdShowResult result);
}
