package com.meldelix.sdk.mobileads.model;

import java.util.Collections;
import java.util.List;

/**
 * What a selection returns for one slot: its line items in ranked order, the first of them as the
 * ad to show, the request that selected them, or the error when the selection failed.
 */
public class AdSlotResult {
    public final String adSlotName;
    public final String requestId;
    public final List<LineItem> ads;
    public LineItem ad;
    public final String errorMessage;

    public AdSlotResult(String adSlotName, String requestId, List<LineItem> ads) {
        this.adSlotName = adSlotName;
        this.requestId = requestId;
        this.ads = ads;
        this.ad = ads.isEmpty() ? null : ads.get(0);
        this.errorMessage = null;
    }

    public AdSlotResult(String adSlotName, String requestId, String errorMessage) {
        this.adSlotName = adSlotName;
        this.requestId = requestId;
        this.ads = Collections.emptyList();
        this.ad = null;
        this.errorMessage = errorMessage;
    }
}
