package com.meldelix.sdk.mobileads.applovinintegration;

import android.content.res.Resources;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;

/**
 * Creates the creative adapter of an AppLovin line item by its slot type: a banner within the
 * maximum size in pixels (the standard 320x50 dp banner when the game set none, 0x0) for a banner
 * slot, a rewarded ad for a rewarded slot, else an interstitial.
 */
public final class AppLovinCreativeAdapterFactory {

  private AppLovinCreativeAdapterFactory() {
  }

  public static CreativeAdapter createCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate,
      AdReportService reportService, AdConfiguration configuration, int maxAdWidth, int maxAdHeight) {
    LineItem.AdSlotType slotType = lineItem.getAdSlotType();
    if (slotType == LineItem.AdSlotType.Banner) {
      if (maxAdWidth == 0 && maxAdHeight == 0) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        maxAdWidth = Math.round(BannerAdSizes.STANDARD_WIDTH * density);
        maxAdHeight = Math.round(BannerAdSizes.STANDARD_HEIGHT * density);
      }
      return new AppLovinBannerCreativeAdapter(lineItem, delegate, reportService, configuration, maxAdWidth, maxAdHeight);
    }
    if (slotType == LineItem.AdSlotType.Rewarded) {
      return new AppLovinRewardedCreativeAdapter(lineItem, delegate, reportService, configuration);
    }
    return new AppLovinInterstitialCreativeAdapter(lineItem, delegate, reportService, configuration);
  }
}
