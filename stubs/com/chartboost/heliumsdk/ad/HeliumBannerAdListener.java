/*
 * Stand-in for Chartboost Mediation's banner listener (the SDK is an ad service, not rebuilt
 * here): the events of a banner. The stand-in caches with the five-argument onAdCached, which
 * gives the loaded size too.
 */
package com.chartboost.heliumsdk.ad;

import android.util.Size;
import android.view.View;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import java.util.Map;

public interface HeliumBannerAdListener {
    void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error);

    void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error,
                    Size size);

    void onAdClicked(String placementName);

    void onAdImpressionRecorded(String placementName);

    void onAdViewAdded(String placementName, View adView);
}
