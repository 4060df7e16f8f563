package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

/**
 * Selects the line items of a slot. The completion block gets the slot's result, which holds the
 * error when the selection failed.
 */
public interface AdRemoteService {
    void selectAds(String adSlotName, LineItem.AdSlotType adSlotType, Map<String, AdTargetingValue> targetingParameters,
                   CompletionBlock<AdSlotResult> completionBlock);
}
