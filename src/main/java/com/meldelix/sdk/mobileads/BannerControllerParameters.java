package com.meldelix.sdk.mobileads;

/**
 * What a banner controller is created with: its ad slot and the banner view it shows ads in.
 */
public class BannerControllerParameters {
    final String mAdSlotName;
    final BaseBannerView mBannerView;

    public BannerControllerParameters(String adSlotName, BaseBannerView bannerView) {
        mAdSlotName = adSlotName;
        mBannerView = bannerView;
    }
}
