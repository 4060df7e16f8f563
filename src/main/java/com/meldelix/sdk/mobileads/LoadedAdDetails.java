/*
 * Captures what is known about a loaded ad, taken from its line item and the adapter that loaded
 * it. The values are copied once in the constructor and exposed two ways: getters with capitalised
 * Jackson property names, and toJSONObject, whose keys are camel case (SlotName against slotName).
 * toString gives the JSON text of the latter.
 */
package com.meldelix.sdk.mobileads;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONObject;

public class LoadedAdDetails {
    private static final String DEFAULT_CURRENCY_TYPE = "USD";
    private static final String KEY_AD_GROUP_ID = "adGroupId";
    private static final String KEY_AD_UNIT_ID = "adUnitId";
    private static final String KEY_CREATIVE_ID = "creativeId";
    private static final String KEY_CREATIVE_TYPE = "creativeType";
    public static final String KEY_CURRENCY_TYPE = "currencyType";
    private static final String KEY_LINE_ITEM_ID = "lineItemId";
    private static final String KEY_NETWORK = "network";
    private static final String KEY_PROVIDER_ID = "providerId";
    public static final String KEY_REVENUE = "revenue";
    private static final String KEY_SLOT_NAME = "slotName";
    private static final String KEY_SLOT_TYPE = "slotType";
    public static final String LOG_TAG = "LoadedAdDetails";
    private String mAdGroupId;
    private String mAdUnitId;
    private long mCreativeId;
    private String mCreativeType;
    private String mCurrencyType;
    private long mLineItemId;
    private String mNetwork;
    private String mProviderId;
    private double mRevenue;
    private String mSlotName;
    private LineItem.AdSlotType mSlotType;

    public LoadedAdDetails(LineItem lineItem, CreativeAdapter adapter) {
        // Both arguments are needed. If either is null, every field keeps its default: null
        // strings and slot type, zero ids and zero revenue.
        if (lineItem != null && adapter != null) {
            this.mSlotName = lineItem.getAdSlotName();
            this.mSlotType = lineItem.getAdSlotType();
            LineItem.AdCreativeType type = lineItem.getAdCreativeType();
            if (type != null) {
                // A null creative type leaves the field null instead of calling getKey on it.
                this.mCreativeType = type.getKey();
            }
            this.mLineItemId = lineItem.getLineItemId();
            this.mCreativeId = lineItem.getCreativeId();
            this.mProviderId = lineItem.getProviderId();
            this.mNetwork = adapter.getNetworkName();
            this.mAdGroupId = adapter.getAdGroupId();
            // The ad unit id comes from the adapter's ad content and is null when there is none.
            this.mAdUnitId = adapter.getAdContent() != null ? adapter.getAdContent().getVic() : null;
            this.mRevenue = adapter.getPublisherRevenue();
            // The currency is fixed, so the adapter's revenue is always labelled USD.
            this.mCurrencyType = DEFAULT_CURRENCY_TYPE;
        }
    }

    /**
     * Leaves all fields at their defaults, as the other constructor does when an argument is null.
     */
    public LoadedAdDetails() {
    }

    @JsonProperty("AdGroupId")
    public String getAdGroupId() {
        return this.mAdGroupId;
    }

    @JsonProperty("AdUnitId")
    public String getAdUnitId() {
        return this.mAdUnitId;
    }

    @JsonProperty("CreativeId")
    public long getCreativeId() {
        return this.mCreativeId;
    }

    @JsonProperty("CreativeType")
    public String getCreativeType() {
        return this.mCreativeType;
    }

    @JsonProperty("CurrencyType")
    public String getCurrencyType() {
        return this.mCurrencyType;
    }

    @JsonProperty("LineItemId")
    public long getLineItemId() {
        return this.mLineItemId;
    }

    @JsonProperty("Network")
    public String getNetwork() {
        return this.mNetwork;
    }

    @JsonProperty("ProviderId")
    public String getProviderId() {
        return this.mProviderId;
    }

    @JsonProperty("Revenue")
    public double getRevenue() {
        return this.mRevenue;
    }

    @JsonProperty("SlotName")
    public String getSlotName() {
        return this.mSlotName;
    }

    @JsonProperty("SlotType")
    public LineItem.AdSlotType getSlotType() {
        return this.mSlotType;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null strings are left out
            // rather than written as null. The slot type is checked because toString needs an
            // instance.
            jsonObj.put(KEY_SLOT_NAME, this.mSlotName);
            if (this.mSlotType != null) {
                jsonObj.put(KEY_SLOT_TYPE, this.mSlotType.toString());
            }
            jsonObj.put(KEY_CREATIVE_TYPE, this.mCreativeType);
            jsonObj.put(KEY_CREATIVE_ID, this.mCreativeId);
            jsonObj.put(KEY_LINE_ITEM_ID, this.mLineItemId);
            jsonObj.put(KEY_PROVIDER_ID, this.mProviderId);
            jsonObj.put(KEY_NETWORK, this.mNetwork);
            jsonObj.put(KEY_AD_GROUP_ID, this.mAdGroupId);
            jsonObj.put(KEY_AD_UNIT_ID, this.mAdUnitId);
            // put(double) throws for NaN or infinity. The catch then returns the object built so
            // far: a NaN revenue yields every key up to adUnitId but no revenue or currency.
            jsonObj.put(KEY_REVENUE, this.mRevenue);
            jsonObj.put(KEY_CURRENCY_TYPE, this.mCurrencyType);
            return jsonObj;
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error creating JSON from AdDetails: " + ex.getLocalizedMessage());
            return jsonObj;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(toJSONObject());
    }
}
