/*
 * Forwards the ads SDK's session, impression, mediator and credit callbacks to a named Unity
 * object, each as a plain-text message sent off the calling thread through UniZadeUnityHelper.
 * Every callback does nothing when no object name was given. Two-part values are joined with a
 * colon, and a granted credit is also stored so the game can collect it later with
 * getPendingCredits.
 */
package com.meldelix.sdk.mobileads.unity;

import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.MeldelixImpressionData;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;

public class UnityAdsDelegate implements AdsDelegate, UniZadeUnityNativeInterface {
    private static String LOG_TAG = UnityAdsDelegate.class.getSimpleName();
    private String m_unityObjectName;
    /**
     * Sent when impression data is null: a lone colon, the same shape as a source:data message
     * with both parts empty, so Unity can split every impression message the same way.
     */
    private final String UNITY_DEFAULT_MESSAGE = ":";
    
    public UnityAdsDelegate(String unityObjectName) {
        super();
        m_unityObjectName = unityObjectName;
    }

    @Override
    public void authSessionFetchFailure(String result) {
        if(m_unityObjectName != null) {
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnAuthSessionFetchFailure", result);
        }
    }

    @Override
    public void authSessionFetchSuccessful(String sessionId) {
        if(m_unityObjectName != null) {
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnAuthSessionFetchSuccess", sessionId);
        }
    }

    @Override
    public void didTrackImpression(MeldelixImpressionData thirdPartyData) {
        if(m_unityObjectName != null) {
            String message = UNITY_DEFAULT_MESSAGE;
            if(thirdPartyData != null) {
                // For source "x" and impression data "y" the message is "x:y".
                message = thirdPartyData.getSource() + ":" + thirdPartyData.getImpressionData();
            }
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnDidTrackImpression", message);
        }
    }
    
    @Override
    public void didTrackImpressionData(MeldelixImpressionData data)
    {
        if(m_unityObjectName != null) {
            String message = UNITY_DEFAULT_MESSAGE;
            if(data != null) {
                // Unlike didTrackImpression, this sends the data's own toString() rather than a
                // source:data pair.
                message = data.toString();
            }
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnDidTrackImpressionData", message);
        }
    }

    @Override
    public void mediatorSdkInitializationFinished(String mediatorType, String status) {
        if(m_unityObjectName != null) {
            String message = mediatorType + ":" + status;
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnMediatorSdkInitializationFinished", message);
        }
    }

    @Override
    public void processCredit(IncentivizedCredit credit) {
        // A credit without an impression id is neither stored nor sent, since the id is the key it
        // would be stored under.
        if(m_unityObjectName != null && credit.getImpressionId() != null) {
            try {
                // Serialized first, so a credit that cannot become JSON is neither stored nor
                // sent, and the failure is only logged.
                String creditString = UniZadeUnityHelper.serializeUnityCredit(credit);
                // persist the credit 
                UniZadeUnityHelper.saveCredit(credit.getImpressionId(), credit);
                // The credit is stored before the message is queued, so it stays among the pending
                // credits until getPendingCredits reads and clears them.
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnCreditAvailable", creditString);
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, String.format("processCredit(): failed to send credit to Unity, impressionId=%s", credit.getImpressionId()));
            }
        }
    }

    @Override
    public void sessionStartFailure(String error, String uid) {
        if(m_unityObjectName != null) {
            String message = error + ":" + uid;
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnSessionStartFailure", message);
        }
    }

    @Override
    public void sessionStartSuccessful(String error, String uid) {
        if(m_unityObjectName != null) {
            // The error and uid are joined as error:uid, the same format as sessionStartFailure.
            String message = error + ":" + uid;
            UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnSessionStartSuccess", message);
        }
    }    
}
