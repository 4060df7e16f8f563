/*
 * Holds the state and behaviour shared by the AppLovin MAX banner, interstitial and rewarded
 * adapters. Ad metadata is copied from MaxAd objects in onAdLoaded and onAdRevenuePaid and then
 * served by the reporting getters, such as network type, revenue and ad unit id. Click handling
 * notifies the delegate and sends two click reports. loadBidsForAmazon builds an Amazon prebid
 * fetcher by reflection and always ends in one of the two loadedBidsForAmazon hooks, which
 * subclasses override to start their MAX load. The adapters are marked as direct, reusable and
 * rotatable.
 */
package com.meldelix.sdk.mobileads.applovinintegration;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.AmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.AppLovinMediator;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionConstructor;
import com.meldelix.sdk.mobileads.util.AdLog;

public abstract class BaseAppLovinCreativeAdapter extends BaseCreativeAdapter implements MaxAdRevenueListener {

  private static final String LOG_TAG = BaseAppLovinCreativeAdapter.class.getSimpleName();
  /**
   * Put before the network name in getNetworkType when MAX reports one.
   */
  protected static final String APPLOVIN_PREFIX = "A";
  private static final String AD_NETWORK_TYPE_APPLOVIN = "AppLovin";

  protected static final String DISABLE_AUTO_RETRIES_PARAMETER_NAME  = "disable_auto_retries";
  protected static final String DISABLE_AUTO_RETRIES_PARAMETER_VALUE = "true";

  /**
   * Loaded by name, so the Amazon fetcher is used only when this class is present at runtime.
   */
  private static final String APPLOVIN_AMAZON_PREBID_FETCHER = "com.meldelix.sdk.mobileads.amazon.MeldelixAppLovinAmazonPrebidFetcher";

  private String mAuctionId;
  protected String mAdUnitId;
  private String mNetworkLineItemName;
  private String mNetworkName;
  private String mNetworkPlacement;
  private String mNetworkLineItemId;
  private String mNetworkRequestId;
  /**
   * Primitive, so getRevenue never returns null and gives 0.0 before any load or revenue callback.
   */
  private double mRevenue;
  private String mRevenuePrecision;
  private Double mPrice;
  /**
   * Set by the subclasses' loadAd; the prebid fetcher and showDirectAd use it.
   */
  protected Context mContext;

  protected static final String AMAZON_AD_ERROR = "amazon_ad_error";
  protected static final String AMAZON_AD_RESPONSE = "amazon_ad_response";

  BaseAppLovinCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
      AdConfiguration adConfiguration) {
    super(lineItem, delegate, reportService, null, adConfiguration);
  }

  protected void subscribeIlrd() {
    // No-op
  }

  protected void unsubscribeIlrd() {
    // No-op
  }

  @Override
  public void onAdHidden() {
    // No-op
  }

  @Override
  public void onAdVisible() {
    // No-op
  }

  @Override
  public void clearRevenueData() {
    // No-op
  }

  @Override
  public AdValidation validateAd() {
    AdValidation adValidation = super.validateAd();

    // Only adds a message when base validation passed, so an earlier base error message is kept; a
    // null or empty getVic() fails here.
    if (adValidation.isValid() && TextUtils.isEmpty(getVic())) {
      adValidation.errorMessage = "AppLovin ad unit is missing";
    }

    return adValidation;
  }

  @Override
  public void doExplicitClick() {
    // Explicit user clicks are not supported for AppLovin creative adapters.
    if (AdLog.isEnabled()) {
      logDebug(LOG_TAG, "Explicit click not supported by AppLovin creative adapters");
    }
  }

  @Override
  public boolean isDirect() {
    // Subclasses present full-screen ads through showDirectAd and report the display through the
    // delegate's direct-ad callbacks.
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
  public String getCountry() {
    return AppLovinMediator.getCountryCode();
  }

  @Override
  public Double getPublisherRevenue() {
    return getRevenue();
  }

  @Override
  public String getPrecision() {
    return mRevenuePrecision;
  }

  @Override
  public String getNetworkType() {
    // With no network name the type is "AppLovin" plus the ad type, for example "AppLovin:RWD";
    // with a name N it becomes "A" + N + ad type, such as "AN:BAN".
    if (getNetworkName() == null) {
      return AD_NETWORK_TYPE_APPLOVIN + getReportingAdType();
    } else {
      StringBuffer networkType = new StringBuffer(APPLOVIN_PREFIX);
      networkType.append(getNetworkName()).append(getReportingAdType());
      return networkType.toString();
    }
  }

  @Override
  public String getNetworkRequestID() {
    return mNetworkRequestId;
  }

  @Override
  public Double getRevenue() {
    return mRevenue;
  }

  @Override
  public String getAdGroupName() {
    // The ad group name and the line item name both return the MAX network placement.
    return mNetworkPlacement;
  }

  @Override
  public String getAdGroupId() {
    // The ad group id and the line item id both return the MAX ad unit id.
    return mAdUnitId;
  }

  @Override
  public String getNetworkLineItemName() {
    return mNetworkPlacement;
  }

  @Override
  public String getNetworkLineItemId() {
    return mAdUnitId;
  }

  @Override
  public String getNetworkName() {
    return mNetworkName;
  }

  @Override
  public String getEosNetworkName() {
    return getNetworkName();
  }

  protected String getReportingAdType() {
    return "";
  }

  /**
   * Revenue precision is not read here; it is set only by onAdRevenuePaid.
   */
  protected void onAdLoaded(MaxAd maxAd) {
    mAdUnitId = maxAd.getAdUnitId();
    mNetworkName = maxAd.getNetworkName();
    mNetworkPlacement = maxAd.getNetworkPlacement();
    mRevenue = maxAd.getRevenue();
  }

  @Override
  public void onAdRevenuePaid(final MaxAd maxAd) {
    // Overwrites the values copied at load with the ones sent alongside the paid revenue.
    mRevenue = maxAd.getRevenue();
    mRevenuePrecision = maxAd.getRevenuePrecision();
    mNetworkName = maxAd.getNetworkName();
    mAdUnitId = maxAd.getAdUnitId();
    mNetworkPlacement = maxAd.getNetworkPlacement();

    if (mDelegate != null) {
      // Sent after the fields are updated, so the delegate reads fresh revenue and precision.
      mDelegate.onReceivedIlrd();
    }
  }

  protected void onAdClick(String rawAdUnitId) {
    logDebug(LOG_TAG, "Ad clicked for ad unit id: " + rawAdUnitId);

    // The delegate is notified first, and both click reports are sent whether or not a delegate
    // exists.
    if (mDelegate != null) {
      mDelegate.onClickedAd(this);
    }

    mReportService.reportClick(mAd, null);
    mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
  }

  protected void logDebug(String tag, String message) {
    logDebug(tag, message, null);
  }

  protected void logDebug(String tag, String message, Object adInfo) {
    StringBuilder builder = new StringBuilder();
    builder.append(message);

    if (adInfo != null) {
      // The hash code tells ad object instances apart in the logs.
      builder.append(", adUnitId: ").append(getVic()).append(", ad hashCode: ").append(adInfo.hashCode());
    }

    AdLog.d(tag, builder.toString());
  }

  protected void logError(String tag, String message) {
    AdLog.e(tag, getVic() + ", " + message);
  }

  protected void loadBidsForAmazon() {
    Class clazz = ReflectionClass.load(APPLOVIN_AMAZON_PREBID_FETCHER);
    // When the fetcher class is absent, the failure hook still runs, so the subclass loads without
    // a bid.
    if (clazz == null) {
      loadedBidsForAmazonFailed(null);
      return;
    }

    try {
      // The fetcher must declare a constructor taking an ad slot type, two strings and a Context,
      // matching the invoke arguments.
      ReflectionConstructor constructor = new ReflectionConstructor(clazz, LineItem.AdSlotType.class,
          String.class, String.class, Context.class);
      final Object fetcher = constructor.invoke(getAdSlotType(), getVic(), getRequestId(), mContext);

      // An object of any other type counts as a failure and gets a null error.
      if (fetcher instanceof AmazonPrebidFetcher) {
        ((AmazonPrebidFetcher)fetcher).performPrebidAdLoad(new AmazonPrebidFetcher.FetcherCallback() {
          @Override
          public void onFailed(Object error) {
            loadedBidsForAmazonFailed(error);
          }

          @Override
          public void onSuccess(Object response) {
            loadedBidsForAmazonSuccess(response);
          }
        });
      } else {
        loadedBidsForAmazonFailed(null);
      }
    } catch (Exception e) {
      AdLog.w(LOG_TAG, "Exception " + e);
      // Reflection or fetcher errors are logged and turned into the failure hook, so the MAX load
      // is not left hanging.
      loadedBidsForAmazonFailed(null);
    }
  }

  // sub-classes can override these handlers
  protected void loadedBidsForAmazonSuccess(Object response) {  }
  /**
   * The default hooks do nothing, so a subclass that does not override them never loads after a
   * prebid request.
   */
  protected void loadedBidsForAmazonFailed(Object error) {  }
}
