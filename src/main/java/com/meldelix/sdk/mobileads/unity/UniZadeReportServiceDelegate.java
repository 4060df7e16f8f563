/*
 * Forwards a small set of ad reporting events to Unity as JSON messages: a generic typed report,
 * clicks, consent, video quartiles and stops. Each forwarded message goes through
 * UniZadeUnityHelper.sendMessageInBackground under its own message name, and carries the hashCode
 * of the creative adapter installed by SetHandle. That adapter is the only state shared between
 * the methods. SetHandle must therefore run before any forwarding method, because each one
 * dereferences the adapter without a null check. Every other reporting, lifecycle and setup
 * callback has an empty body, so those events are dropped.
 */
package com.meldelix.sdk.mobileads.unity;

import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AdReportService for one creative adapter on the Unity side. The five methods with
 * bodies build a fresh or caller-supplied JSONObject and hand it off; the rest satisfy the
 * interface only.
 */
public class UniZadeReportServiceDelegate implements AdReportService, UniZadeUnityNativeInterface {

    /**
     * Log tag used solely for the warnings written when building a JSON payload fails.
     */
    private static final String TAG = UniZadeReportServiceDelegate.class.getSimpleName();
    /**
     * Null until SetHandle is called; only its hashCode is ever read, and it is sent under the
     * "hashCode" key in every forwarded message.
     */
    private CreativeAdapter mCreativeAdapter;

    /**
     * Replaces any earlier adapter, so messages sent afterwards carry the new adapter's hashCode;
     * a null argument is stored as is and would make the next forwarding call throw.
     */
    public void SetHandle(CreativeAdapter creativeAdapter) {
        this.mCreativeAdapter = creativeAdapter;
    }

    /**
     * Lifecycle callbacks (destroy, pause, resume, start) do nothing here; forwarding depends only
     * on SetHandle having been called.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    /**
     * This overload with a timestamp and executor flag is empty; only the three-argument overload
     * below forwards a generic report.
     */
    @Override
    public void report(LineItem lineItem, String type, Long eventTimestamp, JSONObject optJsonObject, boolean useExecutor) {
    }

    @Override
    public void report(LineItem lineItem, String type, JSONObject optJsonObject) {
        // A null type drops the event before the adapter is touched, so no message is sent and a
        // missing adapter causes no exception in that case.
        if (type == null) {
            return;
        }
        // A non-null payload from the caller is mutated in place: "hashCode" and "eventType" are
        // added, overwriting any existing keys with those names.
        if (optJsonObject == null) {
            optJsonObject = new JSONObject();
        }

        // If put fails, the warning is logged and the message is still sent, possibly without the
        // keys that were not yet added.
        try {
            optJsonObject.put("hashCode", mCreativeAdapter.hashCode());
            optJsonObject.put("eventType", type);
        } catch (JSONException jsonException) {
            Log.w(TAG, "Failure creating JSON for report", jsonException);
        }

        // Sent whatever the outcome of the try block, e.g. type "start" with no payload yields
        // {"hashCode":<adapter hash>,"eventType":"start"}.
        UniZadeUnityHelper.sendMessageInBackground("OnReportServiceReport", optJsonObject);
    }

    /**
     * Empty like the other four-argument overload; callers using the executor flag produce no
     * Unity message.
     */
    @Override
    public void report(LineItem lineItem, String type, JSONObject optJsonObject, boolean useExecutor) {
    }

    /**
     * From here on, each callback without a body discards its event entirely, including its
     * LineItem and timing data.
     */
    @Override
    public void reportActivityCancelDialog(LineItem lineItem, long elapsedSeconds, boolean isBrowser) {
    }

    @Override
    public void reportActivityClientComplete(LineItem lineItem) {
    }

    @Override
    public void reportActivityRewardValidationFailed(String type, String lineItemId) {
    }

    @Override
    public void reportActivityRewardValidationStarted(String type, String lineItemId) {
    }

    @Override
    public void reportActivityRewardValidationSuccess(String type, String lineItemId) {
    }

    @Override
    public void reportActivityStarted(LineItem lineItem) {
    }

    @Override
    public void reportActivityStopTime(LineItem lineItem, long elapsedSeconds) {
    }

    @Override
    public void reportAqInitialized(long elapsedTime, boolean success, AdQualityInitErrorCode errorCode) {
    }

    /**
     * The many positional values and timings passed to this and similar attempt, load and failure
     * callbacks are never read.
     */
    @Override
    public void reportAttemptAd(String value, LineItem.AdSlotType adSlotType, String value2, String value3, String value4, String value5, long time, int count, String value6, String value7) {
    }

    @Override
    public void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, long time2, long time3) {
    }

    @Override
    public void reportBannerCollapseDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) {
    }

    @Override
    public void reportBannerExpandDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) {
    }

    /**
     * The LineItem is ignored; only the adapter hash and the URL are forwarded.
     */
    @Override
    public void reportClick(LineItem lineItem, String url) {
        // build up a JSONObject to represent the data we want to pass along to Unity
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hashCode", mCreativeAdapter.hashCode());
            // With Android's JSONObject, putting a null URL removes the key, so a null url yields
            // a message with only "hashCode".
            jsonObject.put("redirectUrl", url);
        } catch (JSONException jsonException) {
            Log.w(TAG, "Failure creating JSON for reportClick", jsonException);
        }

        UniZadeUnityHelper.sendMessageInBackground("OnReportServiceReportClick", jsonObject);

    }

    /**
     * Click details such as network request id are not forwarded, unlike the click itself.
     */
    @Override
    public void reportClickDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) {
    }

    @Override
    public void reportClientAuction(String placementId, String auctionId, int bids, int participants, String ad) {
    }

    @Override
    public void reportClientAuctionResult(String placementId, String auctionId, String lmAuctionId, String network,
                                          int loss_reason, Double reserve_price) {
    }

    /**
     * Unlike report, there is no type check, and a caller-supplied payload is mutated by adding
     * "hashCode".
     */
    @Override
    public void reportConsent(LineItem lineItem, JSONObject optJsonObject) {
        if (optJsonObject == null) {
            optJsonObject = new JSONObject();
        }

        try {
            optJsonObject.put("hashCode", mCreativeAdapter.hashCode());
        } catch (JSONException jsonException) {
            Log.w(TAG, "Failure creating JSON for reportConsent", jsonException);
        }

        // A null payload still produces a message, containing just the adapter hash.
        UniZadeUnityHelper.sendMessageInBackground("OnReportServiceReportConsent", optJsonObject);
    }

    @Override
    public void reportContinueLoadAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, boolean flag, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2, long time2, AdEvent.DisplayState displayState, AdEvent.RestartState restartState, boolean flag2) {
    }

    @Override
    public void reportDisableRotation(String value, String value2, AdSlotResult adSlotResult, int count, long time) {
    }

    @Override
    public void reportDiscardedAd(LineItem lineItem, long time, AdEvent.DiscardCause discardCause) {
    }

    /**
     * Dismissal is not forwarded; Unity sees no dismiss event from this class.
     */
    @Override
    public void reportDismissedAd(LineItem lineItem, long time) {

    }

    @Override
    public void reportDisplayedAd(LineItem lineItem, long time, long time2, int count) {
    }

    @Override
    public void reportEnableRotation(String value, int count, long time) {
    }

    @Override
    public void reportFailedAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, String network, long time, int numNetworks, AdEvent.FailedAdCause failedAdCause, String value2, long start) {
    }

    @Override
    public void reportFailedAdDetails(String value, String value2, String value3, String network, Double price, String value4, String value5, long time) {
    }

    @Override
    public void reportFailedLoadAd(String value, AdSlotResult result, LineItem.AdSlotType type, boolean flag, long number, AdEvent.FailedLoadAdCause cause, String error, long time, AdEvent.DisplayState state, AdEvent.RestartState restartState, String value2) {
    }

    @Override
    public void reportFailedLoadConfig(String value, AdSlotResult adSlotResult, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2) {
    }

    @Override
    public void reportFailedLoadEOSExperiment(String experiment, String variant, String error) {
    }

    @Override
    public void reportFailedLoadLineItem(LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value) {
    }

    @Override
    public void reportFailedLoadLineItem(String value, String value2, LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value3) {
    }

    @Override
    public void reportHeliumAuctionResult(LineItem lineItem, String lineItemId, String lineItemName, String auctionId, Double price, String networkType) {
    }

    @Override
    public void reportHiddenImpression(LineItem lineItem, long expectedTimestamp, String ilrd) {
    }

    /**
     * Impressions are not forwarded, even though clicks and quartiles are.
     */
    @Override
    public void reportImpression(LineItem lineItem, String ilrd, long time) {
    }

    @Override
    public void reportImpressionDetails(String impressionId, String networkLineItemId, String networkLineItemName, String creativeId, Long adSize, String networkRequestId, String networkType, long latency) {
    }

    @Override
    public void reportImpressionIlrd(String impressionId, String surfaceName, CreativeAdapter creativeAdapter) {
    }

    @Override
    public void reportImpressionSurfaced(LineItem lineItem, String networkType, String surfaceName, long time) {
    }

    @Override
    public void reportIncentivizedCreditNotify(String value, int count, boolean flag, boolean flag2) {
    }

    @Override
    public void reportIncentivizedCreditProcessed(String value, String value2, String value3) {
    }

    @Override
    public void reportInitialized(int count) {
    }

    @Override
    public void reportInitializedDetails(String value, String value2, String value3, String value4, String value5) {
    }

    @Override
    public void reportLoadAd(String value, LineItem.AdSlotType adSlotType, String value2, boolean flag, Long timestamp) {
    }

    @Override
    public void reportLoadConfig(String value, String value2) {
    }

    @Override
    public void reportLoadLineItem(LineItem lineItem, long time, long time2) {
    }

    @Override
    public void reportLoadedAd(LineItem lineItem, boolean flag, boolean flag2, long time, long time2, long time3, AdEvent.DisplayState displayState, AdEvent.RestartState restartState) {
    }

    @Override
    public void reportLoadedAdDetails(LineItem lineItem, String value, String value2, String value3, String value4, Double price, Long timestamp) {
    }

    @Override
    public void reportLoadedConfig(LineItem lineItem, long time) {
    }

    @Override
    public void reportMemoryStats(String value, String value2, AdEvent.MemoryState memoryState, long total, long max, long free, long allocated, long time, String value3) {
    }

    @Override
    public void reportMobileSessionStart() {
    }

    @Override
    public void reportNetworksFailed(String value, int number, MediatorType type, String networks) {
    }

    @Override
    public void reportNetworksIncomplete(String value, int number, MediatorType type, String networks) {
    }

    /**
     * Both network-initialization overloads take a raw Map and ignore it.
     */
    @Override
    public void reportNetworksInitialized(Map networks, long initializationDuration, MediatorType type) {
    }

    @Override
    public void reportNetworksInitialized(Map networks, long time, MediatorType type, String value) {
    }

    @Override
    public void reportNetworksSkipped(String value, int count, MediatorType mediatorType, String value2) {
    }

    @Override
    public void reportPromptAccept(LineItem lineItem, String value) {
    }

    @Override
    public void reportPrompted(LineItem lineItem, String value) {
    }

    /**
     * The LineItem is unused, and the quartile value is passed through without any range check.
     */
    @Override
    public void reportQuartile(LineItem lineItem, int quartile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hashCode", mCreativeAdapter.hashCode());
            // Stored as a JSON number, e.g. quartile 2 gives {"hashCode":<adapter
            // hash>,"quartile":2}.
            jsonObject.put("quartile", quartile);
        } catch (JSONException jsonException) {
            Log.w(TAG, "Failure creating JSON for reportQuartile", jsonException);
        }

        UniZadeUnityHelper.sendMessageInBackground("OnReportServiceReportQuartile", jsonObject);
    }

    @Override
    public void reportRestartLoadAd(LineItem lineItem, String value, LineItem.AdSlotType adSlotType, String value2, long time) {
    }

    @Override
    public void reportResumedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, boolean flag) {
    }

    @Override
    public void reportSSVOptions(String value, int count, int count2) {
    }

    @Override
    public void reportSelectAdsCacheRequest(String value, String value2) {
    }

    @Override
    public void reportSelectAdsCacheRequestCompleted(String value, String value2, long time, long time2, int count, String value3) {
    }

    @Override
    public void reportSelectAdsCacheRequestFailed(String value, String value2, long time, long time2, int count, String value3) {
    }

    @Override
    public void reportSelectAdsCompleted(List<String> list, String value, long time, long time2, long time3, long time4, long time5) {
    }

    @Override
    public void reportSelectAdsFailed(List<String> list, String value, long time, long time2, long time3, long time4, AdEvent.FailedSelectAdsCause failedSelectAdsCause, String value2) {
    }

    @Override
    public void reportShowLineItem(LineItem lineItem, long time) {
    }

    @Override
    public void reportSkippedAd(String value, LineItem.AdSlotType adSlotType) {
    }

    /**
     * Reports a playback position and the time left, both in seconds, taken straight from the
     * arguments.
     */
    @Override
    public void reportStop(LineItem lineItem, long elapsedSeconds, long remainingAdSeconds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hashCode", mCreativeAdapter.hashCode());
            jsonObject.put("positionInSeconds", elapsedSeconds);
            // No consistency check is made between the two values, e.g. elapsedSeconds 12 and
            // remainingAdSeconds 18 give "positionInSeconds":12 and "remainingInSeconds":18 as
            // they are.
            jsonObject.put("remainingInSeconds", remainingAdSeconds);
        } catch (JSONException jsonException) {
            Log.w(TAG, "Failure creating JSON for reportStop", jsonException);
        }

        // Like the other forwarding methods, sends even after a JSON failure, so Unity may receive
        // a partial object.
        UniZadeUnityHelper.sendMessageInBackground("OnReportServiceReportStop", jsonObject);
    }

    @Override
    public void reportStoppedRotation(String value, String value2, AdSlotResult adSlotResult, String network, int count, long time) {
    }

    /**
     * Surface clicks and surfacing are not forwarded, unlike reportClick.
     */
    @Override
    public void reportSurfaceClick(LineItem lineItem, String value) {
    }

    @Override
    public void reportSurfaced(LineItem lineItem, String value) {
    }

    @Override
    public void reportUnavailable(String value, String value2, AdSlotResult adSlotResult, AdEvent.FailedAdCause failedAdCause) {
    }

    /**
     * Unfulfilled and unavailable reports are dropped, so Unity gets no failure signals from this
     * class.
     */
    @Override
    public void reportUnfulfilled(String value, String value2, String value3, String value4) {
    }

    /**
     * Resume, like pause, has no effect on forwarding.
     */
    @Override
    public void resume() {
    }

    /**
     * The AdsDelegate is not kept, so nothing here calls back into it.
     */
    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
    }

    /**
     * Neither the Context nor the config options are stored; starting this service does not set
     * the adapter, which only SetHandle does.
     */
    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions) {
    }
}
