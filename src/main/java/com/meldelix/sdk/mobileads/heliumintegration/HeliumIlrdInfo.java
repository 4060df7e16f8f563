package com.meldelix.sdk.mobileads.heliumintegration;

import org.json.JSONObject;

/**
 * The impression-level revenue data (ILRD) of one Helium impression, read from the SDK's JSON.
 * A missing value is null.
 */
class HeliumIlrdInfo {
    private final JSONObject mIlrd;

    HeliumIlrdInfo(JSONObject ilrd) {
        mIlrd = ilrd;
    }

    String getLineItemId() {
        return mIlrd.optString("line_item_id", null);
    }

    String getLineItemName() {
        return mIlrd.optString("line_item_name", null);
    }

    String getCountry() {
        return mIlrd.optString("country", null);
    }

    String getNetworkName() {
        return mIlrd.optString("network_name", null);
    }

    String getPrecision() {
        return mIlrd.optString("precision", null);
    }

    Double getAdRevenue() {
        return mIlrd.has("ad_revenue") ? mIlrd.optDouble("ad_revenue") : null;
    }

    @Override
    public String toString() {
        return mIlrd.toString();
    }
}
