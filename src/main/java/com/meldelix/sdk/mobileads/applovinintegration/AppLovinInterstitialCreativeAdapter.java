/*
 * Loads one AppLovin MAX full-screen interstitial and turns its lifecycle callbacks into the
 * delegate's direct-ad events. loadAd creates the ad with this adapter as its ad and revenue
 * listener and auto retries off. It then loads directly or after the base class Amazon prebid
 * callback. Showing goes through showDirectAd rather than a container, so showAd does nothing. The
 * context stored at load time is later cast to an Activity for display.
 */
package com.meldelix.sdk.mobileads.applovinintegration;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.LineItem;

public class AppLovinInterstitialCreativeAdapter extends BaseAppLovinCreativeAdapter implements MaxAdListener {

  private static final String LOG_TAG = AppLovinInterstitialCreativeAdapter.class.getSimpleName();
  private MaxInterstitialAd mInterstitialAd;

  AppLovinInterstitialCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
      AdConfiguration adConfiguration) {
    super(lineItem, delegate, reportService, adConfiguration);
  }

  @Override
  protected String getReportingAdType() {
    // Appended by the base getNetworkType, for example "AppLovin:I12" when no network name is
    // known.
    return ":I12";
  }

  @Override
  public void destroyAd() {
    logDebug(LOG_TAG, "destroyAd");

    // Listeners are detached before destroy, so later SDK callbacks no longer reach this adapter;
    // the field is then nulled so the Amazon callbacks skip loading.
    if (mInterstitialAd != null) {
      mInterstitialAd.setListener(null);
      mInterstitialAd.setRevenueListener(null);
      mInterstitialAd.destroy();

      mInterstitialAd = null;
    }

    super.destroyAd();
  }

  @Override
  public void loadAd(Context context) {
    this.mContext = context;
    // The context is stored before this check, so it is kept even when no ad is created.
    if (mDelegate == null) {
      return;
    }

    mInterstitialAd = new MaxInterstitialAd(getVic(), context);
    mInterstitialAd.setListener(this);
    mInterstitialAd.setRevenueListener(this);
    // Turns off MAX's own retries; a load failure goes to the delegate through onAdLoadFailed.
    mInterstitialAd.setExtraParameter(DISABLE_AUTO_RETRIES_PARAMETER_NAME, DISABLE_AUTO_RETRIES_PARAMETER_VALUE);

    // With prebid enabled, the load runs later from loadedBidsForAmazonFailed or
    // loadedBidsForAmazonSuccess.
    if (MeldelixAdsManager.isAmazonPrebidEnabled()) {
      loadBidsForAmazon();
    } else {
      mInterstitialAd.loadAd();
    }

  }

  @Override
  protected void loadedBidsForAmazonFailed(Object error) {
    // The ad may have been destroyed while the prebid request was pending.
    if (mInterstitialAd == null) {
      return;
    }
    // A null error means the fetcher could not be built; the interstitial is loaded regardless.
    mInterstitialAd.setLocalExtraParameter(AMAZON_AD_ERROR, error);
    mInterstitialAd.loadAd();
  }

  @Override
  protected void loadedBidsForAmazonSuccess(Object response) {
    if (mInterstitialAd == null) {
      return;
    }
    mInterstitialAd.setLocalExtraParameter(AMAZON_AD_RESPONSE, response);
    mInterstitialAd.loadAd();
  }

  @Override
  public void showAd(AdContainer container) {
    // No op.
  }

  @Override
  public void showDirectAd(String rawAdUnitId) {
    // Expects loadAd to have run with an Activity context, since the stored context is cast to
    // Activity for display.
    mInterstitialAd.showAd((Activity) mContext);
  }

  @Override
  public void onAdClicked(final MaxAd maxAd) {
    onAdClick(maxAd.getAdUnitId());
  }

  @Override
  public void onAdLoadFailed(final String adUnitId, final MaxError error) {
    // Keeps the failing ad unit id for the ad group and line item id getters.
    mAdUnitId = adUnitId;
    if (mDelegate != null) {
      mDelegate.onFailedToLoadAd(this, error.getMessage());
    }
  }

  @Override
  public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
    // Display outcomes are reported as direct-ad events, matching isDirect returning true in the
    // base class.
    if (mDelegate != null) {
      mDelegate.onFailedToDisplayDirectAd(this);
    }
  }

  @Override
  public void onAdDisplayed(MaxAd maxAd) {
    if (mDelegate != null) {
      mDelegate.onDisplayedDirectAd(this);
    }
  }

  @Override
  public void onAdHidden(final MaxAd maxAd) {
    // A hidden interstitial is reported to the delegate as the direct ad closing.
    if (mDelegate != null) {
      mDelegate.onDirectAdClosed(this);
    }
  }

  @Override
  public void onAdLoaded(final MaxAd maxAd) {
    // Ad metadata is copied in the base class before the delegate learns of the load.
    super.onAdLoaded(maxAd);

    if (mDelegate != null) {
      mDelegate.onLoadedAd(this);
    }
  }
}
