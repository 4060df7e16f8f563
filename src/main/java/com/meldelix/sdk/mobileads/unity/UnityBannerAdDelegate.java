/*
 * Reports a banner view's load, display, click and failure events to a named Unity object as JSON
 * messages, sent off the calling thread through
 * UniZadeUnityHelper.sendNativeAdMessageInBackground. The banner is identified to Unity only by
 * its view's hash code, and the surface name, impression id and creative type fields are always
 * null.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.LoadedAdDetails;

public class UnityBannerAdDelegate implements BannerAdDelegate, UniZadeUnityNativeInterface{
    private static final String TAG = "UnityBannerAdDelegate";

    private BannerView m_bannerView;
    private String m_unityObjectName;

    public UnityBannerAdDelegate(BannerView bannerView, String unityObjectName) {
        super();
        m_bannerView = bannerView;
        m_unityObjectName = unityObjectName;
    }

    private void logError(String message, Throwable e) {
        StringBuffer builder = new StringBuffer("Failed to send Unity message ");
        builder.append(message).append(" due to ").append(e.getMessage());
        Log.e(TAG, builder.toString());
    }

    private void sendJsonMessageInBackground(String message) {
        sendJsonMessageInBackground(message, null, null);
    }

    private void sendJsonMessageInBackground(String message, LoadedAdDetails loadedAdDetails, String errorMessage) {
        // Nothing is sent when either the banner view or the Unity object name is null.
        if (m_bannerView != null && m_unityObjectName != null) {
            // The view's hash code stands in for the banner in every message, so all messages from
            // one delegate carry the same id.
            int bannerViewHashCode = m_bannerView.hashCode();
            UniZadeUnityHelper.sendNativeAdMessageInBackground(m_unityObjectName,
                    message,
                    bannerViewHashCode,
                    null,
                    null,
                    null,
                    loadedAdDetails,
                    errorMessage);
        }
    }

    @Override
    public float getVolumeForExpandedBannerAd(String placement) {
       // Always reports zero volume for expanded banners.
       return 0;
    }

    @Override
    public void onClickedAd(String placement) {
        sendJsonMessageInBackground("OnBannerAdClicked");
    }

    @Override
    public void onDisplayedAd(String placement) {
        sendJsonMessageInBackground("OnBannerAdDisplayed");
    }

    @Override
    public void onFailedAd(String placement) {
        sendJsonMessageInBackground("OnBannerAdFailedToDisplay");
    }

    @Override
    public void onFailedMemoryThreshold(String level, String errorMessage) {
        // Uses the same message name as onFailedAd but carries the memory level in the info field,
        // so the two failures can be told apart.
        sendJsonMessageInBackground("OnBannerAdFailedToDisplay", null, level);
    }

    @Override
    public void onLoadedAd(String placement) {
        // Only the loaded event carries the banner's loaded ad details; the other events send them
        // as null.
        sendJsonMessageInBackground("OnBannerAdLoaded", m_bannerView.getLoadedAdDetails(), null);
    }
}
