/*
 * Wraps each granted credit in a JSON message and hands it to UniZadeUnityHelper for delivery in
 * the background. SetHandle must supply the adapter first, since its hashCode tags the message.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.IncentivizedCreditDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the credit an MRAID ad grants to Unity (OnIncentivizedCredit), with the adapter's hashCode
 * and the credit's JSON.
 */
public class UniZadeIncentivizedCreditDelegate implements IncentivizedCreditDelegate, UniZadeUnityNativeInterface {
    private static final String TAG = UniZadeIncentivizedCreditDelegate.class.getSimpleName();
    private CreativeAdapter mCreativeAdapter;

    public void SetHandle(CreativeAdapter creativeAdapter) {
        mCreativeAdapter = creativeAdapter;
    }

    @Override
    public void onIncentivizedCredit(IncentivizedCredit credit) {
        JSONObject json = new JSONObject();
        try {
            json.put("hashCode", mCreativeAdapter.hashCode());
            json.put("credit", credit.toJson());
        } catch (JSONException e) {
            // If building the JSON fails, the message is still sent with whatever was put before
            // the failure, for example only the hashCode.
            Log.w(TAG, "Failure creating JSON for onIncentivizedCredit", e);
        }
        UniZadeUnityHelper.sendMessageInBackground("OnIncentivizedCredit", json);
    }
}
