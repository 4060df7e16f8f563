package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One piece of a line item's creative: an image, a markup, a click URL, the DAP asset that names
 * a DAP icon's full-screen ad, or a custom content item.
 */
public class AdContent {
    public enum ContentClass {
        IMAGE,
        MARKUP,
        CLICK_URL,
        DAP_ASSET,
        CUSTOM_CONTENT
    }

    private final ContentClass mContentClass;
    private final String mVic;
    private final String mPayload;
    private final String mSubType;
    private final String mOfferText;
    private final String mOfferSubText;

    /**
     * @throws JSONException for an unknown content class
     */
    AdContent(JSONObject json) throws JSONException {
        try {
            mContentClass = ContentClass.valueOf(json.optString("contentClass"));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown content class " + json.optString("contentClass"));
        }
        mVic = json.optString("vic", null);
        mPayload = json.optString("payload", null);
        mSubType = json.optString("subType", null);
        mOfferText = json.optString("offerText", null);
        mOfferSubText = json.optString("offerSubText", null);
    }

    public ContentClass getContentClass() {
        return mContentClass;
    }

    /**
     * The ad unit of this content at its network (a mediator's ad unit or placement name).
     */
    public String getVic() {
        return mVic;
    }

    /**
     * The content itself: an image URL, a markup, a click URL, or a DAP asset's full-screen slot.
     */
    public String getPayload() {
        return mPayload;
    }

    /**
     * For a DAP asset, the slot type key of its full-screen ad (see LineItem.AdSlotType).
     */
    public String getSubType() {
        return mSubType;
    }

    public String getOfferText() {
        return mOfferText;
    }

    public String getOfferSubText() {
        return mOfferSubText;
    }
}
