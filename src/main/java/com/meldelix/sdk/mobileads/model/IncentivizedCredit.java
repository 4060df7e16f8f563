package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward granted by one impression of a rewarded ad. Its string form is its JSON, which is how
 * a pending credit is saved until the game takes it.
 */
public class IncentivizedCredit {
    private static final String KEY_IMPRESSION_ID = "impressionId";
    private static final String KEY_AD_SLOT_NAME = "adSlotName";
    private static final String KEY_LINE_ITEM_ID = "lineItemId";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_SURFACE_NAME = "surfaceName";

    private final String mImpressionId;
    private final String mAdSlotName;
    private final long mLineItemId;
    private final String mCurrency;
    private final int mAmount;
    private final String mSurfaceName;

    /**
     * The credit an ad's line item grants when it is shown on the given surface.
     */
    public IncentivizedCredit(LineItem lineItem, String surfaceName) {
        IncentivizedReward reward = lineItem.getIncentivizedReward();
        mImpressionId = lineItem.getImpressionId();
        mAdSlotName = lineItem.getAdSlotName();
        mLineItemId = lineItem.getLineItemId();
        mCurrency = reward != null ? reward.getCurrency() : null;
        mAmount = reward != null ? reward.getAmount() : 0;
        mSurfaceName = surfaceName;
    }

    /**
     * Reads a credit back from its string form.
     */
    public IncentivizedCredit(String credit) throws JSONException {
        JSONObject json = new JSONObject(credit);
        mImpressionId = json.optString(KEY_IMPRESSION_ID, null);
        mAdSlotName = json.optString(KEY_AD_SLOT_NAME, null);
        mLineItemId = json.optLong(KEY_LINE_ITEM_ID);
        mCurrency = json.optString(KEY_CURRENCY, null);
        mAmount = json.optInt(KEY_AMOUNT);
        mSurfaceName = json.optString(KEY_SURFACE_NAME, null);
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_IMPRESSION_ID, mImpressionId)
                .put(KEY_AD_SLOT_NAME, mAdSlotName)
                .put(KEY_LINE_ITEM_ID, mLineItemId)
                .put(KEY_CURRENCY, mCurrency)
                .put(KEY_AMOUNT, mAmount)
                .put(KEY_SURFACE_NAME, mSurfaceName);
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
