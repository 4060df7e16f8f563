package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.IncentivizedCreditDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad that the ad server selected for a slot: what kind of slot and creative it is, its ids,
 * its contents and, for a rewarded ad, its reward. Built from the line item JSON that the ad
 * server returns, and that Unity hands to the creative adapters it creates.
 */
public class LineItem {
    static final String KEY_SLOT_NAME = "slotName";
    static final String KEY_SLOT_TYPE = "slotType";
    static final String KEY_CREATIVE_TYPE = "creativeType";
    static final String KEY_SUB_TYPE = "subType";
    static final String KEY_LINE_ITEM_ID = "lineItemId";
    static final String KEY_CREATIVE_ID = "creativeId";
    static final String KEY_PROVIDER_ID = "providerId";
    static final String KEY_IMPRESSION_ID = "impressionId";
    static final String KEY_REQUEST_ID = "requestId";
    static final String KEY_AD_CONTENTS = "adContents";
    static final String KEY_TARGETING_PARAMS = "targetingParams";
    static final String KEY_REWARD = "reward";

    public enum AdSlotType {
        Banner("banner"),
        Interstitial("interstitial"),
        Rewarded("rewarded"),
        Prestitial("prestitial"),
        DAP("dap"),
        CustomContent("customContent");

        private final String mKey;

        AdSlotType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Case-insensitive; null for a null or unknown key.
         */
        public static AdSlotType getByKey(String key) {
            for (AdSlotType type : values()) {
                if (type.mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdCreativeType {
        Image("image"),
        MRAID("mraid"),
        AppLovin("applovin"),
        Helium("helium"),
        MediationDebugger("mediationDebugger"),
        CustomContent("customContent"),
        Dap("dap"),
        DapWithFullscreenAd("dapWithFullscreenAd");

        private final String mKey;

        AdCreativeType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Case-insensitive; null for a null or unknown key.
         */
        public static AdCreativeType getByKey(String key) {
            for (AdCreativeType type : values()) {
                if (type.mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final String mAdSlotName;
    private final AdSlotType mAdSlotType;
    private final AdCreativeType mAdCreativeType;
    private final AdCreativeType mSubTypeAdCreativeType;
    private final long mLineItemId;
    private final long mCreativeId;
    private final String mProviderId;
    private final String mImpressionId;
    private final String mRequestId;
    private final List<AdContent> mAdContents;
    private final Map<String, Map<String, String>> mTargetingParams;
    private final IncentivizedReward mIncentivizedReward;
    private final IncentivizedCreditDelegate mIncentivizedCredit;
    private final JSONObject mJson;

    LineItem(JSONObject json, IncentivizedCreditDelegate incentivizedCredit) throws JSONException {
        mJson = json;
        mAdSlotName = json.optString(KEY_SLOT_NAME, null);
        mAdSlotType = AdSlotType.getByKey(json.optString(KEY_SLOT_TYPE));
        mAdCreativeType = AdCreativeType.getByKey(json.optString(KEY_CREATIVE_TYPE));
        mSubTypeAdCreativeType = AdCreativeType.getByKey(json.optString(KEY_SUB_TYPE));
        mLineItemId = json.optLong(KEY_LINE_ITEM_ID);
        mCreativeId = json.optLong(KEY_CREATIVE_ID);
        mProviderId = json.optString(KEY_PROVIDER_ID, null);
        mImpressionId = json.optString(KEY_IMPRESSION_ID, null);
        mRequestId = json.optString(KEY_REQUEST_ID, null);

        List<AdContent> adContents = new ArrayList<>();
        JSONArray contents = json.optJSONArray(KEY_AD_CONTENTS);
        for (int i = 0; contents != null && i < contents.length(); i++) {
            adContents.add(new AdContent(contents.getJSONObject(i)));
        }
        mAdContents = Collections.unmodifiableList(adContents);

        mTargetingParams = new HashMap<>();
        JSONObject targeting = json.optJSONObject(KEY_TARGETING_PARAMS);
        if (targeting != null) {
            for (Iterator<String> mediators = targeting.keys(); mediators.hasNext(); ) {
                String mediator = mediators.next();
                JSONObject params = targeting.getJSONObject(mediator);
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, params.getString(key));
                }
                mTargetingParams.put(mediator, values);
            }
        }

        JSONObject reward = json.optJSONObject(KEY_REWARD);
        mIncentivizedReward = reward != null ? new IncentivizedReward(reward) : null;
        mIncentivizedCredit = incentivizedCredit;
    }

    /**
     * Parses one line item. The credit delegate, when given, is told of the credit the ad grants.
     *
     * @throws JSONException when an ad content or the targeting parameters are malformed
     */
    public static LineItem getAdForCreativeAdapter(JSONObject json, IncentivizedCreditDelegate incentivizedCredit) throws JSONException {
        return new LineItem(json, incentivizedCredit);
    }

    /**
     * The line items of an ad server answer, in the order the server ranked them.
     */
    public static List<LineItem> getAds(JSONArray lineItems) throws JSONException {
        List<LineItem> ads = new ArrayList<>();
        for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
            ads.add(new LineItem(lineItems.getJSONObject(i), null));
        }
        return ads;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public AdSlotType getAdSlotType() {
        return mAdSlotType;
    }

    public AdCreativeType getAdCreativeType() {
        return mAdCreativeType;
    }

    /**
     * The creative type of what a DAP line item shows as its icon.
     */
    public AdCreativeType getSubTypeAdCreativeType() {
        return mSubTypeAdCreativeType;
    }

    public long getLineItemId() {
        return mLineItemId;
    }

    public long getCreativeId() {
        return mCreativeId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    /**
     * The selection request that returned this line item.
     */
    public String getRequestId() {
        return mRequestId;
    }

    public List<AdContent> getAdContents() {
        return mAdContents;
    }

    /**
     * The first content of the given class, or null.
     */
    public AdContent getAdContent(AdContent.ContentClass contentClass) {
        for (AdContent adContent : mAdContents) {
            if (adContent.getContentClass() == contentClass) {
                return adContent;
            }
        }
        return null;
    }

    /**
     * The targeting key-values this line item sends to a mediator, keyed by the mediator's name
     * (MediatorType.toString()). Empty, never null, when it has none.
     */
    public Map<String, String> getTargetingParams(String mediator) {
        Map<String, String> params = mTargetingParams.get(mediator);
        return params != null ? params : Collections.<String, String>emptyMap();
    }

    /**
     * What a rewarded ad grants, or null when the line item offers no reward.
     */
    public IncentivizedReward getIncentivizedReward() {
        return mIncentivizedReward;
    }

    /**
     * The delegate that handles the credit this ad grants, or null.
     */
    public IncentivizedCreditDelegate getIncentivizedCredit() {
        return mIncentivizedCredit;
    }

    @Override
    public String toString() {
        return String.valueOf(mJson);
    }
}
