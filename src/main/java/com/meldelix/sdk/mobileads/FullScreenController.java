package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Drives the full-screen ads (interstitial, rewarded, prestitial) of one ad slot: selects the
 * slot's line items and loads the first creative that validates and loads (AdSlotLoader), keeps it
 * until it is shown or the configuration's precache TTL ends, and shows it. A direct (mediated)
 * creative shows itself; any other opens in InterstitialActivity, or InterstitialTranslucentDialog
 * when it is translucent, with this controller as the container's delegate. It is the
 * CreativeAdapterDelegate of its adapters. The close button comes after the configured close
 * delay, which the creative may pause, restart or end. Subclasses pass the events on to their kind
 * of delegate.
 * <p>
 * One controller serves a slot (MeldelixAdsManager): each of its surfacing points, a Unity ad or a
 * DAP icon's full-screen ad, adds a delegate and hears every event. A DAP ad also subscribes; when
 * the ad expires, or ends a show while the slot has other surfacing points, the subscribers are
 * told that the ad they precached is gone (destroyFullScreenAd) instead of hearing its end, and
 * are dropped. Everything runs on the main thread.
 */
abstract class FullScreenController<D> implements AdSlotLoader.Listener, CreativeAdapterDelegate, InterstitialAdContainerDelegate {
    private static final String LOG_TAG = FullScreenController.class.getSimpleName();

    protected final List<D> mDelegates = new ArrayList<>();
    /**
     * The selection of the latest load; its ad is the one loaded, or shown since.
     */
    protected AdSlotResult mAdResult;
    /**
     * The loaded ad, until it is shown; then mShownAdapter until the show ends.
     */
    protected CreativeAdapter mCreativeAdapter;
    protected CreativeAdapter mShownAdapter;
    protected String mSurfaceName;

    private final List<BaseDAPFullScreenAd> mSubscribers = new ArrayList<>();
    private final Activity mActivity;
    private final String mAdSlotName;
    private final LineItem.AdSlotType mAdSlotType;
    private final AdSlotLoader mLoader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExpiry = this::onExpired;
    private final Runnable mAllowClose = this::setCloseAllowed;
    private boolean mLoading;
    private boolean mCloseAllowed;
    private long mCloseDelayLeftMs;
    private long mCloseDueAt;
    private int mContainerDelegateId;
    private AdContainer mContainer;

    FullScreenController(Activity activity, String adSlotName, LineItem.AdSlotType adSlotType) {
        mActivity = activity;
        mAdSlotName = adSlotName;
        mAdSlotType = adSlotType;
        mLoader = new AdSlotLoader(activity, this);
    }

    abstract void notifyLoaded();

    abstract void notifyFailedToLoad();

    abstract void notifyDisplayed();

    abstract void notifyClicked();

    abstract void notifyDismissed();

    abstract void notifyFailedToDisplay(boolean loaded);

    abstract void notifyFailedMemoryThreshold(String memoryState, String networkType);

    void notifyExpired() {
    }

    /**
     * Passes an event to each delegate, including those added or removed while it goes round.
     */
    void each(Consumer<D> event) {
        countSurfacingPoints();
        for (D delegate : new ArrayList<>(mDelegates)) {
            event.accept(delegate);
        }
    }

    void addDelegate(D delegate) {
        if (delegate != null && !mDelegates.contains(delegate)) {
            mDelegates.add(delegate);
        }
    }

    void removeDelegate(D delegate) {
        mDelegates.remove(delegate);
    }

    void subscribeFullScreenAd(BaseDAPFullScreenAd fullScreenAd) {
        mSubscribers.add(fullScreenAd);
    }

    private void drop(BaseDAPFullScreenAd subscriber) {
        mSubscribers.remove(subscriber);
        mDelegates.remove(subscriber);
    }

    /**
     * The slot's surfacing points, each with its delegate. A DAP ad destroyed while others used
     * the slot stays subscribed but has let go of the controller (its getLoadedAdDetails is null
     * since): it is dropped.
     */
    int countSurfacingPoints() {
        for (BaseDAPFullScreenAd subscriber : new ArrayList<>(mSubscribers)) {
            if (subscriber.getLoadedAdDetails() == null) {
                drop(subscriber);
            }
        }
        return mDelegates.size();
    }

    boolean hasOtherSurfacingPoints() {
        return countSurfacingPoints() > 1;
    }

    String getAdSlotName() {
        return mAdSlotName;
    }

    public String getSurfaceName() {
        return mSurfaceName;
    }

    public AdSlotResult getAdResult() {
        return mAdResult;
    }

    AdConfiguration getConfiguration() {
        return MeldelixAdsManager.getInstance().getConfiguration();
    }

    /**
     * Loads the slot's ad, unless it is loading; an ad already loaded is announced again.
     */
    void precache() {
        if (mCreativeAdapter != null) {
            notifyLoaded();
        } else if (!mLoading) {
            mLoading = true;
            mLoader.load(mAdSlotName, mAdSlotType, Collections.<String, AdTargetingValue>emptyMap());
        }
    }

    boolean isAvailable() {
        return mCreativeAdapter != null;
    }

    void show(String surfaceName) {
        show(mActivity, surfaceName);
    }

    /**
     * Shows the loaded ad on the surface; without one, or with low memory, the delegates hear why
     * not. A show that never ended (the mediation debugger tells nothing) is dropped first, with its
     * container.
     */
    void show(Activity activity, String surfaceName) {
        mSurfaceName = surfaceName;
        if (mCreativeAdapter == null) {
            notifyFailedToDisplay(false);
            return;
        }
        if (AdSlotLoader.isMemoryLow(activity)) {
            notifyFailedMemoryThreshold(AdEvent.MemoryState.LOW.name(), mCreativeAdapter.getNetworkType());
            return;
        }
        closeContainer();
        destroyShownAd();
        mHandler.removeCallbacks(mExpiry);
        mShownAdapter = mCreativeAdapter;
        mCreativeAdapter = null;
        if (mShownAdapter.isDirect()) {
            mShownAdapter.showDirectAd(surfaceName);
            return;
        }
        mContainerDelegateId = InterstitialAdContainerDelegateProvider.register(this);
        if (mShownAdapter.isAdTranslucent()) {
            new InterstitialTranslucentDialog(activity, mContainerDelegateId).show();
            return;
        }
        Intent intent = new Intent(activity, InterstitialActivity.class)
                .putExtra(InterstitialActivity.INTENT_EXTRA_DELEGATE_ID, mContainerDelegateId);
        String orientation = mShownAdapter instanceof MRAIDCreativeAdapter
                ? ((MRAIDCreativeAdapter) mShownAdapter).getOrientationProperties() : null;
        if (orientation != null) {
            intent.putExtra(InterstitialActivity.INTENT_EXTRA_ORIENTATION_KEY, orientation);
        }
        activity.startActivity(intent);
    }

    private void onDisplayed() {
        getConfiguration().getReportService().reportImpression(mShownAdapter.getAd(), null, System.currentTimeMillis());
        notifyDisplayed();
    }

    /**
     * Ends the show of the adapter (once; a later end of the same show is ignored): closes its
     * container, releases the subscribers when the slot is shared, tells the delegates and
     * destroys the adapter.
     */
    private void endShow(CreativeAdapter adapter, Runnable notification) {
        if (adapter == null || adapter != mShownAdapter) {
            return;
        }
        closeContainer();
        if (hasOtherSurfacingPoints()) {
            releaseSubscribers();
        }
        notification.run();
        destroyShownAd();
    }

    private void releaseSubscribers() {
        for (BaseDAPFullScreenAd subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.destroyFullScreenAd();
            drop(subscriber);
        }
    }

    private void onExpired() {
        AdLog.d(LOG_TAG, "The ad of " + mAdSlotName + " expired");
        destroyLoadedAd();
        notifyExpired();
        releaseSubscribers();
    }

    private void closeContainer() {
        pauseCloseDelayTimer();
        InterstitialAdContainerDelegateProvider.unregister(mContainerDelegateId);
        if (mContainer != null) {
            mContainer.closeAd();
            mContainer = null;
        }
    }

    private void destroyLoadedAd() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
    }

    private void destroyShownAd() {
        if (mShownAdapter != null) {
            mShownAdapter.destroyAd();
            mShownAdapter = null;
        }
    }

    /**
     * Drops the slot's controller, its ads and its users (the last user of the slot calls it).
     */
    void destroyInternal() {
        MeldelixAdsManager.removeFullScreenController(this);
        mLoader.cancel();
        mLoading = false;
        mHandler.removeCallbacksAndMessages(null);
        closeContainer();
        destroyLoadedAd();
        destroyShownAd();
        mDelegates.clear();
        mSubscribers.clear();
    }

    /**
     * The loaded ad, or the one shown.
     */
    private CreativeAdapter getAdapter() {
        return mCreativeAdapter != null ? mCreativeAdapter : mShownAdapter;
    }

    LoadedAdDetails getLoadedAdDetails() {
        CreativeAdapter adapter = getAdapter();
        return new LoadedAdDetails(adapter != null ? adapter.getAd() : null, adapter);
    }

    String getAdCreativeType() {
        CreativeAdapter adapter = getAdapter();
        LineItem.AdCreativeType type = adapter != null ? adapter.getAd().getAdCreativeType() : null;
        return type != null ? type.getKey() : null;
    }

    // AdSlotLoader.Listener

    @Override
    public CreativeAdapter createCreativeAdapter(LineItem ad) {
        return AdSlotLoader.createCreativeAdapter(ad, ad.getAdCreativeType(), ImageCreativeAdapter.PlacementType.Interstitial,
                this, getConfiguration(), null, 0, 0);
    }

    @Override
    public void onSlotLoaded(AdSlotResult result, CreativeAdapter adapter) {
        mLoading = false;
        mAdResult = result;
        mCreativeAdapter = adapter;
        mHandler.postDelayed(mExpiry, getConfiguration().getPrecacheTTL() * 1000L);
        notifyLoaded();
    }

    @Override
    public void onSlotFailed(AdSlotResult result) {
        AdLog.w(LOG_TAG, "No ad loaded for " + mAdSlotName + ": " + result.errorMessage);
        mLoading = false;
        mAdResult = result;
        notifyFailedToLoad();
    }

    // InterstitialAdContainerDelegate

    @Override
    public void onAdContainerCreated(AdContainer container) {
        mContainer = container;
        restartCloseDelay();
        mShownAdapter.showAd(container);
        onDisplayed();
    }

    /**
     * The controller closes the container itself when the show ends.
     */
    @Override
    public void onAdContainerDestroyed(AdContainer container) {
    }

    @Override
    public void onAdContainerHidden(AdContainer container) {
        if (mShownAdapter != null) {
            mShownAdapter.onAdHidden();
        }
    }

    @Override
    public void onAdContainerVisible(AdContainer container) {
        if (mShownAdapter != null) {
            mShownAdapter.onAdVisible();
        }
    }

    /**
     * The close button or back closes the ad once closing is allowed.
     */
    @Override
    public void onUserRequestedClose(AdContainer container) {
        endShow(mCloseAllowed ? mShownAdapter : null, this::notifyDismissed);
    }

    // CreativeAdapterDelegate

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        mLoader.onLoadedAd(adapter);
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorCode) {
        mLoader.onFailedToLoadAd(creativeAdapter, errorCode);
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
        if (adapter == mShownAdapter) {
            onDisplayed();
        }
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
        endShow(adapter, () -> notifyFailedToDisplay(true));
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
        endShow(adapter, this::notifyDismissed);
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
        endShow(adapter, this::notifyDismissed);
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        notifyClicked();
    }

    /**
     * A full-screen ad has no full-screen ad of its own to open on a click.
     */
    @Override
    public boolean openFullscreenAd() {
        return false;
    }

    @Override
    public boolean openURL(String absoluteUrl) {
        return IntentHelper.launchBrowser(mActivity, absoluteUrl);
    }

    @Override
    public float getVolumeForAd() {
        return 1f;
    }

    @Override
    public boolean isCloseAllowed() {
        return mCloseAllowed;
    }

    @Override
    public void setCloseAllowed() {
        pauseCloseDelayTimer();
        mCloseAllowed = true;
        onCloseAllowedChanged();
    }

    /**
     * Starts the configured close delay anew, hiding the close button until it ends.
     */
    @Override
    public void restartCloseDelay() {
        pauseCloseDelayTimer();
        mCloseAllowed = false;
        mCloseDelayLeftMs = getConfiguration().getDefaultInterstitialCloseDelaySeconds() * 1000L;
        resumeCloseDelayTimer();
        onCloseAllowedChanged();
    }

    @Override
    public void pauseCloseDelayTimer() {
        mHandler.removeCallbacks(mAllowClose);
        if (mCloseDueAt > 0) {
            mCloseDelayLeftMs = Math.max(0, mCloseDueAt - SystemClock.uptimeMillis());
            mCloseDueAt = 0;
        }
    }

    @Override
    public void resumeCloseDelayTimer() {
        if (!mCloseAllowed && mCloseDueAt == 0) {
            mCloseDueAt = SystemClock.uptimeMillis() + mCloseDelayLeftMs;
            mHandler.postAtTime(mAllowClose, mCloseDueAt);
        }
    }

    private void onCloseAllowedChanged() {
        if (mShownAdapter != null) {
            mShownAdapter.onCloseAllowedChanged();
        }
    }

    /**
     * The shown ad's network paid for it: its revenue data is reported with the surface.
     */
    @Override
    public void onReceivedIlrd() {
        if (mShownAdapter != null) {
            getConfiguration().getReportService().reportImpressionIlrd(mShownAdapter.getAd().getImpressionId(), mSurfaceName, mShownAdapter);
        }
    }

    // A full-screen ad grants no credit unless it is rewarded, and is neither resized nor collapsed.
    @Override public void onIncentivizedAdCredit() { }
    @Override public void handleSerialW2EProceed() { }
    @Override public void onAdCollapsed() { }
    @Override public void onAdResized() { }
    @Override public void onCreatedView(View view, CreativeAdapter adapter) { }
}
