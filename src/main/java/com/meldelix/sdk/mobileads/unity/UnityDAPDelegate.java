/*
 * Relays DAP icon and full-screen ad events to a Unity object. Most events go through
 * sendMessageInBackground, which sends colon-delimited text made of the DAPView's hashCode, the
 * controller's surface name and an optional extra field. The full-screen loaded event goes through
 * sendJsonMessageInBackground instead, which hands the loaded ad details to
 * UniZadeUnityHelper.sendNativeAdMessageInBackground. Both paths send nothing unless both the
 * DAPView and the Unity object name are non-null. Messages are keyed by the view's hash, not by
 * this delegate's.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.DAPController;
import com.meldelix.sdk.mobileads.DAPDelegate;
import com.meldelix.sdk.mobileads.DAPView;
import com.meldelix.sdk.mobileads.LoadedAdDetails;

public class UnityDAPDelegate extends DAPDelegate implements UniZadeUnityNativeInterface {
    private static final String TAG = "UnityDAPDelegate";
    private static final String EMPTY_STRING = "";

    private DAPView m_dapView;
    private String m_unityObjectName;

    public UnityDAPDelegate(DAPView dapView, String unityObjectName) {
        m_dapView = dapView;
        m_unityObjectName = unityObjectName;
    }

    /**
     * Falls back to "" when either the controller or its surface name is null, so the surface
     * field is always present in the message.
     */
    private String getSurfaceName(DAPController controller) {
        // The memory threshold callback has no controller
        if (controller != null && controller.getSurfaceName() != null) {
            return controller.getSurfaceName();
        } else {
            return EMPTY_STRING;
        }
    }

    private void logError(String message, Throwable throwable) {
        StringBuffer buffer = new StringBuffer("Failed to send Unity message ");
        buffer.append(message).append(" due to ").append(throwable.getMessage());
        Log.e(TAG, buffer.toString());
    }

    /**
     * Sends a null impression id and "" for creative type and info. There is no try/catch here, so
     * anything the helper throws reaches the caller.
     */
    private void sendJsonMessageInBackground(String eventName, DAPController controller, LoadedAdDetails loadedAdDetails) {
        if (m_dapView != null && m_unityObjectName != null) {
            UniZadeUnityHelper.sendNativeAdMessageInBackground(m_unityObjectName, eventName, m_dapView.hashCode(), getSurfaceName(controller), null, EMPTY_STRING, loadedAdDetails, EMPTY_STRING);
        }
    }

    /**
     * With view hash 42 and surface "menu", an extra of "1" gives "42:menu:1", and a null extra
     * gives "42:menu" with no trailing colon.
     */
    private void sendMessageInBackground(String event, DAPController controller, String extra) {
        if (m_dapView != null && m_unityObjectName != null) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(m_dapView.hashCode());
                builder.append(":").append(getSurfaceName(controller));

                if (extra != null) {
                    builder.append(":").append(extra);
                }

                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, event, builder.toString());
            } catch (Throwable throwable) {
                logError(event, throwable);
            }
        }
    }

    /**
     * Reports zero volume no matter which controller asks.
     */
    @Override
    public float getVolumeForExpandedDAPAd(DAPController controller) {
        return 0f;
    }

    @Override
    public void onClickedDAPIcon(DAPController controller) {
        sendMessageInBackground("OnDAPIconClicked", controller, null);
    }

    @Override
    public void onClickedFullScreenAd(DAPController controller) {
        sendMessageInBackground("OnFullScreenAdClicked", controller, null);
    }

    @Override
    public void onDismissedFullScreenAd(DAPController controller, boolean rewardGranted) {
        // The reward flag becomes the extra field as "1" or "0", for example "42:menu:1".
        sendMessageInBackground("OnFullScreenAdDismissed", controller, String.valueOf(rewardGranted ? 1 : 0));
    }

    @Override
    public void onDisplayedDAPIcon(DAPController controller) {
        sendMessageInBackground("OnDAPIconDisplayed", controller, null);
    }

    @Override
    public void onDisplayedFullScreenAd(DAPController controller) {
        sendMessageInBackground("OnFullScreenAdDisplayed", controller, null);
    }

    @Override
    public void onFailedDAPIcon(DAPController controller) {
        sendMessageInBackground("OnDAPIconFailedToDisplay", controller, null);
    }

    @Override
    public void onFailedMemoryThreshold(String adaptedSurfaceName, String info) {
        // With no controller, the surface field is empty and the adapted surface name becomes the
        // extra, for example "42::lobby". The info text is not forwarded.
        sendMessageInBackground("OnDAPFailedMemoryThreshold", null, adaptedSurfaceName);
    }

    @Override
    public void onFailedToDisplayFullScreenAd(DAPController controller) {
        sendMessageInBackground("OnFullScreenAdFailedToDisplay", controller, null);
    }

    @Override
    public void onFailedToLoadFullScreenAd(DAPController controller) {
        sendMessageInBackground("OnFullScreenAdFailedToLoad", controller, null);
    }

    @Override
    public void onLoadedDAPIcon(DAPController controller) {
        sendMessageInBackground("OnDapIconLoaded", controller, null);
    }

    @Override
    public void onLoadedFullScreenAd(DAPController controller) {
        // The controller is dereferenced here before any null check, so this callback requires a
        // non-null controller.
        LoadedAdDetails loadedAdDetails = controller.getBaseFullScreenAd().getLoadedAdDetails();
        sendJsonMessageInBackground("OnFullScreenAdLoaded", controller, loadedAdDetails);
    }
}
