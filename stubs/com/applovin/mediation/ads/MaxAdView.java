/*
 * Stand-in for AppLovin MAX's banner view (the SDK is an ad service, not rebuilt here): it loads a
 * banner for its ad unit (320x50 dp, 728x90 on a tablet), which is displayed and pays its revenue
 * once the view is on screen; a tap is a click that opens the ad (expanded) and returns (collapsed).
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {
    private final StandInAd mAd;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        boolean tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        mAd = new StandInAd(adUnitId, context,
                tablet ? new AppLovinSdkUtils.Size(728, 90) : new AppLovinSdkUtils.Size(320, 50), 0.5);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        setOnClickListener(view -> {
            MaxAdViewAdListener listener = (MaxAdViewAdListener) mAd.mListener;
            if (mAd.isLoaded() && listener != null) {
                listener.onAdClicked(mAd);
                listener.onAdExpanded(mAd);
                listener.onAdCollapsed(mAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        mAd.mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mAd.mRevenueListener = listener;
    }

    /**
     * Settings for the mediated networks' adapters; the stand-in mediates none, so they change
     * nothing.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    /**
     * The stand-in loads only when asked, so there is no refresh to stop.
     */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        mAd.load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAd.post(() -> mAd.display(false));
    }

    public void destroy() {
        mAd.destroy();
    }
}
