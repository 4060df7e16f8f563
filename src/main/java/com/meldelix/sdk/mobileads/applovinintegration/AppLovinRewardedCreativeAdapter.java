/*
 * Loads and shows one AppLovin MAX rewarded ad and passes its callbacks, including the reward
 * grant, to the delegate. loadAd obtains the ad from MaxRewardedAd.getInstance, registers this
 * adapter as its ad and revenue listener and disables auto retries. It then loads directly or once
 * the base class Amazon prebid fetch reports back. showDirectAd displays the ad with custom data
 * built from the raw ad unit id. Display, close and load failure map onto the delegate's direct-ad
 * callbacks.
 */
package com.meldelix.sdk.mobileads.applovinintegration;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.LineItem;

public class AppLovinRewardedCreativeAdapter extends BaseAppLovinCreativeAdapter implements MaxRewardedAdListener {

  private static final String LOG_TAG = AppLovinRewardedCreativeAdapter.class.getSimpleName();
  private MaxRewardedAd mRewardedAd;

  AppLovinRewardedCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
      AdConfiguration adConfiguration) {
    super(lineItem, delegate, reportService, adConfiguration);
  }

  @Override
  protected String getReportingAdType() {
    // Appended by the base getNetworkType, for example "AppLovin:RWD" when no network name is
    // known.
    return ":RWD";
  }

  @Override
  public void destroyAd() {
    logDebug(LOG_TAG, "destroyAd");

    if (mRewardedAd != null) {
      // Listeners are cleared before destroy so no further callbacks arrive here; nulling the
      // field makes the Amazon callbacks do nothing.
      mRewardedAd.setListener(null);
      mRewardedAd.setRevenueListener(null);
      mRewardedAd.destroy();

      mRewardedAd = null;
    }

    super.destroyAd();
  }

  @Override
  public void loadAd(Context context) {
    mContext = context;
    // The context is saved even when there is no delegate and nothing is loaded.
    if (mDelegate == null) {
      return;
    }

    // Obtained through getInstance rather than constructed, unlike the banner and interstitial
    // adapters.
    mRewardedAd = MaxRewardedAd.getInstance(getVic(), context);
    mRewardedAd.setListener(this);
    mRewardedAd.setRevenueListener(this);
    // Disables MAX's automatic retries, so a failed load ends in onAdLoadFailed and the delegate.
    mRewardedAd.setExtraParameter(DISABLE_AUTO_RETRIES_PARAMETER_NAME, DISABLE_AUTO_RETRIES_PARAMETER_VALUE);

    // When prebid is on, loadAd is deferred to whichever Amazon callback fires.
    if (MeldelixAdsManager.isAmazonPrebidEnabled()) {
      loadBidsForAmazon();
    } else {
      mRewardedAd.loadAd();
    }
  }

  @Override
  protected void loadedBidsForAmazonFailed(Object error) {
    // The ad may have been destroyed before the prebid result arrived.
    if (mRewardedAd == null) {
      return;
    }
    // A null error comes from a missing or unusable fetcher; the MAX load still proceeds.
    mRewardedAd.setLocalExtraParameter(AMAZON_AD_ERROR, error);
    mRewardedAd.loadAd();
  }

  @Override
  protected void loadedBidsForAmazonSuccess(Object response) {
    if (mRewardedAd == null) {
      return;
    }
    mRewardedAd.setLocalExtraParameter(AMAZON_AD_RESPONSE, response);
    mRewardedAd.loadAd();
  }

  @Override
  public void showAd(AdContainer container) {
    // No op.
  }

  @Override
  public void showDirectAd(String rawAdUnitId) {
    // Shows with no placement name and custom data from createCustomData; the context stored by
    // loadAd must be an Activity, because it is cast.
    mRewardedAd.showAd(null, createCustomData(rawAdUnitId), (Activity) mContext);
  }

  @Override
  public void onAdClicked(final MaxAd maxAd) {
    onAdClick(maxAd.getAdUnitId());
  }

  @Override
  public void onAdLoadFailed(final String adUnitId, final MaxError error) {
    // Keeps the failing ad unit id so the id getters report it after a failure.
    mAdUnitId = adUnitId;
    if (mDelegate != null) {
      mDelegate.onFailedToLoadAd(this, error.getMessage());
    }
  }

  @Override
  public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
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
    // Closing the rewarded ad is reported as the direct ad closing, separately from any reward.
    if (mDelegate != null) {
      mDelegate.onDirectAdClosed(this);
    }
  }

  @Override
  public void onAdLoaded(final MaxAd maxAd) {
    // The base class copies the ad unit id, network, placement and revenue before the delegate is
    // notified.
    super.onAdLoaded(maxAd);

    if (mDelegate != null) {
      mDelegate.onLoadedAd(this);
    }
  }

  @Override
  public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
    if (mDelegate != null) {
      // The reward's type and amount are not passed on; the delegate only learns that a credit is
      // due.
      mDelegate.onIncentivizedAdCredit();
    }
  }
}
