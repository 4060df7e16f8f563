/*
 * Stand-in for Chartboost Mediation's banner view (the SDK is an ad service, not rebuilt here): it
 * loads a banner placement's auction winner in the size asked for, and shows it (a solid colour)
 * once the view is on screen: the ad's view is added and its impression recorded, whose revenue
 * data goes to the ILRD subscribers. A tap on a shown ad is a click. Every answer comes on the
 * main thread.
 */
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.widget.FrameLayout;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.Keywords;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class HeliumBannerAd extends FrameLayout {
    /**
     * A banner size in dp: one of the three standard ones, or an adaptive one of any width and
     * height.
     */
    public static class HeliumBannerSize {
        public static final HeliumBannerSize STANDARD = new HeliumBannerSize(320, 50, false);
        public static final HeliumBannerSize MEDIUM = new HeliumBannerSize(300, 250, false);
        public static final HeliumBannerSize LEADERBOARD = new HeliumBannerSize(728, 90, false);

        private final int mWidth;
        private final int mHeight;
        private final boolean mAdaptive;

        private HeliumBannerSize(int width, int height, boolean adaptive) {
            mWidth = width;
            mHeight = height;
            mAdaptive = adaptive;
        }

        public static HeliumBannerSize bannerSize(int width, int height) {
            return new HeliumBannerSize(width, height, true);
        }

        public boolean isAdaptive() {
            return mAdaptive;
        }
    }

    private final Keywords mKeywords = new Keywords();
    private HeliumBannerAdListener mListener;
    private String mPlacementName;
    private Map<String, String> mWinningBidInfo;
    private Size mSize;
    private boolean mShown;

    public HeliumBannerAd(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (mShown && mListener != null) {
                mListener.onAdClicked(mPlacementName);
            }
        });
    }

    public void setHeliumBannerAdListener(HeliumBannerAdListener listener) {
        mListener = listener;
    }

    public Keywords getKeywords() {
        return mKeywords;
    }

    /**
     * Caches the placement's auction winner, or fails when the SDK has not started or the
     * placement is no banner placement or has no bid.
     */
    public void load(String placementName, HeliumBannerSize size) {
        mPlacementName = placementName;
        answer(() -> {
            String loadId = UUID.randomUUID().toString();
            try {
                HeliumSdk.format(placementName, "banner");
                mWinningBidInfo = HeliumSdk.auction(placementName);
            } catch (ChartboostMediationAdException e) {
                mListener.onAdCached(placementName, loadId, Collections.emptyMap(), e, null);
                return;
            }
            mSize = new Size(size.mWidth, size.mHeight);
            mShown = false;
            setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
            mListener.onAdCached(placementName, loadId, mWinningBidInfo, null, mSize);
            if (isAttachedToWindow()) {
                show();
            }
        });
    }

    public Size getCreativeSizeDips() {
        return mSize;
    }

    /**
     * Takes the cached ad away.
     */
    public void clearAd() {
        mWinningBidInfo = null;
        mSize = null;
        mShown = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void destroy() {
        clearAd();
        mListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        answer(this::show);
    }

    private void show() {
        if (mWinningBidInfo != null && !mShown) {
            mShown = true;
            mListener.onAdViewAdded(mPlacementName, this);
            mListener.onAdImpressionRecorded(mPlacementName);
            HeliumSdk.impression(mPlacementName, mWinningBidInfo);
        }
    }

    /**
     * Runs on the main thread unless the banner was destroyed (its listener taken away) first.
     */
    private void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                answer.run();
            }
        });
    }
}
