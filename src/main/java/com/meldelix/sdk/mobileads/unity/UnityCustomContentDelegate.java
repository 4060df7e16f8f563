/*
 * Forwards custom-content callbacks to a Unity object as pipe-delimited text messages. Each
 * callback builds a string that starts with this delegate's hashCode and the request id, adds
 * event-specific fields, and passes it to UniZadeUnityHelper.sendMessageInBackground under a fixed
 * Unity method name. Nothing is sent while the Unity object name is null. Any Throwable raised
 * while building or sending is caught and logged, so it never reaches the SDK that invoked the
 * callback.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;

import java.util.List;

public class UnityCustomContentDelegate implements CustomContentDelegate, UniZadeUnityNativeInterface {
    private static final String TAG = "UnityCustomContentDelegate";

    /**
     * Receives every message from this delegate; if it is null, every callback returns without
     * sending.
     */
    private String m_unityObjectName;

    public UnityCustomContentDelegate(String unityObjectName) {
        m_unityObjectName = unityObjectName;
    }

    /**
     * Combines the Unity method name with the throwable's message; a throwable without a message
     * produces the text "null".
     */
    private void logError(String message, Throwable throwable) {
        StringBuffer buffer = new StringBuffer("Failed to send Unity message ");
        buffer.append(message).append(" due to ").append(throwable.getMessage());
        Log.e(TAG, buffer.toString());
    }

    @Override
    public void onFailedHandleClick(String requestId, long customContentInternalId, String url, String errorMessage) {
        if (m_unityObjectName != null) {
            try {
                // The first field is the delegate's own hash, not an ad's: a failed click gives
                // text such as "12345|req1|7|someUrl|timeout".
                int hashCode = hashCode();
                StringBuilder builder = new StringBuilder();
                // Fields are appended as they arrive, so a null url or error message appears as
                // the literal text "null".
                builder.append(hashCode).append("|").append(requestId).append("|").append(customContentInternalId).append("|").append(url).append("|").append(errorMessage);
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnFailedHandleClick", builder.toString());
            } catch (Throwable throwable) {
                logError("OnFailedHandleClick", throwable);
            }
        }
    }

    @Override
    public void onFailedLoadCustomContent(String requestId, String errorMessage) {
        if (m_unityObjectName != null) {
            try {
                int hashCode = hashCode();
                StringBuilder builder = new StringBuilder();
                // A failed load carries only three fields, for example "12345|req1|timeout", with
                // no content id or url.
                builder.append(hashCode).append("|").append(requestId).append("|").append(errorMessage);
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnCustomContentFailedToLoad", builder.toString());
            } catch (Throwable throwable) {
                logError("OnCustomContentFailedToLoad", throwable);
            }
        }
    }

    @Override
    public void onHandledClick(String requestId, long customContentInternalId, String url) {
        if (m_unityObjectName != null) {
            try {
                int hashCode = hashCode();
                StringBuilder builder = new StringBuilder();
                // Same layout as a failed click minus the trailing error field, for example
                // "12345|req1|7|someUrl".
                builder.append(hashCode).append("|").append(requestId).append("|").append(customContentInternalId).append("|").append(url);
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnHandledClick", builder.toString());
            } catch (Throwable throwable) {
                logError("OnHandledClick", throwable);
            }
        }
    }

    @Override
    public void onLoadedCustomContent(List<CustomContent> customContent, String requestId) {
        if (m_unityObjectName != null) {
            try {
                int hashCode = hashCode();

                StringBuilder builder = new StringBuilder();
                // The helper takes the content list and returns text that becomes everything after
                // the second '|'.
                builder.append(hashCode).append("|").append(requestId).append("|").append(UniZadeUnityHelper.addToCustomContentHashMapAndReturnMessage(customContent));

                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnCustomContentLoaded", builder.toString());
            } catch (Throwable throwable) {
                logError("OnCustomContentLoaded", throwable);
            }
        }
    }
}
