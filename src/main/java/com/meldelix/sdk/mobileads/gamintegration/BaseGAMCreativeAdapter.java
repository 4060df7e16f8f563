/*
 * Builds Google Ad Manager requests for direct line items and turns the ad value that subclasses
 * expose into revenue and precision strings. createGAMRequest copies custom targeting into a
 * builder, adds the non-personalized-ads extra when privacy consent is No, then stores and returns
 * the request. getRevenue and getPrecision both read getRevenueData, which returns null here, so
 * both give null unless a subclass overrides it. validateAd adds a check that the ad unit id from
 * getVic is present.
 */
package com.meldelix.sdk.mobileads.gamintegration;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdValue.PrecisionType;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.PrivacyConsent;
import com.meldelix.sdk.mobileads.amazon.MeldelixGAMAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public abstract class BaseGAMCreativeAdapter extends BaseCreativeAdapter implements BiddingControllerDelegate {

    /**
     * Divisor that turns micros into whole units: 1,250,000 micros becomes 1.25.
     */
    public static final int ONE_MILLION = 1000 * 1000;
    private static final String LOG_TAG = BaseGAMCreativeAdapter.class.getSimpleName();
    /**
     * Key and value put into the AdMob extras bundle by forwardGDPRConsent when consent is No.
     */
    private static final String NON_PERSONALIZED_ADS_KEY = "npa";
    private static final String NON_PERSONALIZED_ADS_ENABLED = "1";

    /**
     * Holds the request from the latest createGAMRequest call; each call replaces it.
     */
    private AdManagerAdRequest mGAMRequest;

    /**
     * Maps the Google precision types to the lowercase strings that getPrecision returns.
     */
    public enum RevenuePrecisionType {

        /**
         * Indicates an unknown or uninitialized precision type.
         */
        PRECISION_UNKNOWN("unknown"),

        /**
         * Indicates the associated revenue value is an estimate.
         */
        PRECISION_ESTIMATED("estimated"),

        /**
         * Indicates the associated revenue value is provided by the publisher.
         */
        PRECISION_PUBLISHER_PROVIDED("publisher_provided"),

        /**
         * Indicates the associated revenue value is precise.
         */
        PRECISION_PRECISE("precise");

        private final String precisionType;

        RevenuePrecisionType(String type) {
            this.precisionType = type;
        }
        public String getPrecisionType() {
            return precisionType;
        }
    }


    /**
     * Both constructors pass null as the fourth argument to the superclass and are
     * package-private, so only classes in this package can call them.
     */
    BaseGAMCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService adReportService) {
        super(lineItem, delegate, adReportService, null);
    }

    BaseGAMCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService adReportService, AdConfiguration adConfiguration) {
        super(lineItem, delegate, adReportService, null, adConfiguration);
    }

    /**
     * A null map gives a request with no custom targeting; each entry becomes one targeting key
     * and value.
     */
    public AdManagerAdRequest createGAMRequest(Map<String, String> customTargeting) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry: customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }

        // Consent extras must go on the builder before build(), since the request is made from the
        // builder's state at that point.
        forwardGDPRConsent(builder);
        mGAMRequest = builder.build();

        return mGAMRequest;
    }

    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Explicit click not supported by GAM creative adapters");
        }
    }

    @Override
    public AdValidation validateAd() {
        // A result the superclass already marked invalid is returned unchanged, so its error
        // message is kept.
        AdValidation adValidation = super.validateAd();
        if (!adValidation.isValid()) {
            return adValidation;
        }

        // An empty or null id sets the error message on the same validation object.
        if (TextUtils.isEmpty(getVic())) {
            adValidation.errorMessage = "GAM ad unit id is missing";
        }

        return adValidation;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public boolean isDirect() {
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

    @Override
    public void onAdVisible() {

    }

    @Override
    public void onAdHidden() {

    }

    @Override
    public void initializeAd() {

    }

     /**
      * Returns the last dot-separated token, so "a.b.Network" gives "Network"; null gives "", and
      * a string of only dots splits to nothing and is returned as is.
      */
     public String getNetworkType(String adapterType) {
        if (adapterType == null) {
            return "";
        }

        String[] adapterTypeTokens = adapterType.split("\\.");

        return adapterTypeTokens.length > 0 ? adapterTypeTokens[adapterTypeTokens.length - 1] : adapterType;
    }

    @Override
    public Double getRevenue() {
        Double revenue = null;
        AdValue data = getRevenueData();
        if (data != null) {
            // Cast to double so the division keeps fractions; 500 micros gives 0.0005.
            revenue = data.getValueMicros() / (double)ONE_MILLION;
        }

        return revenue;
    }

    /**
     * Null by default, which makes getRevenue and getPrecision return null.
     */
    public AdValue getRevenueData() {
        return null;
    }

    @Override
    public String getPrecision() {
        String precision = null;
        AdValue data = getRevenueData();
        if (data != null) {
            // The four known precision types map to their enum strings; any other value gives ""
            // instead of null.
            switch (data.getPrecisionType()) {
                case PrecisionType.UNKNOWN:
                    precision = RevenuePrecisionType.PRECISION_UNKNOWN.getPrecisionType();
                    break;
                case PrecisionType.ESTIMATED:
                    precision = RevenuePrecisionType.PRECISION_ESTIMATED.getPrecisionType();
                    break;
                case PrecisionType.PRECISE:
                    precision = RevenuePrecisionType.PRECISION_PRECISE.getPrecisionType();
                    break;
                case PrecisionType.PUBLISHER_PROVIDED:
                    precision = RevenuePrecisionType.PRECISION_PUBLISHER_PROVIDED.getPrecisionType();
                    break;
                default:
                    precision = "";
                    break;
            }
        }

        return precision;
    }

    /**
     * Parsing of the keyword string is left entirely to GAMUtils.
     */
    public Map<String, String> buildGAMKeywords(String keywordsString) {
        return GAMUtils.convertGAMKeywordsToMap(keywordsString);
    }

    /**
     * Consent is read when each request is built, so a later change in status affects only
     * requests built after it.
     */
    private void forwardGDPRConsent(AdManagerAdRequest.Builder builder) {
        PrivacyConsent.Status privacyConsent = PrivacyConsent.getInstance().getStatus();

        // If we know user has privacy consent = NO, then instruct AdMob to serve non-personalized ads
        if (privacyConsent == PrivacyConsent.Status.No) {
            Bundle googleExtras = new Bundle();
            googleExtras.putString(NON_PERSONALIZED_ADS_KEY, NON_PERSONALIZED_ADS_ENABLED);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, googleExtras);
        }
    }

    // Bidding related functions

    @Override
    public void loadAdForBidding(Map<String, String> metadata) {

    }

    /**
     * This hook and loadAdForBidding do nothing at this level.
     */
    @Override
    public void loadBidsForAmazon(MeldelixGAMAmazonPrebidFetcher.FetcherCallback callback) {

    }
}
