/*
 * Stand-in for Chartboost Mediation's impression data (the SDK is an ad service, not rebuilt
 * here): the placement of an impression and its revenue data (ILRD) as JSON.
 */
package com.chartboost.heliumsdk;

import org.json.JSONObject;

public class HeliumImpressionData {
    private final String mPlacementId;
    private final JSONObject mIlrdInfo;

    HeliumImpressionData(String placementId, JSONObject ilrdInfo) {
        mPlacementId = placementId;
        mIlrdInfo = ilrdInfo;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public JSONObject getIlrdInfo() {
        return mIlrdInfo;
    }
}
