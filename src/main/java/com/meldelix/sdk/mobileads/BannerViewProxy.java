package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * The AdContainer of a banner view: a creative adapter shows its ad view in the banner view.
 */
public class BannerViewProxy implements AdContainer {
    private final BaseBannerView mBannerView;

    BannerViewProxy(BaseBannerView bannerView) {
        mBannerView = bannerView;
    }

    @Override
    public void showAd(View view) {
        mBannerView.showAd(view);
    }
}
