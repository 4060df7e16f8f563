package com.meldelix.sdk.mobileads.model;

import org.json.JSONObject;

/**
 * What a rewarded line item grants: an amount of a currency, e.g. 10 "coins".
 */
public class IncentivizedReward {
    private final String mCurrency;
    private final int mAmount;

    IncentivizedReward(JSONObject json) {
        mCurrency = json.optString("currency", null);
        mAmount = json.optInt("amount");
    }

    public String getCurrency() {
        return mCurrency;
    }

    public int getAmount() {
        return mAmount;
    }
}
