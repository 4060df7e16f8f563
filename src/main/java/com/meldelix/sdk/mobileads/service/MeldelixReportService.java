/*
 * Builds one JSON event for each SDK callback and posts it as its own JsonApiCall, with no retry.
 * The many reportX methods funnel through send, which pairs name/value fields, into the
 * five-argument report, the single place that checks the token and the configuration's switch.
 * start has to run first: it keeps the delegate, creates the ApiToken from the client options,
 * remembers the player id and then starts the session. destroy clears the token and the delegate,
 * which drops later events and any session answer still pending. The delegate also hears of
 * impressions and their revenue data whether or not the events are sent.
 */
package com.meldelix.sdk.mobileads.service;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.LoadedAdDetails;
import com.meldelix.sdk.mobileads.MeldelixImpressionData;
import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports the SDK's events to the ad server: each one posted to events/v1/report as
 * {"eventType": ..., "timestamp": ..., the line item's ids, the event's fields}. It also starts the
 * session (session/v1/start) and tells the AdsDelegate how that went, and passes tracked
 * impressions and their revenue data on to the delegate. Nothing is sent before start, after
 * destroy, or when the configuration turns event reports off.
 */
public class MeldelixReportService implements AdReportService {
    private static final String LOG_TAG = MeldelixReportService.class.getSimpleName();

    /**
     * Asked on every report through shouldReportEvents and used for nothing else here.
     */
    private final AdConfiguration mConfiguration;
    /**
     * Set by start or setAdsDelegate and cleared by destroy; each use below checks it for null
     * first, since callbacks can arrive after destroy.
     */
    private AdsDelegate mAdsDelegate;
    /**
     * Null until start and again after destroy; report drops any event while it is null, so it
     * also serves as the running flag.
     */
    private ApiToken mToken;
    /**
     * Sent with the session start and handed back to the delegate when the server refuses it.
     */
    private String mPlayerId;

    public MeldelixReportService(AdConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions options) {
        mAdsDelegate = adsDelegate;
        // A new token is built from the options on each start, so calling start again switches the
        // credentials for all later calls.
        mToken = new ApiToken(options.getAuthToken(), options.getAppId(), options.getSnid());
        mPlayerId = options.getPlayerId();
        // Runs last because its session-start event goes through report, which needs the token set
        // above, and its request carries the player id.
        reportMobileSessionStart();
    }

    /**
     * Reports the session's start and starts it at the ad server, which answers with the player's
     * uid or refuses the app's credentials.
     */
    @Override
    public void reportMobileSessionStart() {
        // This event passes the same gate as every other report, while the session request below
        // is sent without looking at the configuration switch.
        send("mobileSessionStart", null);
        JSONObjectBuilder request = new JSONObjectBuilder();
        request.put("playerId", mPlayerId);
        new JsonApiCall("session", "start", request.getJSONObject(), mToken).execute(result -> {
            // The answer arrives later; if destroy has cleared the delegate, or none was set yet,
            // the outcome is dropped without a log.
            if (mAdsDelegate == null) {
                return;
            }
            if (result.hasData()) {
                // The uid comes from the answer through optString, which yields an empty string
                // when the server sends no uid, so success is reported even then.
                mAdsDelegate.sessionStartSuccessful("", ((JSONObject) result.getData()).optString("uid"));
            } else {
                AdLog.w(LOG_TAG, "Session start refused: " + result.getErrorMessage());
                // The delegate gets the error type and the stored player id, not the message,
                // which only goes to the log.
                mAdsDelegate.sessionStartFailure(result.getErrorType(), mPlayerId);
            }
        });
    }

    @Override
    public void report(LineItem lineItem, String type, Long eventTimestamp, JSONObject optJsonObject, boolean useExecutor) {
        // Every event type ends up here, so this check alone decides whether anything is sent; for
        // example, after destroy mToken is null and the call returns at once.
        if (mToken == null || !mConfiguration.shouldReportEvents()) {
            return;
        }
        JSONObjectBuilder event = new JSONObjectBuilder();
        event.put("eventType", type);
        // A null timestamp means now; the three- and four-argument overloads, and so every send,
        // pass null, so their events are stamped with the time of reporting.
        event.put("timestamp", eventTimestamp != null ? eventTimestamp : System.currentTimeMillis());
        // Without a line item, the event carries only its type, its timestamp and its own fields,
        // as for initialized or loadConfig.
        if (lineItem != null) {
            event.put("adSlotName", lineItem.getAdSlotName());
            event.put("lineItemId", lineItem.getLineItemId());
            event.put("creativeId", lineItem.getCreativeId());
            event.put("impressionId", lineItem.getImpressionId());
            event.put("requestId", lineItem.getRequestId());
        }
        // The caller's fields are merged in after the fixed ones.
        event.copyFrom(optJsonObject);
        // Without the executor the event is sent on the caller's thread.
        new JsonApiCall("events", "report", event.getJSONObject(), mToken).execute(
                useExecutor ? ServiceThreadPoolExecutor.getSharedThreadPool() : Runnable::run, result -> {
                    // A failed report is only logged with its type; it is not queued or sent
                    // again.
                    if (!result.hasData()) {
                        AdLog.w(LOG_TAG, "Event " + type + " not reported: " + result.getErrorMessage());
                    }
                });
    }

    @Override
    public void report(LineItem lineItem, String type, JSONObject optJsonObject) {
        // The usual entry point: the shared thread pool, and a timestamp taken when the event is
        // built.
        report(lineItem, type, null, optJsonObject, true);
    }

    @Override
    public void report(LineItem lineItem, String type, JSONObject optJsonObject, boolean useExecutor) {
        // Same defaults, but the caller picks whether to send on its own thread.
        report(lineItem, type, null, optJsonObject, useExecutor);
    }

    /**
     * Reports an event with its fields given as name, value, name, value...
     */
    private void send(String type, LineItem lineItem, Object... fields) {
        // Keeps the names in the order given while the pairs are collected.
        Map<String, Object> values = new LinkedHashMap<>();
        // Reads two entries per pair; an odd trailing name has no value and is dropped, for
        // example five fields make two entries.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            // Each name must be a String or the cast throws ClassCastException; a name given twice
            // keeps its last value.
            values.put((String) fields[i], fields[i + 1]);
        }
        // Uses the three-argument report, so every send goes on the shared thread pool with a null
        // timestamp.
        report(lineItem, type, new JSONObject(values));
    }

    /**
     * The impression of a line item's ad; the delegate learns of it with its revenue data.
     */
    @Override
    public void reportImpression(LineItem lineItem, String ilrd, long time) {
        // The impression's time goes in as a field named time, not as the event timestamp, which
        // is set when the event is reported.
        send("impression", lineItem, "ilrd", ilrd, "time", time);
        if (mAdsDelegate != null) {
            // A missing line item or creative type still notifies the delegate, just with a null
            // type.
            LineItem.AdCreativeType creativeType = lineItem != null ? lineItem.getAdCreativeType() : null;
            mAdsDelegate.didTrackImpression(new MeldelixImpressionData(creativeType != null ? creativeType.getKey() : null, ilrd));
        }
    }

    /**
     * The revenue data of an impression as the adapter's network paid it; the delegate gets it
     * with the network type as its source.
     */
    @Override
    public void reportImpressionIlrd(String impressionId, String surfaceName, CreativeAdapter creativeAdapter) {
        JSONObjectBuilder ilrd = new JSONObjectBuilder();
        // The loaded ad's details form the base, and the impression id, surface name and precision
        // are added after them.
        ilrd.copyFrom(new LoadedAdDetails(creativeAdapter.getAd(), creativeAdapter).toJSONObject());
        ilrd.put("impressionId", impressionId);
        ilrd.put("surfaceName", surfaceName);
        ilrd.put("precision", creativeAdapter.getPrecision());
        // The revenue JSON is nested as the ilrd field of an event tied to the adapter's line
        // item; the delegate below gets the same data as text from toString.
        send("impressionIlrd", creativeAdapter.getAd(), "ilrd", ilrd.getJSONObject());
        if (mAdsDelegate != null) {
            mAdsDelegate.didTrackImpressionData(new MeldelixImpressionData(creativeAdapter.getNetworkType(), ilrd.toString()));
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
        // May replace the delegate at any time, but events still need the token that only start
        // sets.
        mAdsDelegate = adsDelegate;
    }

    @Override
    public void destroy() {
        // Clearing the token is what stops report; there is no separate stopped flag, and start
        // can set it again.
        mToken = null;
        mAdsDelegate = null;
    }

    /**
     * Events are sent as they come, so there is nothing to hold back or flush.
     */
    @Override
    public void pause() {
    }

    /**
     * Nothing to restart either, for the same reason.
     */
    @Override
    public void resume() {
    }

    /**
     * Each one-line reporter from here on, except reportConsent, goes through send, so its event
     * holds the type, the reporting time, the line item's ids when one is given, and only the
     * name/value pairs listed in its call.
     */
    @Override public void reportActivityCancelDialog(LineItem lineItem, long elapsedSeconds, boolean isBrowser) { send("activityCancelDialog", lineItem); }
    @Override public void reportActivityClientComplete(LineItem lineItem) { send("activityClientComplete", lineItem); }
    @Override public void reportActivityRewardValidationFailed(String type, String lineItemId) { send("activityRewardValidationFailed", null); }
    @Override public void reportActivityRewardValidationStarted(String type, String lineItemId) { send("activityRewardValidationStarted", null); }
    @Override public void reportActivityRewardValidationSuccess(String type, String lineItemId) { send("activityRewardValidationSuccess", null); }
    @Override public void reportActivityStarted(LineItem lineItem) { send("activityStarted", lineItem); }
    @Override public void reportActivityStopTime(LineItem lineItem, long elapsedSeconds) { send("activityStopTime", lineItem); }
    @Override public void reportAqInitialized(long elapsedTime, boolean success, AdQualityInitErrorCode errorCode) { send("aqInitialized", null); }
    @Override public void reportAttemptAd(String value, LineItem.AdSlotType adSlotType, String value2, String value3, String value4, String value5, long time, int count, String value6, String value7) { send("attemptAd", null); }
    @Override public void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, long time2, long time3) { send("backgroundedAd", lineItem); }
    /**
     * The banner collapse and expand events and the click details all send the network's request
     * id, network type and ad group id under the same three names.
     */
    @Override public void reportBannerCollapseDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) { send("bannerCollapseDetails", lineItem, "networkRequestId", networkRequestId, "networkType", networkType, "adGroupId", adGroupId); }
    @Override public void reportBannerExpandDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) { send("bannerExpandDetails", lineItem, "networkRequestId", networkRequestId, "networkType", networkType, "adGroupId", adGroupId); }
    @Override public void reportClick(LineItem lineItem, String url) { send("click", lineItem, "url", url); }
    @Override public void reportClickDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId) { send("clickDetails", lineItem, "networkRequestId", networkRequestId, "networkType", networkType, "adGroupId", adGroupId); }
    @Override public void reportClientAuction(String placementId, String auctionId, int bids, int participants, String ad) { send("clientAuction", null); }
    @Override public void reportClientAuctionResult(String placementId, String auctionId, String lmAuctionId, String network, int loss_reason, Double reserve_price) { send("clientAuctionResult", null); }
    /**
     * Consent skips send and passes the caller's JSON straight through as the event's fields.
     */
    @Override public void reportConsent(LineItem lineItem, JSONObject optJsonObject) { report(lineItem, "consent", optJsonObject); }
    @Override public void reportContinueLoadAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, boolean flag, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2, long time2, AdEvent.DisplayState displayState, AdEvent.RestartState restartState, boolean flag2) { send("continueLoadAd", null); }
    @Override public void reportDisableRotation(String value, String value2, AdSlotResult adSlotResult, int count, long time) { send("disableRotation", null); }
    @Override public void reportDiscardedAd(LineItem lineItem, long time, AdEvent.DiscardCause discardCause) { send("discardedAd", lineItem); }
    @Override public void reportDismissedAd(LineItem lineItem, long time) { send("dismissedAd", lineItem); }
    @Override public void reportDisplayedAd(LineItem lineItem, long time, long time2, int count) { send("displayedAd", lineItem); }
    @Override public void reportEnableRotation(String value, int count, long time) { send("enableRotation", null); }
    @Override public void reportFailedAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, String network, long time, int numNetworks, AdEvent.FailedAdCause failedAdCause, String value2, long start) { send("failedAd", null); }
    @Override public void reportFailedAdDetails(String value, String value2, String value3, String network, Double price, String value4, String value5, long time) { send("failedAdDetails", null); }
    @Override public void reportFailedLoadAd(String value, AdSlotResult result, LineItem.AdSlotType type, boolean flag, long number, AdEvent.FailedLoadAdCause cause, String error, long time, AdEvent.DisplayState state, AdEvent.RestartState restartState, String value2) { send("failedLoadAd", null); }
    @Override public void reportFailedLoadConfig(String value, AdSlotResult adSlotResult, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2) { send("failedLoadConfig", null); }
    /**
     * Has no line item, so the experiment, variant and error fields are all that identify it.
     */
    @Override public void reportFailedLoadEOSExperiment(String experiment, String variant, String error) { send("failedLoadEOSExperiment", null, "experiment", experiment, "variant", variant, "error", error); }
    @Override public void reportFailedLoadLineItem(LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value) { send("failedLoadLineItem", lineItem); }
    /**
     * Both failedLoadLineItem overloads report under the same event type and the same line item
     * ids.
     */
    @Override public void reportFailedLoadLineItem(String value, String value2, LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value3) { send("failedLoadLineItem", lineItem); }
    /**
     * The mediation network's line item id and name are sent as networkLineItemId and
     * networkLineItemName, apart from the lineItemId that report takes from the SDK line item.
     */
    @Override public void reportHeliumAuctionResult(LineItem lineItem, String lineItemId, String lineItemName, String auctionId, Double price, String networkType) { send("heliumAuctionResult", lineItem, "networkLineItemId", lineItemId, "networkLineItemName", lineItemName, "auctionId", auctionId, "price", price, "networkType", networkType); }
    @Override public void reportHiddenImpression(LineItem lineItem, long expectedTimestamp, String ilrd) { send("hiddenImpression", lineItem); }
    /**
     * Not tied to a line item, so the impression id is sent as a listed field; the latency goes
     * out under the name time.
     */
    @Override public void reportImpressionDetails(String impressionId, String networkLineItemId, String networkLineItemName, String creativeId, Long adSize, String networkRequestId, String networkType, long latency) { send("impressionDetails", null, "impressionId", impressionId, "networkLineItemId", networkLineItemId, "networkLineItemName", networkLineItemName, "creativeId", creativeId, "adSize", adSize, "networkRequestId", networkRequestId, "networkType", networkType, "time", latency); }
    @Override public void reportImpressionSurfaced(LineItem lineItem, String networkType, String surfaceName, long time) { send("impressionSurfaced", lineItem, "networkType", networkType, "surfaceName", surfaceName, "time", time); }
    @Override public void reportIncentivizedCreditNotify(String value, int count, boolean flag, boolean flag2) { send("incentivizedCreditNotify", null); }
    @Override public void reportIncentivizedCreditProcessed(String value, String value2, String value3) { send("incentivizedCreditProcessed", null); }
    @Override public void reportInitialized(int count) { send("initialized", null); }
    @Override public void reportInitializedDetails(String value, String value2, String value3, String value4, String value5) { send("initializedDetails", null); }
    @Override public void reportLoadAd(String value, LineItem.AdSlotType adSlotType, String value2, boolean flag, Long timestamp) { send("loadAd", null); }
    @Override public void reportLoadConfig(String value, String value2) { send("loadConfig", null); }
    @Override public void reportLoadLineItem(LineItem lineItem, long time, long time2) { send("loadLineItem", lineItem); }
    @Override public void reportLoadedAd(LineItem lineItem, boolean flag, boolean flag2, long time, long time2, long time3, AdEvent.DisplayState displayState, AdEvent.RestartState restartState) { send("loadedAd", lineItem); }
    @Override public void reportLoadedAdDetails(LineItem lineItem, String value, String value2, String value3, String value4, Double price, Long timestamp) { send("loadedAdDetails", lineItem); }
    @Override public void reportLoadedConfig(LineItem lineItem, long time) { send("loadedConfig", lineItem); }
    @Override public void reportMemoryStats(String value, String value2, AdEvent.MemoryState memoryState, long total, long max, long free, long allocated, long time, String value3) { send("memoryStats", null); }
    @Override public void reportNetworksFailed(String value, int number, MediatorType type, String networks) { send("networksFailed", null); }
    @Override public void reportNetworksIncomplete(String value, int number, MediatorType type, String networks) { send("networksIncomplete", null); }
    /**
     * The mediator type is sent through String.valueOf, so a null type becomes the text null.
     */
    @Override public void reportNetworksInitialized(Map networks, long initializationDuration, MediatorType type) { send("networksInitialized", null, "networks", networks, "initializationDuration", initializationDuration, "mediator", String.valueOf(type)); }
    /**
     * Reports the same networksInitialized type as the overload above, with no listed fields.
     */
    @Override public void reportNetworksInitialized(Map networks, long time, MediatorType type, String value) { send("networksInitialized", null); }
    @Override public void reportNetworksSkipped(String value, int count, MediatorType mediatorType, String value2) { send("networksSkipped", null); }
    @Override public void reportPromptAccept(LineItem lineItem, String value) { send("promptAccept", lineItem); }
    @Override public void reportPrompted(LineItem lineItem, String value) { send("prompted", lineItem); }
    @Override public void reportQuartile(LineItem lineItem, int quartile) { send("quartile", lineItem, "quartile", quartile); }
    @Override public void reportRestartLoadAd(LineItem lineItem, String value, LineItem.AdSlotType adSlotType, String value2, long time) { send("restartLoadAd", lineItem); }
    @Override public void reportResumedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, boolean flag) { send("resumedAd", lineItem); }
    @Override public void reportSSVOptions(String value, int count, int count2) { send("ssvOptions", null); }
    @Override public void reportSelectAdsCacheRequest(String value, String value2) { send("selectAdsCacheRequest", null); }
    @Override public void reportSelectAdsCacheRequestCompleted(String value, String value2, long time, long time2, int count, String value3) { send("selectAdsCacheRequestCompleted", null); }
    @Override public void reportSelectAdsCacheRequestFailed(String value, String value2, long time, long time2, int count, String value3) { send("selectAdsCacheRequestFailed", null); }
    @Override public void reportSelectAdsCompleted(List<String> list, String value, long time, long time2, long time3, long time4, long time5) { send("selectAdsCompleted", null); }
    @Override public void reportSelectAdsFailed(List<String> list, String value, long time, long time2, long time3, long time4, AdEvent.FailedSelectAdsCause failedSelectAdsCause, String value2) { send("selectAdsFailed", null); }
    @Override public void reportShowLineItem(LineItem lineItem, long time) { send("showLineItem", lineItem); }
    @Override public void reportSkippedAd(String value, LineItem.AdSlotType adSlotType) { send("skippedAd", null); }
    /**
     * The elapsed and remaining seconds are renamed positionInSeconds and remainingInSeconds in
     * the event.
     */
    @Override public void reportStop(LineItem lineItem, long elapsedSeconds, long remainingAdSeconds) { send("stop", lineItem, "positionInSeconds", elapsedSeconds, "remainingInSeconds", remainingAdSeconds); }
    @Override public void reportStoppedRotation(String value, String value2, AdSlotResult adSlotResult, String network, int count, long time) { send("stoppedRotation", null); }
    @Override public void reportSurfaceClick(LineItem lineItem, String value) { send("surfaceClick", lineItem); }
    @Override public void reportSurfaced(LineItem lineItem, String value) { send("surfaced", lineItem); }
    @Override public void reportUnavailable(String value, String value2, AdSlotResult adSlotResult, AdEvent.FailedAdCause failedAdCause) { send("unavailable", null); }
    @Override public void reportUnfulfilled(String value, String value2, String value3, String value4) { send("unfulfilled", null); }
}
