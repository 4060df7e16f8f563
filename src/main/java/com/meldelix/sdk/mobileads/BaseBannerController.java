package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives a banner view for one ad slot: selects the slot's line items, loads the first creative
 * that validates and loads, presents it in the view once the view is visible (with hidden load,
 * at once at the ad's opacity), reports its impression, and rotates to the next selection on the
 * rotation interval while the view stays visible. Subclasses tell their delegate what happens
 * through the notifyDelegate hooks. It is the CreativeAdapterDelegate of the adapters it creates.
 * <p>
 * A loaded ad waits in mQueuedAdResult and mQueuedCreativeAdapter until presentAd makes it the
 * current one (mAdResult, mCreativeAdapter).
 */
public abstract class BaseBannerController implements BannerAd, BannerAdContainerDelegate, CreativeAdapterDelegate {
    private static final String LOG_TAG = BaseBannerController.class.getSimpleName();

    protected AdSlotResult mAdResult;
    protected AdSlotResult mQueuedAdResult;
    protected CreativeAdapter mCreativeAdapter;
    protected CreativeAdapter mQueuedCreativeAdapter;
    protected Banner.DisplayState mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
    protected Banner.LoadState mLoadState = Banner.LoadState.IDLE;
    /**
     * True while the ad being loaded or presented was loaded with the view hidden.
     */
    protected boolean mIsPrecache;

    private final Activity mActivity;
    private final String mAdSlotName;
    private final BaseBannerView mBannerView;
    private final Map<String, AdTargetingValue> mTargetingParameters = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRotation = this::onRotationDue;
    private final AdSlotLoader mLoader;
    private FacebookDelegate mFacebookDelegate;
    private int mMaxAdWidth;
    private int mMaxAdHeight;
    private boolean mContainerVisible;
    private boolean mDestroyed;
    private long mRotationDueAt;
    private long mRotationRemainingMs;

    BaseBannerController(Activity activity, BannerControllerParameters params) {
        mActivity = activity;
        mAdSlotName = params.mAdSlotName;
        mBannerView = params.mBannerView;
        mLoader = new AdSlotLoader(activity, new AdSlotLoader.Listener() {
            @Override
            public CreativeAdapter createCreativeAdapter(LineItem ad) {
                return AdSlotLoader.createCreativeAdapter(ad, getAdCreativeType(ad), getPlacementType(), BaseBannerController.this,
                        getConfiguration(), mFacebookDelegate, mMaxAdWidth, mMaxAdHeight);
            }

            @Override
            public void onSlotLoaded(AdSlotResult result, CreativeAdapter adapter) {
                onAdLoaded(result, adapter);
            }

            @Override
            public void onSlotFailed(AdSlotResult result) {
                AdLog.w(LOG_TAG, "No ad loaded for " + mAdSlotName + ": " + result.errorMessage);
                mLoadState = Banner.LoadState.IDLE;
                mIsPrecache = false;
                notifyDelegateFailedAd();
                startRotation();
            }
        });
    }

    String getAdSlotName() {
        return mAdSlotName;
    }

    Context getActivityContext() {
        return mActivity;
    }

    AdConfiguration getConfiguration() {
        return MeldelixAdsManager.getInstance().getConfiguration();
    }

    AdReportService getReportService() {
        return getConfiguration().getReportService();
    }

    /**
     * The opacity of an ad presented while the view is hidden (hidden load).
     */
    protected float getOpacityForAd(LineItem ad) {
        return 0f;
    }

    /**
     * The slot type the selection asks for, by its key.
     */
    String determineAdUnitFormat() {
        return LineItem.AdSlotType.Banner.getKey();
    }

    /**
     * Seconds between rotations; none when not positive.
     */
    int getDefaultRotationInterval() {
        return getConfiguration().getDefaultBannerRotationInterval();
    }

    protected ImageCreativeAdapter.PlacementType getPlacementType() {
        return ImageCreativeAdapter.PlacementType.Inline;
    }

    protected LineItem.AdCreativeType getAdCreativeType(LineItem ad) {
        return ad.getAdCreativeType();
    }

    /**
     * With hidden load, an ad loaded while the view is hidden is presented at once, at its opacity.
     */
    boolean isBannerHiddenLoadEnabled() {
        return MeldelixAdsManager.isBannerHiddenLoadEnabled();
    }

    /**
     * With adaptive rotation, a view shown again rotates after what was left of the interval
     * when it was hidden, not after a whole interval.
     */
    boolean isAdaptiveRotateEnabled() {
        return MeldelixAdsManager.isAdaptiveBannerRotateEnabled();
    }

    abstract float getVolumeForExpandedBannerAd();

    protected abstract void notifyDelegateDisplayedAd();

    protected abstract void notifyDelegateClickedAd();

    protected abstract void notifyDelegateLoadedAd();

    protected abstract void notifyDelegateFailedAd();

    protected abstract void notifyDelegateFailedMemoryThreshold(String level);

    /**
     * Presents a loaded ad, or selects and loads the next one unless a load is under way. Low
     * memory loads nothing and is reported.
     */
    void rotate() {
        if (mDestroyed || mLoadState == Banner.LoadState.LOADING) {
            return;
        }
        if (mLoadState == Banner.LoadState.LOADED) {
            presentAd();
        } else if (AdSlotLoader.isMemoryLow(mActivity)) {
            notifyDelegateFailedMemoryThreshold(AdEvent.MemoryState.LOW.name());
            startRotation();
        } else {
            mLoadState = Banner.LoadState.LOADING;
            mIsPrecache = !mContainerVisible;
            mLoader.load(mAdSlotName, LineItem.AdSlotType.getByKey(determineAdUnitFormat()), mTargetingParameters);
        }
    }

    private void onAdLoaded(AdSlotResult result, CreativeAdapter adapter) {
        mQueuedAdResult = result;
        mQueuedCreativeAdapter = adapter;
        mLoadState = Banner.LoadState.LOADED;
        notifyDelegateLoadedAd();
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE && (mContainerVisible || isBannerHiddenLoadEnabled())) {
            presentAd();
        }
    }

    /**
     * Makes the loaded ad the current one and shows it in the view, replacing the previous one;
     * it is displayed when the view is visible.
     */
    protected void presentAd() {
        if (mQueuedCreativeAdapter == null) {
            return;
        }
        destroyCreativeAdapter();
        mAdResult = mQueuedAdResult;
        mCreativeAdapter = mQueuedCreativeAdapter;
        mQueuedAdResult = null;
        mQueuedCreativeAdapter = null;
        mLoadState = Banner.LoadState.IDLE;
        mDisplayState = Banner.DisplayState.PRESENTED_AD;
        mBannerView.setAlpha(getOpacityForAd(mAdResult.ad));
        mCreativeAdapter.showAd(mBannerView.getAdContainer());
        if (mContainerVisible) {
            displayAd();
        }
    }

    private void displayAd() {
        mBannerView.setAlpha(1f);
        mDisplayState = Banner.DisplayState.DISPLAYED_AD;
        mIsPrecache = false;
        mCreativeAdapter.onAdVisible();
        reportImpression();
        notifyDelegateDisplayedAd();
        mRotationRemainingMs = 0;
        startRotation();
    }

    /**
     * The impression, and the details that a mediated adapter reports of it.
     */
    protected void reportImpression() {
        long time = System.currentTimeMillis();
        getReportService().reportImpression(mAdResult.ad, null, time);
        if (mCreativeAdapter != null) {
            mCreativeAdapter.reportImpressionDetails(mAdSlotName, time);
        }
    }

    /**
     * Schedules the next rotation while the view is visible.
     */
    void startRotation() {
        mHandler.removeCallbacks(mRotation);
        long interval = getDefaultRotationInterval() * 1000L;
        if (mDestroyed || !mContainerVisible || interval <= 0) {
            return;
        }
        long delay = isAdaptiveRotateEnabled() && mRotationRemainingMs > 0 ? mRotationRemainingMs : interval;
        mRotationRemainingMs = 0;
        mRotationDueAt = SystemClock.uptimeMillis() + delay;
        mHandler.postAtTime(mRotation, mRotationDueAt);
    }

    /**
     * Cancels the scheduled rotation, keeping what was left of its interval.
     */
    void stopRotation() {
        if (mRotationDueAt > 0) {
            mRotationRemainingMs = Math.max(0, mRotationDueAt - SystemClock.uptimeMillis());
            mRotationDueAt = 0;
        }
        mHandler.removeCallbacks(mRotation);
    }

    private void onRotationDue() {
        mRotationDueAt = 0;
        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
        rotate();
    }

    /**
     * Drops the current ad: none is displayed, so the next one loaded is presented.
     */
    void destroyCreativeAdapter() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
    }

    /**
     * The view became visible: an ad presented hidden is displayed, a waiting one presented, the
     * first one loaded; otherwise the rotation resumes.
     */
    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        mContainerVisible = true;
        if (mDisplayState == Banner.DisplayState.PRESENTED_AD) {
            displayAd();
        } else if (mLoadState == Banner.LoadState.LOADED && mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            presentAd();
        } else if (mCreativeAdapter == null) {
            rotate();
        } else {
            mCreativeAdapter.onAdVisible();
            startRotation();
        }
    }

    @Override
    public void onAdContainerHidden(AdContainer adContainer) {
        mContainerVisible = false;
        stopRotation();
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdHidden();
        }
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        stopRotation();
        mLoader.cancel();
        destroyCreativeAdapter();
        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }
        mLoadState = Banner.LoadState.IDLE;
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mTargetingParameters.put(key, value);
    }

    @Override
    public void removeTargetingParameter(String key) {
        mTargetingParameters.remove(key);
    }

    @Override
    public void removeAllTargetingParameters() {
        mTargetingParameters.clear();
    }

    /**
     * The view reports its container visible too, which does the work.
     */
    @Override
    public void onViewShown() {
        AdLog.d(LOG_TAG, "View shown " + mAdSlotName);
    }

    @Override
    public void onViewHidden() {
        AdLog.d(LOG_TAG, "View hidden " + mAdSlotName);
    }

    /**
     * The view takes the touches (BaseBannerView) and calls doExplicitClick.
     */
    @Override
    public void disableWebViewInteraction() {
    }

    void doExplicitClick() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.doExplicitClick();
        }
    }

    /**
     * The adapter of the latest loaded ad: the one waiting, else the current one.
     */
    private CreativeAdapter getLoadedAdapter() {
        return mQueuedCreativeAdapter != null ? mQueuedCreativeAdapter : mCreativeAdapter;
    }

    @Override
    public String getAdCreativeType() {
        CreativeAdapter adapter = getLoadedAdapter();
        LineItem.AdCreativeType type = adapter != null ? getAdCreativeType(adapter.getAd()) : null;
        return type != null ? type.getKey() : null;
    }

    @Override
    public LoadedAdDetails getLoadedAdDetails() {
        CreativeAdapter adapter = getLoadedAdapter();
        return new LoadedAdDetails(adapter != null ? adapter.getAd() : null, adapter);
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate facebookDelegate) {
        mFacebookDelegate = facebookDelegate;
    }

    /**
     * The largest ad, in pixels, that mediated banners may load.
     */
    void setMaxAdSize(int widthInPx, int heightInPx) {
        mMaxAdWidth = widthInPx;
        mMaxAdHeight = heightInPx;
    }

    // CreativeAdapterDelegate

    @Override
    public float getVolumeForAd() {
        return getVolumeForExpandedBannerAd();
    }

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        mLoader.onLoadedAd(adapter);
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorCode) {
        mLoader.onFailedToLoadAd(creativeAdapter, errorCode);
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        notifyDelegateClickedAd();
    }

    /**
     * A banner has no full-screen ad to open on a click.
     */
    @Override
    public boolean openFullscreenAd() {
        return false;
    }

    @Override
    public boolean openURL(String absoluteUrl) {
        return IntentHelper.launchBrowser(mActivity, absoluteUrl);
    }

    /**
     * A banner has no close button.
     */
    @Override
    public boolean isCloseAllowed() {
        return false;
    }

    /**
     * The current ad's network paid for it: its revenue data is reported.
     */
    @Override
    public void onReceivedIlrd() {
        if (mCreativeAdapter != null) {
            getReportService().reportImpressionIlrd(mCreativeAdapter.getAd().getImpressionId(), null, mCreativeAdapter);
        }
    }

    // A banner has no close delay or credit, and its ads are shown in its view.
    @Override public void handleSerialW2EProceed() { }
    @Override public void onAdCollapsed() { }
    @Override public void onAdResized() { }
    @Override public void onCreatedView(View view, CreativeAdapter adapter) { }
    @Override public void onCreativeAdapterRequestClose(CreativeAdapter adapter) { }
    @Override public void onDirectAdClosed(CreativeAdapter adapter) { }
    @Override public void onDisplayedDirectAd(CreativeAdapter adapter) { }
    @Override public void onFailedToDisplayDirectAd(CreativeAdapter adapter) { }
    @Override public void onIncentivizedAdCredit() { }
    @Override public void pauseCloseDelayTimer() { }
    @Override public void restartCloseDelay() { }
    @Override public void resumeCloseDelayTimer() { }
    @Override public void setCloseAllowed() { }
}
