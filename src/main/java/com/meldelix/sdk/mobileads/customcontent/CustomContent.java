package com.meldelix.sdk.mobileads.customcontent;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * One item of a slot's custom content: a custom-content line item's CUSTOM_CONTENT, with an
 * internal id that the game names it by, the request that selected it, the URL that a click opens
 * (the line item's CLICK_URL) and the data the game shows.
 */
public class CustomContent {
    private static final String LOG_TAG = CustomContent.class.getSimpleName();
    private static final AtomicLong sNextInternalId = new AtomicLong(1);

    private final long mInternalId = sNextInternalId.getAndIncrement();
    private final LineItem mLineItem;
    private final AdContent mContent;
    private final String mUrl;

    private CustomContent(LineItem lineItem, AdContent content) {
        mLineItem = lineItem;
        mContent = content;
        AdContent clickUrl = lineItem.getAdContent(AdContent.ContentClass.CLICK_URL);
        mUrl = clickUrl != null ? clickUrl.getPayload() : null;
    }

    /**
     * The items of a slot's line items, in the server's order: each custom-content line item that
     * has a CUSTOM_CONTENT content, at most maxItems of them.
     */
    public static List<CustomContent> getCustomContent(List<LineItem> lineItems, int maxItems) {
        List<CustomContent> items = new ArrayList<>();
        for (LineItem lineItem : lineItems) {
            AdContent content = lineItem.getAdContent(AdContent.ContentClass.CUSTOM_CONTENT);
            if (items.size() < maxItems && content != null
                    && lineItem.getAdCreativeType() == LineItem.AdCreativeType.CustomContent) {
                items.add(new CustomContent(lineItem, content));
            }
        }
        return items;
    }

    public long getInternalId() {
        return mInternalId;
    }

    public String getRequestId() {
        return mLineItem.getRequestId();
    }

    /**
     * What the game gets of the item: its internal id, line item, URL, payload and offer texts.
     */
    public JSONObject toJSONObject() {
        JSONObjectBuilder json = new JSONObjectBuilder();
        json.put("internalId", mInternalId);
        json.put("lineItemId", mLineItem.getLineItemId());
        json.put("url", mUrl);
        json.put("payload", mContent.getPayload());
        json.put("offerText", mContent.getOfferText());
        json.put("offerSubText", mContent.getOfferSubText());
        return json.getJSONObject();
    }

    /**
     * The player clicked the item: the click is reported and its URL opened, and the delegate
     * learns whether it opened.
     */
    public void handleClick(Context context, AdReportService reportService, CustomContentDelegate delegate) {
        reportService.reportClick(mLineItem, mUrl);
        if (IntentHelper.launchBrowser(context, mUrl)) {
            delegate.onHandledClick(getRequestId(), mInternalId, mUrl);
        } else {
            AdLog.w(LOG_TAG, "Custom content " + mInternalId + " has no URL that opens: " + mUrl);
            delegate.onFailedHandleClick(getRequestId(), mInternalId, mUrl, "Nothing can open the URL " + mUrl);
        }
    }
}
