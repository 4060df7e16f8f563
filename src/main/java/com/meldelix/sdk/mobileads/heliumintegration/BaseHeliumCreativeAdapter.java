/*
 * Base for creative adapters that serve ads through Helium (Chartboost Mediation). It merges two
 * sources of network data. The first is the winning bid info stored by
 * setRequestIdAndWinningBidInfo when an ad is cached. The second is the ILRD revenue info
 * delivered to setIlrdInfo after subscribeIlrd, which is keyed by mPlacementName. The getters
 * prefer bid info where both exist, and fall back to the base class or null otherwise. Subclasses
 * set mPlacementName, supply a reporting ad-type suffix, and call onAdClick and the logging
 * helpers from their Helium listeners.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import com.chartboost.heliumsdk.domain.Keywords;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.HeliumMediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public abstract class BaseHeliumCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = "BaseHeliumCreativeAdapter";
    private static final String AD_NETWORK_TYPE_HELIUM = "Helium";

    /**
     * Prepended to the partner name in getNetworkType.
     */
    protected static final String HELIUM_PREFIX = "H";
    protected static final String WINNING_BID_INFO_LINE_ITEM_ID_KEY = "line_item_id";
    protected static final String WINNING_BID_INFO_LINE_ITEM_NAME_KEY = "line_item_name";
    protected static final String WINNING_BID_INFO_PRICE_KEY = "price";
    protected static final String WINNING_BID_INFO_PARTNER_ID_KEY = "partner_id";
    /**
     * This key uses a hyphen, unlike the other keys.
     */
    protected static final String WINNING_BID_INFO_AUCTION_ID_KEY = "auction-id";

    protected String mPlacementName;
    protected Context mContext;
    /**
     * Null until setIlrdInfo runs and again after clearRevenueData; while it is null, the revenue
     * getters return null.
     */
    protected HeliumIlrdInfo mIlrdInfo;
    private String mNetworkRequestId;
    private String mNetworkName;
    private String mNetworkLineItemId;
    private String mNetworkLineItemName;
    private String mAuctionId;
    /**
     * Null when the price is missing or cannot be parsed; getPublisherRevenue divides it by 1000.
     */
    private Double mPrice;

    BaseHeliumCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration config) {
        super(ad, delegate, reportService, null, config);
    }

    /**
     * Returns null for both a missing key and an empty value, so partial bid info leaves those
     * fields null.
     */
    private String getNonEmptyStringValueFromMapOrNull(Map<String, String> map, String key) {
        String string = map.get(key);
        return TextUtils.isEmpty(string) ? null : string;
    }

    @Override
    public void clearRevenueData() {
        mIlrdInfo = null;
    }

    @Override
    public void doExplicitClick() {
        // Explicit clicks are not supported; only logged.
        if (AdLog.isEnabled()) {
            logDebug(LOG_TAG, "Explicit click not supported by Helium creative adapters");
        }
    }

    @Override
    public String getAdGroupId() {
        // Uses the base class's ad group id until ILRD data arrives.
        if (mIlrdInfo == null) {
            return super.getAdGroupId();
        } else {
            return mIlrdInfo.getLineItemId();
        }
    }

    @Override
    public String getAdGroupName() {
        return mIlrdInfo == null ? null : mIlrdInfo.getLineItemName();
    }

    @Override
    public String getCountry() {
        return mIlrdInfo == null ? null : mIlrdInfo.getCountry();
    }

    /**
     * The Helium partner name is mapped through HeliumMediator.Partner. A name with no mapping is
     * returned unchanged after a warning.
     */
    @Override
    public String getEosNetworkName() {
        String heliumName = getNetworkName();

        final String networkName = HeliumMediator.Partner.getEosNameByHeliumValue(heliumName);
        if (networkName == null) {
            AdLog.w(LOG_TAG, "No mapping for Helium network name " + heliumName);
            return heliumName;
        }

        return networkName;
    }

    @Override
    public String getNetworkLineItemId() {
        return mNetworkLineItemId;
    }

    @Override
    public String getNetworkLineItemName() {
        return mNetworkLineItemName;
    }

    @Override
    public String getNetworkName() {
        // The partner id from the winning bid wins over the ILRD network name.
        if (mNetworkName != null) {
            return mNetworkName;
        }
        return mIlrdInfo == null ?
            null : mIlrdInfo.getNetworkName();
    }

    @Override
    public String getNetworkRequestID() {
        return mNetworkRequestId;
    }

    @Override
    public String getNetworkType() {

        // Example with a suffix of ":BAN": with no network name this gives "Helium:BAN"; with
        // partner "x" it gives "Hx:BAN".
        if (getNetworkName() == null) {
            return AD_NETWORK_TYPE_HELIUM + getReportingAdType();
        }

        final StringBuffer networkType = new StringBuffer(HELIUM_PREFIX).append(getNetworkName()).append(getReportingAdType());
        return networkType.toString();
    }

    /**
     * The placement name is the ad's vic; validateAd flags an empty one.
     */
    protected String getPlacementName() {
        return getVic();
    }

    @Override
    public String getPrecision() {
        return mIlrdInfo == null ? null : mIlrdInfo.getPrecision();
    }

    @Override
    public Double getPublisherRevenue() {
        // Example: a price of 2.5 gives 0.0025; with no price the result is null.
        return mPrice != null ? mPrice/1000 : null;
    }

    /**
     * Empty by default; a subclass returns a suffix that getNetworkType appends.
     */
    protected String getReportingAdType() {
        return "";
    }

    @Override
    public Double getRevenue() {
        return mIlrdInfo == null ? null : mIlrdInfo.getAdRevenue();
    }

    /**
     * The exception's own string form serves as the reason text.
     */
    protected String heliumErrorToString(final ChartboostMediationAdException heliumException) {
        int errorCode = heliumException.getChartboostMediationError().getCode();
        return "Error code: " + errorCode + " Reason: " + heliumException;
    }

    protected String heliumErrorToString(final ChartboostMediationError error) {
        return "Error code: " + error.getCode() + " Reason: " + error;
    }

    @Override
    public boolean isDirect() {
        // All Helium partners are treated as direct.
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return true;
    }

    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    /**
     * Logs the message without the placement name and ad hash suffix.
     */
    protected void logDebug(String tag, String message) {
        logDebug(tag, message, null);
    }


    // Adds the placement name and the hashCode of the ad object that manages the Helium ad to the
    // message, so log messages from several running instances can be told apart.
    protected void logDebug(String tag, String message, Object heliumAd) {

        final StringBuilder newMsg = new StringBuilder();
        newMsg.append(message);

        if (heliumAd != null) {
            newMsg
                .append(", placementName: ")
                .append(mPlacementName)
                .append(", ad hashCode: ")
                .append(heliumAd.hashCode());
        }

        AdLog.d(tag, newMsg.toString());
    }

    /**
     * Unlike logDebug, this always puts the placement name in front of the message.
     */
    protected void logError(String tag, String message) {

        final StringBuilder newMsg = new StringBuilder();

        newMsg
            .append(mPlacementName)
            .append(", ")
            .append(message);

        AdLog.e(tag, newMsg.toString());
    }

    /**
     * The delegate is notified first. The click and its details are reported even without a
     * delegate, using the current bid or ILRD values.
     */
    protected void onAdClick(String location) {
        logDebug(LOG_TAG, "Ad clicked for placement: " + location);
        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void onAdVisible() {
    }

    /**
     * Called when the Helium ILRD data for this placement is available.
     */
    protected void setIlrdInfo(HeliumIlrdInfo ilrdInfo) {

        logDebug(LOG_TAG, "setIlrdInfo: " + ilrdInfo);

        // The info is stored before the delegate is notified, so getters called from
        // onReceivedIlrd already see the new revenue data. unsubscribeIlrd can be overridden to
        // keep the subscription.
        mIlrdInfo = ilrdInfo;
        unsubscribeIlrd();

        if (mDelegate != null) {
            mDelegate.onReceivedIlrd();
        }
    }

    protected void setKeywords(final Keywords keywords) {

        // Passes the Helium targeting params of the ad down to the Helium ad as keywords.

        if (mAd == null) {
            return;
        }

        // Only the targeting params for the Helium mediator are used. An empty map returns before
        // the keywords object is checked.
        final Map<String, String> adKeywords = mAd.getTargetingParams(MediatorType.HELIUM.toString());
        if (adKeywords.isEmpty()) {
            return;
        }

        if (keywords == null) {
            AdLog.w(LOG_TAG, "Helium Ad keywords object was null");
            return;
        }

        for (Map.Entry<String, String> entry : adKeywords.entrySet()) {
            if (!keywords.set(entry.getKey(), entry.getValue())) {
                AdLog.w(LOG_TAG, "Helium Ad key-value pair failed, entry: " + entry);
                // The remaining pairs are still set.
                continue;
            }
        }
    }

    /**
     * Stores the request id and the winning bid info of a cached ad and reports the auction result.
     */
    protected void setRequestIdAndWinningBidInfo(String requestId, Map<String, String> winningBidInfo) {

        // Null or empty bid info returns without changes, so the previous request id and values
        // stay and no auction result is reported.
        if (winningBidInfo == null || winningBidInfo.size() == 0) {
            return;
        } else {

            mNetworkRequestId = requestId;
            // Each call overwrites all these fields; keys that are missing or empty become null.
            mNetworkName = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_PARTNER_ID_KEY);
            mNetworkLineItemId = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_LINE_ITEM_ID_KEY);
            mNetworkLineItemName = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_LINE_ITEM_NAME_KEY);
            mAuctionId = getNonEmptyStringValueFromMapOrNull(winningBidInfo, WINNING_BID_INFO_AUCTION_ID_KEY);

            try {
                // A missing or unparsable price makes parseDouble throw. mPrice is then null, and
                // the auction result is still reported.
                mPrice = Double.parseDouble(winningBidInfo.get(WINNING_BID_INFO_PRICE_KEY));
            } catch (Exception e) {
                mPrice = null;
                AdLog.w(LOG_TAG, String.format("Failed to parse the string %s to Double. " +
                        "The price could be missing from the winning bid info JSON.",winningBidInfo.get(WINNING_BID_INFO_PRICE_KEY)));
            }

            // Reported after every field is set, so getNetworkType already reflects the new
            // partner id.
            mReportService.reportHeliumAuctionResult(mAd, mNetworkLineItemId, mNetworkLineItemName, mAuctionId, mPrice,
                    getNetworkType());
        }
    }

    /**
     * Subscription and unsubscription are both keyed by mPlacementName, so it must be set before
     * either is called.
     */
    protected void subscribeIlrd() {
        HeliumIlrd.getInstance().subscribe(mPlacementName, this);
    }

    protected void unsubscribeIlrd() {
        HeliumIlrd.getInstance().unsubscribe(mPlacementName);
    }

    @Override
    public AdValidation validateAd() {

        final AdValidation adValidation = super.validateAd();
        // The error message is added only when base validation passed and the vic is empty.
        if (adValidation.isValid() && TextUtils.isEmpty(getVic())) {
            adValidation.errorMessage = "Helium placement name is missing";
        }
        return adValidation;
    }
}
