/*
 * Serializes a selection request into a JSON message and hands it to UniZadeUnityHelper for
 * delivery to Unity in the background. The request is identified by the hashCode of the adapter
 * set through SetHandle. SetHandle must be called before selectAds, since that hashCode is read
 * from the adapter.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.AdRemoteService;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity makes the selections of its ads: a selection request is forwarded to Unity
 * (OnAdRemoteServiceSelectAds) with the adapter's hashCode, the slot and the targeting
 * parameters, and the completion block is not called here.
 */
public class UniZadeAdRemoteServiceDelegate implements AdRemoteService, UniZadeUnityNativeInterface {
    private static final String TAG = UniZadeAdRemoteServiceDelegate.class.getSimpleName();
    /**
     * Set only through SetHandle; its hashCode is the only identifier in the message.
     */
    private CreativeAdapter mCreativeAdapter;

    public void SetHandle(CreativeAdapter creativeAdapter) {
        mCreativeAdapter = creativeAdapter;
    }

    @Override
    public void selectAds(String adSlotName, LineItem.AdSlotType adSlotType, Map<String, AdTargetingValue> targetingParameters,
                          CompletionBlock<AdSlotResult> completionBlock) {
        JSONObject json = new JSONObject();
        try {
            JSONObject targeting = new JSONObject();
            if (targetingParameters != null) {
                for (Map.Entry<String, AdTargetingValue> parameter : targetingParameters.entrySet()) {
                    // Unlike the remote service, each value is sent as String.valueOf of the
                    // wrapper itself, so a null value becomes the text null.
                    targeting.put(parameter.getKey(), String.valueOf(parameter.getValue()));
                }
            }
            json.put("hashCode", mCreativeAdapter.hashCode());
            json.put("adSlotName", adSlotName);
            json.put("adSlotType", adSlotType != null ? adSlotType.getKey() : null);
            json.put("targetingParams", targeting);
        } catch (JSONException e) {
            // A JSON failure is only logged; whatever fields were put before it are still sent.
            Log.w(TAG, "Failure creating JSON for selectAds", e);
        }
        UniZadeUnityHelper.sendMessageInBackground("OnAdRemoteServiceSelectAds", json);
    }
}
