/*
 * Relays rewarded ad events to a Unity object in two formats. The loaded event goes through
 * UniZadeUnityHelper.sendNativeAdMessageInBackground with the ad's loaded details. The other
 * events build colon-delimited text that starts with the rewarded ad's hashCode. Surface name and
 * impression id come from the RewardedController, and the impression id is derived from its ad
 * result and request id. The memory-threshold and failed-load callbacks have no controller, so
 * they build their text from the ad unit id or the hash alone. Every send requires a non-null ad
 * and Unity object name.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.RewardedAdDelegate;
import com.meldelix.sdk.mobileads.RewardedController;

public class UnityRewardedAdDelegate implements RewardedAdDelegate, UniZadeUnityNativeInterface {
    private static final String TAG = "UnityRewardedAdDelegate";
    private static final String EMPTY_STRING = "";

    private RewardedAd m_rewardedAd;
    private String m_unityObjectName;

    public UnityRewardedAdDelegate(RewardedAd rewardedAd, String unityObjectName) {
        m_rewardedAd = rewardedAd;
        m_unityObjectName = unityObjectName;
    }

    private String formatSurfaceName(String surfaceName) {
        return surfaceName == null ? EMPTY_STRING : surfaceName;
    }

    /**
     * Returns "" for a null controller; otherwise asks the controller to derive the id from its
     * own ad result and request id.
     */
    private String getImpressionId(RewardedController rewardedController) {
        if (rewardedController == null) {
            return EMPTY_STRING;
        } else {
            return rewardedController.getImpressionId(rewardedController.getAdResult(), rewardedController.getRequestId());
        }
    }

    /**
     * When an impression id is given, it is appended after the cause, for example
     * "...OnRewardedAdClicked due to timeout with impressionId imp1".
     */
    private void logError(String message, String impressionId, Throwable throwable) {
        StringBuffer buffer = new StringBuffer("Failed to send Unity message ");
        buffer.append(message).append(" due to ").append(throwable.getMessage());

        if (impressionId != null) {
            buffer.append(" with impressionId ").append(impressionId);
        }

        Log.e(TAG, buffer.toString());
    }

    /**
     * The controller's surface name is read directly, so this path requires a non-null controller
     * even though getImpressionId tolerates null.
     */
    private void sendJsonMessageInBackground(RewardedController rewardedController, String eventName) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            String surfaceName = formatSurfaceName(rewardedController.getSurfaceName());
            String impressionId = getImpressionId(rewardedController);

            UniZadeUnityHelper.sendNativeAdMessageInBackground(m_unityObjectName, eventName, m_rewardedAd.hashCode(), surfaceName, impressionId, EMPTY_STRING, m_rewardedAd.getLoadedAdDetails(), EMPTY_STRING);
        }
    }

    private void sendMessageInBackground(RewardedController rewardedController, String event) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            // The impression id is computed before the try so the catch block can log it. Anything
            // thrown while deriving it is not caught here.
            String impressionId = getImpressionId(rewardedController);

            try {
                String surfaceName = rewardedController.getSurfaceName();
                StringBuilder stringBuilder = new StringBuilder();
                // With ad hash 42, surface "menu" and impression "imp1", the text is
                // "42:menu:imp1".
                stringBuilder.append(m_rewardedAd.hashCode()).append(":").append(formatSurfaceName(surfaceName)).append(":").append(impressionId);
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, event, stringBuilder.toString());
            } catch (Throwable throwable) {
                logError(event, impressionId, throwable);
            }
        }
    }

    @Override
    public void onClickedAd(RewardedController rewardedController) {
        sendMessageInBackground(rewardedController, "OnRewardedAdClicked");
    }

    @Override
    public void onDismissedAd(RewardedController rewardedController) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            String impressionId = getImpressionId(rewardedController);

            try {
                String surfaceName = rewardedController.getSurfaceName();
                // The reward flag sits between the hash and the surface, for example
                // "42:1:menu:imp1" when credit was granted.
                int rewarded = rewardedController.getRewardCreditGranted() ? 1 : 0;

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(m_rewardedAd.hashCode()).append(":").append(rewarded).append(":").append(formatSurfaceName(surfaceName)).append(":").append(impressionId);
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdDismissed", stringBuilder.toString());
            } catch (Throwable throwable) {
                logError("OnRewardedAdDismissed", impressionId, throwable);
            }
        }
    }

    @Override
    public void onDisplayedAd(RewardedController rewardedController) {
        sendMessageInBackground(rewardedController, "OnRewardedAdDisplayed");
    }

    @Override
    public void onExpiredAd(RewardedController rewardedController) {
        sendMessageInBackground(rewardedController, "OnRewardedAdExpired");
    }

    @Override
    public void onFailedMemoryThreshold(String adUnitId, String info, String surfaceName) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // The ad unit id comes before the surface, for example "42:unitA:menu", and the
                // info text is not forwarded.
                stringBuilder.append(m_rewardedAd.hashCode()).append(":").append(adUnitId).append(":").append(formatSurfaceName(surfaceName));
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdFailedMemoryThreshold", stringBuilder.toString());
            } catch (Throwable throwable) {
                // No impression id exists for this event, so null skips that suffix in the log
                // line.
                logError("OnRewardedAdFailedMemoryThreshold", null, throwable);
            }
        }
    }

    @Override
    public void onFailedToDisplayAd(RewardedController rewardedController) {
        sendMessageInBackground(rewardedController, "OnRewardedAdFailedToDisplay");
    }

    @Override
    public void onFailedToLoadAd(String adUnitId) {
        if (m_rewardedAd != null && m_unityObjectName != null) {
            try {
                // A failed load sends only the ad's hash, for example "42".
                UniZadeUnityHelper.sendMessageInBackground(m_unityObjectName, "OnRewardedAdFailedToLoad", String.valueOf(m_rewardedAd.hashCode()));
            } catch (Throwable throwable) {
                logError("OnRewardedAdFailedToLoad", null, throwable);
            }
        }
    }

    @Override
    public void onLoadedAd(RewardedController rewardedController) {
        // Only the loaded event uses the native-ad format, which includes the ad's loaded details.
        sendJsonMessageInBackground(rewardedController, "OnRewardedAdLoaded");
    }
}
