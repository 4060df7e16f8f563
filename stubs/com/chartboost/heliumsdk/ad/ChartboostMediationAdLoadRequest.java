/*
 * Stand-in for Chartboost Mediation's ad load request (the SDK is an ad service, not rebuilt
 * here): the placement to load and the keywords its auction is targeted with.
 */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.Keywords;

public class ChartboostMediationAdLoadRequest {
    private final String mPlacementName;
    private final Keywords mKeywords;

    public ChartboostMediationAdLoadRequest(String placementName, Keywords keywords) {
        mPlacementName = placementName;
        mKeywords = keywords;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    public Keywords getKeywords() {
        return mKeywords;
    }
}
