/*
 * Declares the reporting side of the SDK. It has start, pause, resume and destroy for the service
 * itself, setAdsDelegate, and one report method per kind of ad event. Three generic report
 * overloads name the event by a type string and take a JSON object. Most event methods take the
 * LineItem concerned; slot-level events take a slot type and AdSlotResult instead, and some take
 * plain id strings. An AdConfiguration hands out an implementation through getReportService.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.adquality.AdQualityInitErrorCode;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Records the SDK's ad events: one method per event, plus the lifecycle of the service itself.
 */
public interface AdReportService {
    void destroy();
    void pause();
    /**
     * There are three generic overloads: type plus JSON, the same with a useExecutor flag, and
     * this fullest form, which also takes an event timestamp as a boxed Long.
     */
    void report(LineItem lineItem, String type, Long eventTimestamp, JSONObject optJsonObject, boolean useExecutor);
    void report(LineItem lineItem, String type, JSONObject optJsonObject);
    void report(LineItem lineItem, String type, JSONObject optJsonObject, boolean useExecutor);
    /**
     * The activity events here pass elapsed times as longs named elapsedSeconds.
     */
    void reportActivityCancelDialog(LineItem lineItem, long elapsedSeconds, boolean isBrowser);
    void reportActivityClientComplete(LineItem lineItem);
    /**
     * The three reward-validation events take the type and the line item id as strings instead of
     * a LineItem.
     */
    void reportActivityRewardValidationFailed(String type, String lineItemId);
    void reportActivityRewardValidationStarted(String type, String lineItemId);
    void reportActivityRewardValidationSuccess(String type, String lineItemId);
    void reportActivityStarted(LineItem lineItem);
    void reportActivityStopTime(LineItem lineItem, long elapsedSeconds);
    void reportAqInitialized(long elapsedTime, boolean success, AdQualityInitErrorCode errorCode);
    /**
     * Parameters named value, value2 and so on often share a type, so the compiler cannot catch
     * two swapped arguments, and callers must keep the declared order. reportAttemptAd alone takes
     * seven Strings.
     */
    void reportAttemptAd(String value, LineItem.AdSlotType adSlotType, String value2, String value3, String value4, String value5, long time, int count, String value6, String value7);
    void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, long time2, long time3);
    void reportBannerCollapseDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId);
    void reportBannerExpandDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId);
    void reportClick(LineItem lineItem, String url);
    void reportClickDetails(LineItem lineItem, String networkRequestId, String networkType, String adGroupId);
    /**
     * Client auction events are keyed by placement and auction ids. The result's reserve_price is
     * a boxed Double, unlike the int counts of reportClientAuction.
     */
    void reportClientAuction(String placementId, String auctionId, int bids, int participants, String ad);
    void reportClientAuctionResult(String placementId, String auctionId, String lmAuctionId, String network,
                                   int loss_reason, Double reserve_price);
    void reportConsent(LineItem lineItem, JSONObject optJsonObject);
    /**
     * reportContinueLoadAd and reportFailedLoadAd share their first ten parameter types, from the
     * String and slot result through display and restart state. Continue ends with a second
     * boolean, while failed ends with a second String.
     */
    void reportContinueLoadAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, boolean flag, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2, long time2, AdEvent.DisplayState displayState, AdEvent.RestartState restartState, boolean flag2);
    void reportDisableRotation(String value, String value2, AdSlotResult adSlotResult, int count, long time);
    void reportDiscardedAd(LineItem lineItem, long time, AdEvent.DiscardCause discardCause);
    void reportDismissedAd(LineItem lineItem, long time);
    void reportDisplayedAd(LineItem lineItem, long time, long time2, int count);
    void reportEnableRotation(String value, int count, long time);
    void reportFailedAd(String value, AdSlotResult adSlotResult, LineItem.AdSlotType adSlotType, String network, long time, int numNetworks, AdEvent.FailedAdCause failedAdCause, String value2, long start);
    void reportFailedAdDetails(String value, String value2, String value3, String network, Double price, String value4, String value5, long time);
    void reportFailedLoadAd(String value, AdSlotResult result, LineItem.AdSlotType type, boolean flag, long number, AdEvent.FailedLoadAdCause cause, String error, long time, AdEvent.DisplayState state, AdEvent.RestartState restartState, String value2);
    void reportFailedLoadConfig(String value, AdSlotResult adSlotResult, long time, AdEvent.FailedLoadAdCause failedLoadAdCause, String value2);
    void reportFailedLoadEOSExperiment(String experiment, String variant, String error);
    /**
     * There are two overloads: one takes the LineItem, time, cause and a String, and the other
     * adds two Strings before the LineItem.
     */
    void reportFailedLoadLineItem(LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value);
    void reportFailedLoadLineItem(String value, String value2, LineItem lineItem, long time, AdEvent.FailedLoadLineItemCause failedLoadLineItemCause, String value3);
    /**
     * Prices are boxed Doubles here and in reportFailedAdDetails and reportLoadedAdDetails.
     */
    void reportHeliumAuctionResult(LineItem lineItem, String lineItemId, String lineItemName, String auctionId, Double price, String networkType);
    void reportHiddenImpression(LineItem lineItem, long expectedTimestamp, String ilrd);
    void reportImpression(LineItem lineItem, String ilrd, long time);
    /**
     * Impression details are keyed by the impression id string, with ad size as a boxed Long and
     * latency as a long. reportImpressionIlrd takes the CreativeAdapter itself.
     */
    void reportImpressionDetails(String impressionId, String networkLineItemId, String networkLineItemName, String creativeId, Long adSize, String networkRequestId, String networkType, long latency);
    void reportImpressionIlrd(String impressionId, String surfaceName, CreativeAdapter creativeAdapter);
    void reportImpressionSurfaced(LineItem lineItem, String networkType, String surfaceName, long time);
    void reportIncentivizedCreditNotify(String value, int count, boolean flag, boolean flag2);
    void reportIncentivizedCreditProcessed(String value, String value2, String value3);
    void reportInitialized(int count);
    void reportInitializedDetails(String value, String value2, String value3, String value4, String value5);
    void reportLoadAd(String value, LineItem.AdSlotType adSlotType, String value2, boolean flag, Long timestamp);
    void reportLoadConfig(String value, String value2);
    void reportLoadLineItem(LineItem lineItem, long time, long time2);
    void reportLoadedAd(LineItem lineItem, boolean flag, boolean flag2, long time, long time2, long time3, AdEvent.DisplayState displayState, AdEvent.RestartState restartState);
    void reportLoadedAdDetails(LineItem lineItem, String value, String value2, String value3, String value4, Double price, Long timestamp);
    void reportLoadedConfig(LineItem lineItem, long time);
    void reportMemoryStats(String value, String value2, AdEvent.MemoryState memoryState, long total, long max, long free, long allocated, long time, String value3);
    void reportMobileSessionStart();
    /**
     * Each network event takes a MediatorType. reportNetworksInitialized has two overloads, one
     * with a trailing String, and takes a raw Map of networks.
     */
    void reportNetworksFailed(String value, int number, MediatorType type, String networks);
    void reportNetworksIncomplete(String value, int number, MediatorType type, String networks);
    void reportNetworksInitialized(Map networks, long initializationDuration, MediatorType type);
    void reportNetworksInitialized(Map networks, long time, MediatorType type, String value);
    void reportNetworksSkipped(String value, int count, MediatorType mediatorType, String value2);
    void reportPromptAccept(LineItem lineItem, String value);
    void reportPrompted(LineItem lineItem, String value);
    void reportQuartile(LineItem lineItem, int quartile);
    void reportRestartLoadAd(LineItem lineItem, String value, LineItem.AdSlotType adSlotType, String value2, long time);
    void reportResumedAd(LineItem lineItem, AdEvent.DisplayState displayState, long time, boolean flag);
    void reportSSVOptions(String value, int count, int count2);
    /**
     * The select-ads cache events come as a request followed by a completed or failed event, and
     * those two have identical parameter lists. reportSelectAdsFailed has one time fewer than
     * reportSelectAdsCompleted and adds a cause and a String.
     */
    void reportSelectAdsCacheRequest(String value, String value2);
    void reportSelectAdsCacheRequestCompleted(String value, String value2, long time, long time2, int count, String value3);
    void reportSelectAdsCacheRequestFailed(String value, String value2, long time, long time2, int count, String value3);
    void reportSelectAdsCompleted(List<String> list, String value, long time, long time2, long time3, long time4, long time5);
    void reportSelectAdsFailed(List<String> list, String value, long time, long time2, long time3, long time4, AdEvent.FailedSelectAdsCause failedSelectAdsCause, String value2);
    void reportShowLineItem(LineItem lineItem, long time);
    void reportSkippedAd(String value, LineItem.AdSlotType adSlotType);
    void reportStop(LineItem lineItem, long elapsedSeconds, long remainingAdSeconds);
    void reportStoppedRotation(String value, String value2, AdSlotResult adSlotResult, String network, int count, long time);
    void reportSurfaceClick(LineItem lineItem, String value);
    void reportSurfaced(LineItem lineItem, String value);
    /**
     * reportUnavailable takes a FailedAdCause, the same cause type as reportFailedAd.
     */
    void reportUnavailable(String value, String value2, AdSlotResult adSlotResult, AdEvent.FailedAdCause failedAdCause);
    void reportUnfulfilled(String value, String value2, String value3, String value4);
    /**
     * start takes the same context, delegate and options as AdConfiguration.start, and
     * setAdsDelegate can replace the delegate afterwards.
     */
    void resume();
    void setAdsDelegate(AdsDelegate adsDelegate);
    void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions);
}
