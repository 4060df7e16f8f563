/*
 * Relays interstitial ad events to a Unity object through
 * UniZadeUnityHelper.sendNativeAdMessageInBackground. The shorter sendJsonMessageInBackground
 * overloads chain down to the five-argument one, filling any missing impression id, creative type
 * or info with "". Each message carries the interstitial ad's hashCode and the loaded ad details
 * it reports at send time. Nothing is sent while the ad or the Unity object name is null.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

public class UnityInterstitialAdDelegate implements InterstitialAdDelegate, UniZadeUnityNativeInterface {
    private static final String TAG = "UnityInterstitialAdDelegate";
    private static final String EMPTY_STRING = "";

    private InterstitialAd m_interstitialAd;
    private String m_unityObjectName;

    public UnityInterstitialAdDelegate(InterstitialAd interstitialAd, String unityObjectName) {
        m_interstitialAd = interstitialAd;
        m_unityObjectName = unityObjectName;
    }

    /**
     * Replaces a null surface name with "", so the helper never receives null for the surface.
     */
    private String formatSurfaceName(String surfaceName) {
        return surfaceName == null ? EMPTY_STRING : surfaceName;
    }
    
    private String getInterstitialObjHashCode() {
        return String.valueOf(m_interstitialAd.hashCode());
    }

    private void logError(String message, Throwable throwable) {
        StringBuffer buffer = new StringBuffer("Failed to send Unity message ");
        buffer.append(message).append(" due to ").append(throwable.getMessage());
        Log.e(TAG, buffer.toString());
    }

    private void sendJsonMessageInBackground(String eventName, String surfaceName) {
        sendJsonMessageInBackground(eventName, surfaceName, EMPTY_STRING, EMPTY_STRING);
    }

    private void sendJsonMessageInBackground(String eventName, String surfaceName, String impressionId, String creativeType) {
        sendJsonMessageInBackground(eventName, surfaceName, impressionId, creativeType, EMPTY_STRING);
    }

    /**
     * getLoadedAdDetails is read on every send, so each event reports the ad's details at the
     * moment it fires.
     */
    private void sendJsonMessageInBackground(String eventName, String surfaceName, String impressionId, String creativeType, String info) {
        if (m_interstitialAd != null && m_unityObjectName != null) {
            UniZadeUnityHelper.sendNativeAdMessageInBackground(m_unityObjectName, eventName, m_interstitialAd.hashCode(), surfaceName, impressionId, creativeType, m_interstitialAd.getLoadedAdDetails(), info);
        }
    }

    /**
     * Reports zero volume for every ad unit.
     */
    @Override
    public float getVolumeForAd(String adUnitId) {
        return 0f;
    }

    @Override
    public void onClickedAd(String adUnitId, String surfaceName) {
        sendJsonMessageInBackground("OnInterstitialAdClicked", formatSurfaceName(surfaceName));
    }

    /**
     * The hasSkipped flag is dropped; a skip reaches Unity only as the separate
     * OnInterstitialAdSkipped event.
     */
    @Override
    public void onDismissedAd(String adUnitId, boolean hasSkipped, String surfaceName) {
        sendJsonMessageInBackground("OnInterstitialAdDismissed", formatSurfaceName(surfaceName));
    }

    @Override
    public void onDisplayedAd(String adUnitId, String surfaceName) {
        sendJsonMessageInBackground("OnInterstitialAdDisplayed", formatSurfaceName(surfaceName));
    }

    @Override
    public void onFailedMemoryThreshold(String adUnitId, String info, String surfaceName) {
        // The ad unit id is sent in the info slot, and the callback's own info text is not
        // forwarded.
        sendJsonMessageInBackground("OnInterstitialAdFailedMemoryThreshold", formatSurfaceName(surfaceName), EMPTY_STRING, EMPTY_STRING, adUnitId);
    }

    @Override
    public void onFailedToDisplayAd(String adUnitId, boolean hasSkip, String surfaceName) {
        sendJsonMessageInBackground("OnInterstitialAdFailedToDisplay", formatSurfaceName(surfaceName));
    }

    @Override
    public void onFailedToLoadAd(String adUnitId) {
        // Load callbacks have no surface name, so "" is sent in its place.
        sendJsonMessageInBackground("OnInterstitialAdFailedToLoad", EMPTY_STRING);
    }

    @Override
    public void onLoadedAd(String adUnitId) {
        // The ad is dereferenced for its creative type before the null guard in the send method,
        // so it must be non-null here.
        sendJsonMessageInBackground("OnInterstitialAdLoaded", EMPTY_STRING, EMPTY_STRING, m_interstitialAd.getAdCreativeType());
    }

    @Override
    public void onSkippedAd(String adUnitId) {
        sendJsonMessageInBackground("OnInterstitialAdSkipped", EMPTY_STRING);
    }
}
