/*
 * Relays prestitial ad events to a Unity object through
 * UniZadeUnityHelper.sendNativeAdMessageInBackground. Every message is keyed by the prestitial
 * ad's hashCode and always passes null for the loaded ad details. Most events use the one-argument
 * overload, which sends "" for surface, impression id, creative type and info. Nothing is sent
 * while the ad or the Unity object name is null.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.PrestitialAdDelegate;

public class UnityPrestitialAdDelegate implements PrestitialAdDelegate, UniZadeUnityNativeInterface {
    private static final String TAG = "UnityPrestitialAdDelegate";
    private static final String EMPTY_STRING = "";

    private PrestitialAd m_prestitialAd;
    private String m_unityObjectName;

    public UnityPrestitialAdDelegate(PrestitialAd prestitialAd, String unityObjectName) {
        m_prestitialAd = prestitialAd;
        m_unityObjectName = unityObjectName;
    }

    private void logError(String message, Throwable throwable) {
        StringBuffer buffer = new StringBuffer("Failed to send Unity message ");
        buffer.append(message).append(" due to ").append(throwable.getMessage());
        Log.e(TAG, buffer.toString());
    }

    /**
     * Used for events that carry no extra data. All four optional fields go to Unity as "".
     */
    private void sendJsonMessageInBackground(String eventName) {
        sendJsonMessageInBackground(eventName, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
    }

    private void sendJsonMessageInBackground(String eventName, String surfaceName, String impressionId, String creativeType, String info) {
        if (m_prestitialAd != null && m_unityObjectName != null) {
            UniZadeUnityHelper.sendNativeAdMessageInBackground(m_unityObjectName, eventName, m_prestitialAd.hashCode(), surfaceName, impressionId, creativeType, null, info);
        }
    }

    @Override
    public float getVolumeForAd(String adUnitId) {
        return 0f;
    }

    @Override
    public void onClickedAd(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdClicked");
    }

    @Override
    public void onDismissedAd(String adUnitId, boolean hasSkipped) {
        sendJsonMessageInBackground("OnPrestitialAdDismissed");
    }

    @Override
    public void onDisplayedAd(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdDisplayed");
    }

    @Override
    public void onFailedMemoryThreshold(String adUnitId, String info) {
        // The ad unit id goes in the info slot, and the callback's info text is not forwarded.
        sendJsonMessageInBackground("OnPrestitialAdFailedMemoryThreshold", EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, adUnitId);
    }

    @Override
    public void onFailedToDisplayAd(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdFailedToDisplay");
    }

    @Override
    public void onFailedToLoadAd(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdFailedToLoad");
    }

    @Override
    public void onLoadedAd(String adUnitId) {
        // Only the load event reports a creative type. The ad is dereferenced before the send
        // method's null guard, so it must be non-null here.
        sendJsonMessageInBackground("OnPrestitialAdLoaded", EMPTY_STRING, EMPTY_STRING, m_prestitialAd.getAdCreativeType(), EMPTY_STRING);
    }

    @Override
    public void onSkippedAd(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdSkipped");
    }

    /**
     * A skipped load is sent under the same Unity event name as a skipped display, so Unity
     * receives identical messages for both.
     */
    @Override
    public void onSkippedAdLoad(String adUnitId) {
        sendJsonMessageInBackground("OnPrestitialAdSkipped");
    }
}
