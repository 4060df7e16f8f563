package com.meldelix.sdk.mobileads;

import android.app.ActivityManager;
import android.content.Context;

import com.meldelix.sdk.mobileads.applovinintegration.AppLovinCreativeAdapterFactory;
import com.meldelix.sdk.mobileads.heliumintegration.HeliumCreativeAdapterFactory;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Selects an ad slot's line items at the ad server and loads the first whose creative adapter
 * validates and loads; a line item that fails is skipped for the next. A controller (banner or
 * full-screen) creates each adapter with itself as the delegate, and passes the adapter's load
 * callbacks on to onLoadedAd and onFailedToLoadAd. Everything runs on the main thread.
 */
class AdSlotLoader {
    private static final String LOG_TAG = AdSlotLoader.class.getSimpleName();

    /**
     * The controller that loads through the loader.
     */
    interface Listener {
        /**
         * The line item's adapter, with the controller as its delegate; null when none fits.
         */
        CreativeAdapter createCreativeAdapter(LineItem ad);

        /**
         * The result's ad is the line item whose adapter loaded.
         */
        void onSlotLoaded(AdSlotResult result, CreativeAdapter adapter);

        /**
         * The selection failed or was empty, or none of its line items loaded.
         */
        void onSlotFailed(AdSlotResult result);
    }

    private final Context mContext;
    private final Listener mListener;
    private int mLoadCount;
    private AdSlotResult mResult;
    private Iterator<LineItem> mNextAds;
    private CreativeAdapter mLoadingAdapter;

    AdSlotLoader(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Starts a new selection and load; one under way is dropped.
     */
    void load(String adSlotName, LineItem.AdSlotType adSlotType, Map<String, AdTargetingValue> targetingParameters) {
        cancel();
        final int load = mLoadCount;
        MeldelixAdsManager.getInstance().getConfiguration().getRemoteService().selectAds(adSlotName, adSlotType,
                new HashMap<>(targetingParameters), result -> {
                    if (load == mLoadCount) {
                        mResult = result;
                        mNextAds = result.ads.iterator();
                        loadNextAd();
                    }
                });
    }

    private void loadNextAd() {
        while (mNextAds.hasNext()) {
            LineItem ad = mNextAds.next();
            CreativeAdapter adapter = mListener.createCreativeAdapter(ad);
            AdValidation validation = adapter != null ? adapter.validateAd() : null;
            if (validation != null && validation.isValid()) {
                mLoadingAdapter = adapter;
                adapter.loadAd(mContext);
                return;
            }
            AdLog.w(LOG_TAG, "Skipped line item " + ad.getLineItemId() + ": "
                    + (validation != null ? validation.errorMessage : "no creative adapter for " + ad.getAdCreativeType()));
            if (adapter != null) {
                adapter.destroyAd();
            }
        }
        mListener.onSlotFailed(mResult);
    }

    /**
     * An adapter loaded; an adapter that this loader is not loading is ignored.
     */
    void onLoadedAd(CreativeAdapter adapter) {
        if (adapter == mLoadingAdapter) {
            mLoadingAdapter = null;
            mResult.ad = adapter.getAd();
            mListener.onSlotLoaded(mResult, adapter);
        }
    }

    /**
     * An adapter failed to load: the next line item is tried.
     */
    void onFailedToLoadAd(CreativeAdapter adapter, String errorCode) {
        if (adapter == mLoadingAdapter) {
            AdLog.w(LOG_TAG, "Line item " + adapter.getAd().getLineItemId() + " failed to load: " + errorCode);
            mLoadingAdapter = null;
            adapter.destroyAd();
            loadNextAd();
        }
    }

    /**
     * Drops the load under way and destroys the adapter it was loading.
     */
    void cancel() {
        mLoadCount++;
        if (mLoadingAdapter != null) {
            mLoadingAdapter.destroyAd();
            mLoadingAdapter = null;
        }
    }

    /**
     * The creative adapter that the creative type needs, or null for a type without one. An
     * image is shown at the placement type, MRAID markup inline unless the placement is
     * Interstitial; a mediated type is created by its package's factory, within the maximum size
     * for a banner.
     */
    static CreativeAdapter createCreativeAdapter(LineItem ad, LineItem.AdCreativeType type,
            ImageCreativeAdapter.PlacementType placementType, CreativeAdapterDelegate delegate, AdConfiguration configuration,
            FacebookDelegate facebookDelegate, int maxAdWidth, int maxAdHeight) {
        AdReportService reportService = configuration.getReportService();
        if (type == null) {
            return null;
        }
        switch (type) {
            case Image:
                return new ImageCreativeAdapter(ad, placementType, delegate, reportService);
            case MRAID:
                return new MRAIDCreativeAdapter(ad, placementType == ImageCreativeAdapter.PlacementType.Interstitial
                        ? MRAIDWebView.PlacementType.Interstitial : MRAIDWebView.PlacementType.Inline,
                        delegate, reportService, facebookDelegate, configuration);
            case AppLovin:
                return AppLovinCreativeAdapterFactory.createCreativeAdapter(ad, delegate, reportService, configuration, maxAdWidth, maxAdHeight);
            case MediationDebugger:
                return new MediationDebuggerCreativeAdapter(ad, delegate, reportService);
            case Helium:
                return HeliumCreativeAdapterFactory.createCreativeAdapter(ad, delegate, reportService, configuration,
                        maxAdWidth, maxAdHeight);
            default:
                return null;
        }
    }

    /**
     * True while the system reports low memory; the controllers then load nothing.
     */
    static boolean isMemoryLow(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}
