/*
 * Turns a slot selection into one JSON request and posts it through a JsonApiCall with the token
 * given at construction. The request holds the slot name and type, the targeting values, and the
 * player, zid and line-item cap from the configuration. The ApiResult is then mapped to the
 * AdSlotResult that the completion block receives.
 */
package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdRemoteService;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selects a slot's line items at the ad server (ads/v1/select). The completion block runs on the
 * main thread with the slot's result: the line items in the server's order, or the error.
 */
public class MeldelixRemoteService implements AdRemoteService {
    private final AdConfiguration mConfiguration;
    private final ApiToken mToken;

    public MeldelixRemoteService(AdConfiguration configuration, ApiToken token) {
        mConfiguration = configuration;
        mToken = token;
    }

    @Override
    public void selectAds(final String adSlotName, LineItem.AdSlotType adSlotType, Map<String, AdTargetingValue> targetingParameters,
                          final CompletionBlock<AdSlotResult> completionBlock) {
        JSONObjectBuilder targeting = new JSONObjectBuilder();
        if (targetingParameters != null) {
            for (Map.Entry<String, AdTargetingValue> parameter : targetingParameters.entrySet()) {
                // Each non-null targeting value contributes its raw getValue(), not the wrapper,
                // and a null value is passed on as null.
                targeting.put(parameter.getKey(), parameter.getValue() != null ? parameter.getValue().getValue() : null);
            }
        }
        JSONObjectBuilder request = new JSONObjectBuilder();
        request.put("adSlotName", adSlotName);
        // A missing slot type is passed on as null instead of throwing.
        request.put("adSlotType", adSlotType != null ? adSlotType.getKey() : null);
        request.put("targetingParams", targeting.getJSONObject());
        request.put("playerId", mConfiguration.getPlayerId());
        request.put("zid", mConfiguration.getZid());
        request.put("maxLineItems", mConfiguration.getSelectAdsMaxLineItems());
        new JsonApiCall("ads", "select", request.getJSONObject(), mToken)
                .execute(result -> completionBlock.onComplete(toAdSlotResult(adSlotName, result)));
    }

    private static AdSlotResult toAdSlotResult(String adSlotName, ApiResult result) {
        if (!result.hasData()) {
            // Without data, the error text is the type, a colon and the message, for example type
            // NETWORK and message timeout give "NETWORK: timeout", and there is no request id.
            return new AdSlotResult(adSlotName, null, result.getErrorType() + ": " + result.getErrorMessage());
        }
        JSONObject answer = (JSONObject) result.getData();
        // Falls back to null when the answer lacks requestId, so both the success result and the
        // parse-failure result below can carry it.
        String requestId = answer.optString("requestId", null);
        try {
            return new AdSlotResult(adSlotName, requestId, LineItem.getAds(answer.optJSONArray("lineItems")));
        } catch (JSONException e) {
            return new AdSlotResult(adSlotName, requestId, e.getMessage());
        }
    }
}
