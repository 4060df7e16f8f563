/*
 * Loads one AppLovin MAX banner view at the width and height given at construction, hands it to an
 * ad container when asked to show, and reports impression, click and expand details. loadAd builds
 * the MaxAdView, registers this adapter as its ad and revenue listener and turns off auto refresh
 * and auto retries. It then loads directly or, with Amazon prebid enabled, through the base class
 * fetcher, whose callbacks attach the bid result and start the load. onAdLoaded records the load
 * time and the served size before telling the delegate. destroyAd detaches the listeners and drops
 * the view, and each later step checks for that null view.
 */
package com.meldelix.sdk.mobileads.applovinintegration;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;

public class AppLovinBannerCreativeAdapter extends BaseAppLovinCreativeAdapter implements MaxAdViewAdListener {

  private static final String LOG_TAG = AppLovinBannerCreativeAdapter.class.getSimpleName();
  /**
   * Created in loadAd and set back to null by destroyAd; the impression report, showAd and both
   * Amazon callbacks check for null before using it.
   */
  private MaxAdView mBannerAd;
  /**
   * Wall-clock milliseconds of the last onAdLoaded; it stays zero until then, so the time since
   * load is reported as 0 before any load.
   */
  private long mLoadCompleteTime;
  private final int maxAdHeight;
  private final int maxAdWidth;

  /**
   * Size reported by the loaded ad; null until onAdLoaded, when the impression report falls back
   * to the constructor's maximum size.
   */
  private AppLovinSdkUtils.Size bannerSize;

  AppLovinBannerCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
      AdConfiguration adConfiguration, int maxAdWidth, int maxAdHeight) {
    super(lineItem, delegate, reportService, adConfiguration);
    this.maxAdWidth = maxAdWidth;
    this.maxAdHeight = maxAdHeight;
  }

  @Override
  protected String getReportingAdType() {
    // Appended by the base getNetworkType, giving for example "AppLovin:BAN" when no network name
    // is known.
    return ":BAN";
  }


  @Override
  public void reportImpressionDetails(String rawAdUnitId, long time) {
    // Both arguments are ignored; every reported value comes from this adapter's own state.
    reportImpressionDetails();
  }

  private void reportImpressionDetails() {
    // Stays empty if reading the impression id from mAd throws.
    String impressionId = "";
    String networkRequestId = ZAPConstants.NETWORK_REQUEST_ID_MISSING;
    // Each lookup is guarded on its own, so one failure leaves only that field at its MISSING
    // constant and the report is still sent.
    try {
      networkRequestId = getNetworkRequestID();
    } catch (Exception e) {
      // NoOp
    }
    String networkType = ZAPConstants.NETWORK_TYPE_MISSING;
    try {
      networkType = getNetworkType();
    } catch (Exception e) {
      // NoOp
    }

    // Stays null when there is no banner view, so no size is reported for a destroyed or never
    // created banner.
    Long adSize = null;
    try {
      impressionId = mAd.getImpressionId();
      if (mBannerAd != null) {
        // Prefers the size the loaded ad reported over the maximum size the adapter was built
        // with.
        if (null != bannerSize) {
          adSize = BannerAdSizes.convertAdSizeToLong(bannerSize.getWidth(), bannerSize.getHeight());
        } else {
          adSize = BannerAdSizes.convertAdSizeToLong(maxAdWidth, maxAdHeight);
        }
      }
    } catch (Exception e) {
      AdLog.w(LOG_TAG, "Exception when trying to report impression details " + e.getMessage());
    }

    // The last argument is the time since load; for example, a load at 1000 ms and a report at
    // 4500 ms gives 3500, and no load yet gives 0.
    mReportService.reportImpressionDetails(impressionId,
        getNetworkLineItemId(),
        getNetworkLineItemName(),
        getCreativeId(), adSize,
        networkRequestId,
        networkType,
        mLoadCompleteTime > 0 ? System.currentTimeMillis() - mLoadCompleteTime : 0);
  }

  @Override
  public void destroyAd() {
    AdLog.d(LOG_TAG, "destroyAd");

    if (mBannerAd != null) {
      // Listeners are cleared before destroy, so callbacks arriving afterwards no longer reach
      // this adapter.
      mBannerAd.setListener(null);
      mBannerAd.setRevenueListener(null);
      mBannerAd.destroy();

      mBannerAd = null;
    }

    super.destroyAd();
  }

  @Override
  public void loadAd(Context context) {
    this.mContext = context;
    // Without a delegate no view is created, so the view field keeps whatever value it already
    // had.
    if (mDelegate == null) {
      return;
    }

    // getVic() supplies the MAX ad unit id; validateAd treats an empty value as a missing ad unit.
    mBannerAd = new MaxAdView(getVic(), context);
    mBannerAd.setListener(this);
    mBannerAd.setRevenueListener(this);

    // Fixes the view's layout size to the maximum dimensions passed to the constructor.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxAdWidth, maxAdHeight);
    mBannerAd.setLayoutParams(layoutParams);

    // Keep the banner from refreshing on its own.
    mBannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
    mBannerAd.stopAutoRefresh();

    // Asks MAX not to retry failed loads on its own; a failure goes to the delegate through
    // onAdLoadFailed.
    mBannerAd.setExtraParameter(DISABLE_AUTO_RETRIES_PARAMETER_NAME, DISABLE_AUTO_RETRIES_PARAMETER_VALUE);

    // With Amazon prebid enabled, the MAX load starts later, in one of the loadedBidsForAmazon
    // callbacks.
    if (MeldelixAdsManager.isAmazonPrebidEnabled()) {
      loadBidsForAmazon();
    } else {
      mBannerAd.loadAd();
    }
  }

  @Override
  protected void loadedBidsForAmazonFailed(Object error) {
    // The banner may have been destroyed while the prebid request was still pending.
    if (mBannerAd == null) {
      return;
    }
    // The error may be null when the fetcher could not be created; the banner is loaded either
    // way, so a failed prebid never blocks the MAX load.
    mBannerAd.setLocalExtraParameter(AMAZON_AD_ERROR, error);
    mBannerAd.loadAd();
  }

  @Override
  protected void loadedBidsForAmazonSuccess(Object response) {
    if (mBannerAd == null) {
      return;
    }
    mBannerAd.setLocalExtraParameter(AMAZON_AD_RESPONSE, response);
    mBannerAd.loadAd();
  }

  @Override
  public void showAd(AdContainer container) {
    // The container is kept even when there is no banner to show.
    mContainer = container;

    if (mBannerAd != null) {
      logDebug(LOG_TAG, "showAd", mBannerAd);

      mContainer.showAd(mBannerAd);
    } else {
      logDebug(LOG_TAG, "showAd: no banner ad");
    }
  }

  @Override
  public void onAdClicked(MaxAd maxAd) {
    onAdClick(maxAd.getAdUnitId());
  }

  @Override
  public void onAdLoadFailed(final String adUnitId, final MaxError error) {
    // Keeps the failing ad unit id so getAdGroupId and getNetworkLineItemId still report it when
    // no ad has loaded.
    mAdUnitId = adUnitId;
    if (mDelegate != null) {
      mDelegate.onFailedToLoadAd(this, error.getMessage());
    }
  }

  @Override
  public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
    // No-op
  }

  @Override
  public void onAdDisplayed(MaxAd maxAd) {
    // No-op
  }

  @Override
  public void onAdExpanded(final MaxAd maxAd) {
    // Reports the expand with the same request id, network type and ad group id that click reports
    // use.
    mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
  }

  @Override
  public void onAdCollapsed(final MaxAd maxAd) {
    // No-op
  }

  @Override
  public void onAdHidden(final MaxAd maxAd) {
    // No-op
  }

  @Override
  public void onAdLoaded(final MaxAd maxAd) {
    mLoadCompleteTime = System.currentTimeMillis();
    // The base class copies the ad unit id, network name, placement and revenue before the
    // delegate is told the ad loaded.
    super.onAdLoaded(maxAd);
    // Stored before the delegate callback, so an impression report that follows it uses the served
    // size.
    bannerSize = maxAd.getSize();

    if (mDelegate != null) {
      mDelegate.onLoadedAd(this);
    }
  }

  @Override
  public void onReusedAd(LineItem reusedFor) {
    // The existing banner view is kept as it is for the reused line item.
    logDebug(LOG_TAG, "onReusedAd - no-op");
  }

  @Override
  protected void unsubscribeIlrd() {
    // No op.
  }
}
