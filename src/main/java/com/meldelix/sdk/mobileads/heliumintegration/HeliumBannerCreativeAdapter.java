/*
 * Shows Helium banner ads. loadAd(Context) creates or reuses a HeliumBannerAd, attaches a fresh
 * listener, subscribes to ILRD data, and optionally clears the old banner. It then requests the
 * placement at a size fixed in the constructor. The listener sends results back. A cache stores
 * the bid info and loaded size and tells the delegate. An added view reports impression details, a
 * recorded impression reports expand details, and clicks go to the base onAdClick. showAd hands
 * the banner to the container, and destroyAd releases it so the next load builds a new one.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.heliumsdk.ad.HeliumBannerAd;
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;

import java.util.Map;

public class HeliumBannerCreativeAdapter extends BaseHeliumCreativeAdapter {
  private static final String LOG_TAG = "HeliumBannerCreativeAdapter";

  /**
   * Chosen once in the constructor from the requested width and height.
   */
  private final HeliumBannerAd.HeliumBannerSize mRequestedBannerSize;
  private HeliumBannerAd mBannerAd;
  /**
   * Size reported by Helium on a successful cache. It is null before any load and after a failed
   * cache, and getBannerAdSize reads it.
   */
  private Size loadedBannerSize;
  /**
   * Set when a cached ad is passed to a delegate and reset to 0 by destroyAd. Impression reports
   * subtract it from the current time.
   */
  private long mLoadCompleteTime = 0;

  HeliumBannerCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
      AdConfiguration config, int adWidth, int adHeight) {

    super(ad, delegate, reportService, config);

    mPlacementName = getPlacementName();
    mRequestedBannerSize = getRequestedBannerAdSize(adWidth, adHeight);
  }

  private HeliumBannerAdListener createHeliumBannerAdListener() {
    return new HeliumBannerAdListener() {

      // This overload is left empty; the overload that also takes the loaded size handles caching.
      @Override
      public void onAdCached(String placementName, String cacheId, Map<String, String> winningBidInfo, ChartboostMediationAdException heliumException) {
      }

      @Override
      public void onAdCached(String placementName, String requestIdentifier, Map<String, String> winningBidInfo, ChartboostMediationAdException
          heliumException, Size loadedBannerSize) {
        if (heliumException != null) {
          final String error = heliumErrorToString(heliumException);
          logError(LOG_TAG, "Ad cache failed for placement: " + placementName + ". " + error);
          // Clears the size of any earlier ad, so getBannerAdSize returns null after a failure.
          HeliumBannerCreativeAdapter.this.loadedBannerSize = null;
          if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(HeliumBannerCreativeAdapter.this, error);
          }
        } else {
          logDebug(LOG_TAG, "Ad cached for placement: " + placementName + ", with loadId " + requestIdentifier + ", and winningBidInfo " + winningBidInfo);
          HeliumBannerCreativeAdapter.this.loadedBannerSize = loadedBannerSize;
          // Bid info is stored before onLoadedAd, so the delegate sees the new network type and
          // line item.
          setRequestIdAndWinningBidInfo(requestIdentifier, winningBidInfo);
          if (mDelegate != null) {
            mLoadCompleteTime = System.currentTimeMillis();
            mDelegate.onLoadedAd(HeliumBannerCreativeAdapter.this);
          }
        }
      }

      @Override
      public void onAdClicked(final String location) {
        onAdClick(location);
      }

      @Override
      public void onAdImpressionRecorded(String placementName) {
        logDebug(LOG_TAG, "Ad impression recorded for placement: " + placementName);

        mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
      }

      @Override
      public void onAdViewAdded(String placementName, View adView) {
        // Impression details are sent here because the reportImpressionDetails(String, long)
        // override does nothing.
        reportImpressionDetails();
      }
    };
  }

  /**
   * When the toggle disables destroying, the existing banner keeps its content. Otherwise clearAd
   * runs on it, including on a banner created in the same loadAd(Context) call.
   */
  private void destroyHeliumBannerBeforeLoadingIfFeatureToggled() {
    if (MeldelixAdsManager.isDestroyHeliumBannersBeforeLoadDisabled()) {
      logDebug(LOG_TAG, "Helium banner was not destroyed (cleared) before loading", mBannerAd);
    } else {
      if (mBannerAd != null) {
        logDebug(LOG_TAG, "Helium banner was destroyed (cleared) before loading", mBannerAd);
        mBannerAd.clearAd();
      }
    }
  }

  private HeliumBannerAd.HeliumBannerSize getRequestedBannerAdSize(int width, int height) {
    // With super banners enabled, the exact dimensions are passed through; otherwise they map to
    // one of three fixed sizes.
    if (MeldelixAdsManager.isHeliumSuperBannerEnabled()) {
      return HeliumBannerAd.HeliumBannerSize.bannerSize(width, height);
    }
    return mapAdWidthAndHeightToHeliumBannerAdSize(width, height);
  }

  private void loadAd() {
    if (mBannerAd == null) {
      return;
    }

    logDebug(LOG_TAG, "loadAd", mBannerAd);

    // Adaptive banners get WRAP_CONTENT layout params before loading.
    if (mRequestedBannerSize.isAdaptive()) {
      mBannerAd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // Keywords are set before load so they apply to this request.
    setKeywords(mBannerAd.getKeywords());
    mBannerAd.load(mPlacementName, mRequestedBannerSize);
  }

  private HeliumBannerAd.HeliumBannerSize mapAdWidthAndHeightToHeliumBannerAdSize(int width, int height) {

    final HeliumBannerAd.HeliumBannerSize adSize;

    // Only an exact width-and-height match counts. Any other pair, such as a leaderboard width
    // with a different height, maps to STANDARD.
    final boolean isLeaderboard = (width == BannerAdSizes.LEADERBOARD_WIDTH &&
        height == BannerAdSizes.LEADERBOARD_HEIGHT);

    final boolean isMedium = (width == BannerAdSizes.MEDIUM_WIDTH &&
        height == BannerAdSizes.MEDIUM_HEIGHT);

    if (isLeaderboard) {
      adSize = HeliumBannerAd.HeliumBannerSize.LEADERBOARD;
    } else if (isMedium) {
      adSize = HeliumBannerAd.HeliumBannerSize.MEDIUM;
    } else {
      adSize = HeliumBannerAd.HeliumBannerSize.STANDARD;
    }

    return adSize;
  }

  private void reportImpressionDetails() {

    // Each default stays in place if its getter throws, because the catch blocks are empty.
    String networkRequestID = ZAPConstants.NETWORK_REQUEST_ID_MISSING;
    String networkType = ZAPConstants.NETWORK_TYPE_MISSING;
    String impressionId = "";
    Long adSize = null;

    try {
      networkRequestID = getNetworkRequestID();
    } catch(Exception e) {}

    try {
      networkType = getNetworkType();
    } catch(Exception e) {}

    try {
      // If getImpressionId throws, the size is not computed and stays null.
      impressionId = mAd.getImpressionId();

      if (mBannerAd != null) {
        final Size bannerSize = mBannerAd.getCreativeSizeDips();
        adSize = BannerAdSizes.convertAdSizeToLong(bannerSize.getWidth(), bannerSize.getHeight());
      }

    } catch (Exception e) {
      AdLog.w(LOG_TAG, "Exception when trying to report impression details");
    }

    // The last value is the time elapsed since the ad finished loading.
    mReportService.reportImpressionDetails(
        impressionId,
        getNetworkLineItemId(),
        getNetworkLineItemName(),
        getCreativeId(),
        adSize,
        networkRequestID,
        networkType,
        System.currentTimeMillis() - mLoadCompleteTime);
  }

  @Override
  public void destroyAd() {
    AdLog.d(LOG_TAG, "destroyAd");
    if (mBannerAd != null) {
      mBannerAd.destroy();
      // Nulling the field makes the next loadAd(Context) create a new banner, and makes onReusedAd
      // and showAd skip it.
      mBannerAd = null;
    }

    // Reset so a later impression does not measure elapsed time from an old load.
    mLoadCompleteTime = 0;
    super.destroyAd();
  }

  @Override
  public Long getBannerAdSize() {
    /*
    For adaptive banners, the size mapped to the Long is not really meaningful.
    */

    return loadedBannerSize == null ? null :
        BannerAdSizes.convertAdSizeToLong(loadedBannerSize.getWidth(), loadedBannerSize.getHeight());
  }

  @Override
  protected String getReportingAdType() {
    return ":BAN";
  }

  @Override
  public void loadAd(Context context) {

    // Without a delegate, nothing is created, subscribed or loaded.
    if (mDelegate == null) {
      return;
    }

    if (mBannerAd == null) {
      mBannerAd = new HeliumBannerAd(context);
    }

    // A new listener is attached on every load and replaces any earlier one.
    mBannerAd.setHeliumBannerAdListener(createHeliumBannerAdListener());
    // Subscribe for HeliumIlrd events
    subscribeIlrd();

    destroyHeliumBannerBeforeLoadingIfFeatureToggled();

    loadAd();
  }

  @Override
  public void onReusedAd(LineItem ad) {
    logDebug(LOG_TAG, "onReusedAd");

    // mBannerAd might be null, e.g. after destroyAd().
    if (mBannerAd != null) {

      // Clears the shown ad and reloads with the same size and fresh keywords, keeping the
      // listener and ILRD subscription from the last loadAd(Context).
      mBannerAd.clearAd();

      loadAd();
    }
  }

  @Override
  public void reportImpressionDetails(String rawAdUnitId, long time) {
    // Banner impression details are reported from onAdViewAdded instead.
  }

  @Override
  public void showAd(AdContainer adContainer) {
    // The container is stored even when there is no banner to show.
    mContainer = adContainer;

    if (mBannerAd != null) {
      logDebug(LOG_TAG, "showAd", mBannerAd);
      mContainer.showAd(mBannerAd);
    } else {
      logDebug(LOG_TAG, "showAd: no banner ad");
    }
  }

  @Override
  protected void unsubscribeIlrd() {
    // Banners stay subscribed to Helium ILRD events so ILRD data of later shows is still received.
  }
}
