/*
 * Stand-in for Chartboost Mediation's full-screen ad listener (the SDK is an ad service, not
 * rebuilt here): the events of a loaded ad.
 */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

public interface ChartboostMediationFullscreenAdListener {
    void onAdClicked(ChartboostMediationFullscreenAd ad);

    void onAdClosed(ChartboostMediationFullscreenAd ad, ChartboostMediationAdException error);

    void onAdExpired(ChartboostMediationFullscreenAd ad);

    void onAdImpressionRecorded(ChartboostMediationFullscreenAd ad);

    void onAdRewarded(ChartboostMediationFullscreenAd ad);
}
