/*
 * Runs a banner-style icon slot whose line items can carry a rewarded or interstitial full-screen
 * ad, and holds the icon back until that full-screen ad is available. presentAd takes the offer
 * text, replaces any earlier full-screen wrapper with one built from the queued result, and then
 * either presents the icon through the base class or parks the result in mAdResult. The wrapper
 * reports back through the DAPFullScreenAdDelegate methods here. These pass events on to the
 * DAPDelegate only when the full-screen ad has no other surfacing points, and after a failure,
 * dismissal or destroy they reset the icon and restart rotation. Display state, load state and the
 * queued and current results are fields shared with the base class.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Controller for Dynamic Ad Placements. Does everything a regular banner controller does, plus has
 * a full-screen ad reference that it takes care of feeding Delegate callbacks from. The DAPController
 * keeps the icon hidden until the full-screen ad is loaded.
 */
public class DAPController extends BaseBannerController implements DAPDelegateListener, DAPFullScreenAdDelegate {
    private static final String LOG_TAG = DAPController.class.getSimpleName();
    private static final String DAP = "DAP";

    private DAPDelegate mDAPDelegate;
    private BaseDAPFullScreenAd baseFullScreenAd;
    private String mSurfaceName;
    private String title;
    private String subTitle;

    public DAPController(Activity activity, BannerControllerParameters params) {
        super(activity, params);

        AdLog.m(LOG_TAG, "constructor called " + this.getAdSlotName() + " ", getActivityContext());
    }

    /**
     * Gives zero opacity for every line item, whatever its type.
     */
    @Override
    protected float getOpacityForAd(LineItem ad) {
        return 0f;
    }

    @Override
    public String determineAdUnitFormat() {
        return DAP;
    }

    @Override
    public int getDefaultRotationInterval() {
        return getConfiguration().getDefaultDapRotationInterval();
    }

    @Override
    protected ImageCreativeAdapter.PlacementType getPlacementType() {
        return ImageCreativeAdapter.PlacementType.DynamicAdPlacement;
    }

    /**
     * These notify methods forward base-class banner events as DAP icon events, and do nothing
     * while no delegate is set.
     */
    @Override
    protected void notifyDelegateDisplayedAd() {
        if (mDAPDelegate != null)
            mDAPDelegate.onDisplayedDAPIcon(this);
    }

    @Override
    protected void notifyDelegateClickedAd() {
        if (mDAPDelegate != null)
            mDAPDelegate.onClickedDAPIcon(this);
    }

    @Override
    protected void notifyDelegateLoadedAd() {
        if (mDAPDelegate != null)
            mDAPDelegate.onLoadedDAPIcon(this);
    }

    @Override
    protected void notifyDelegateFailedAd() {
        if (mDAPDelegate != null) {
            mDAPDelegate.onFailedDAPIcon(this);
        }
    }

    @Override
    protected void notifyDelegateFailedMemoryThreshold(String surfaceName) {
        if (mDAPDelegate != null) {
            mDAPDelegate.onFailedMemoryThreshold(surfaceName, this.getAdSlotName());
        }
    }

    /**
     * Uses the line item's sub-type creative type, not its own type; a null item gives null.
     */
    @Override
    protected LineItem.AdCreativeType getAdCreativeType(LineItem ad) {
        LineItem.AdCreativeType targetAdCreativetype = null;
        if (ad != null) {
            targetAdCreativetype = ad.getSubTypeAdCreativeType();
        }
        return targetAdCreativetype;
    }

    @Override
    public boolean isBannerHiddenLoadEnabled() {
        return true;
    }

    @Override
    public boolean isAdaptiveRotateEnabled() {
        return false;
    }

    @Override
    public void setDelegate(DAPDelegate dapDelegate) {
        mDAPDelegate = dapDelegate;
    }

    /**
     * Two cases count as ready. The first is that no wrapper has been built and the queued primary
     * ad is a plain Dap with no full-screen part. The second is that a wrapper exists and reports
     * itself available. Example: the queued item is DapWithFullscreenAd and its wrapper is still
     * precaching, so this is false and the icon waits for onLoadedFullScreenAd.
     */
    private boolean isReadyToShowIcon() {
        final boolean hasNotYetLoadedDapWithFullscreenAd = baseFullScreenAd == null
                && mQueuedAdResult != null && mQueuedAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.Dap;
        final boolean dapWithFullscreenAdIsAvailable = baseFullScreenAd != null && baseFullScreenAd.isAvailable();
        return hasNotYetLoadedDapWithFullscreenAd || dapWithFullscreenAdIsAvailable;
    }

    /**
     * A null creative adapter means no icon creative has been presented since the last teardown;
     * destroyCreativeAdapter in the full-screen callbacks brings it back to this state.
     */
    private boolean isFirstShowAfterFullscreenAdLoaded() {
        return mCreativeAdapter == null;
    }

    @Override
    protected void presentAd() {
        // Title and subtitle come from the queued adapter's content before anything is presented,
        // so getTitle and getSubTitle already match the queued ad while the icon is held back.
        if (mQueuedCreativeAdapter != null && mQueuedCreativeAdapter.getAdContent() != null)
            updateWithAdContent(mQueuedCreativeAdapter.getAdContent());

        // This must run before the readiness check, because isReadyToShowIcon looks at the wrapper
        // it builds. It also reads mQueuedAdResult without a null check, so a queued result is
        // required here.
        loadFullScreenAdIfExists();

        if (isReadyToShowIcon() && mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            super.presentAd();
        } else {
            // If the icon is not presented now, the queued result becomes current so that
            // onAdContainerVisible or onLoadedFullScreenAd can present it later.
            mAdResult = mQueuedAdResult;
        }
    }

    /**
     * Only the first DapWithFullscreenAd item whose DAP_ASSET content has a Rewarded or
     * Interstitial subtype builds a wrapper. Other subtypes fall through and the loop moves on.
     * The content payload becomes the wrapper's slot name. If nothing matches, baseFullScreenAd
     * stays null after the destroy.
     */
    private void loadFullScreenAdIfExists() {
        destroyFullScreenAdIfExists();

        for (LineItem ad : mQueuedAdResult.ads) {
            if (ad.getAdCreativeType() != LineItem.AdCreativeType.DapWithFullscreenAd) {
                continue;
            }

            final AdContent fullscreenAdContent = getFullScreenAdContents(ad);
            if (fullscreenAdContent == null) continue;

            switch (LineItem.AdSlotType.getByKey(fullscreenAdContent.getSubType())) {
                case Rewarded:
                    baseFullScreenAd = new DAPRewardedAd((Activity) getActivityContext(), fullscreenAdContent.getPayload()
                            , this);
                    // Precaching starts the load, and its result comes back through
                    // onLoadedFullScreenAd or onFailedToLoadFullScreenAd.
                    baseFullScreenAd.precache();
                    return;

                case Interstitial:
                    baseFullScreenAd = new DAPInterstitialAd((Activity) getActivityContext(), fullscreenAdContent.getPayload()
                            , this);
                    baseFullScreenAd.precache();
                    return;
            }
        }
    }

    /**
     * Returns the first DAP_ASSET content of the item, or null when it has none.
     */
    private AdContent getFullScreenAdContents(LineItem ad) {
        for (AdContent adcontent: ad.getAdContents()) {
            if (adcontent.getContentClass() == AdContent.ContentClass.DAP_ASSET)
                return adcontent;
        }
        return null;
    }

    /**
     * Nulling the field makes isReadyToShowIcon, openFullscreenAd and reward behave as if no
     * full-screen ad exists.
     */
    private void destroyFullScreenAdIfExists() {
        if (baseFullScreenAd != null) {
            baseFullScreenAd.destroy();
            baseFullScreenAd = null;
        }
    }

    public void setSurfaceName(String surfaceName) {
        mSurfaceName = surfaceName;
    }

    public String getSurfaceName() {
        return mSurfaceName;
    }

    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        // Once the icon is displayed, later visibility events are ignored.
        if (mDisplayState == Banner.DisplayState.DISPLAYED_AD) {
            return;
        }

        if (isReadyToShowIcon()) {
            // On the first show, the state is forced to READY_TO_ROTATE and the base presentAd is
            // called directly. On later shows, the icon already presented hidden is made visible
            // instead.
            if (isFirstShowAfterFullscreenAdLoaded()) {
                updateDisplayStateToReadyToRotateToPresentIcon();
                super.presentAd();
            } else {
                showHiddenIcon(adContainer);
            }
        } else {
            super.onAdContainerVisible(adContainer);
        }
    }

    private void updateDisplayStateToReadyToRotateToPresentIcon() {
        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
    }

    private void updateWithAdContent(AdContent adContent) {
        title = adContent.getOfferText();
        subTitle = adContent.getOfferSubText();
    }

    /**
     * The base handler runs before the state changes to DISPLAYED_AD, so it still sees the earlier
     * display state.
     */
    private void showHiddenIcon(AdContainer adContainer) {
        super.onAdContainerVisible(adContainer);
        mDisplayState = Banner.DisplayState.DISPLAYED_AD;
    }

    /**
     * When a surface name is set, a surfaced impression is also reported, with the adapter's
     * network type or the missing-type constant if no adapter exists. This reads mAdResult, so it
     * needs a current result.
     */
    @Override
    protected void reportImpression() {
        super.reportImpression();

        if (!TextUtils.isEmpty(mSurfaceName)) {
            String networkType = mCreativeAdapter != null ? mCreativeAdapter.getNetworkType() : ZAPConstants.NETWORK_TYPE_MISSING;
            getReportService().reportImpressionSurfaced(mAdResult.ad, networkType, mSurfaceName,
                    0L);
        } else {
            AdLog.w(LOG_TAG, "Empty surfaceName passed. You should be passing a non-empty surfaceName.");
        }
    }

    @Override
    public void destroy() {
        if (baseFullScreenAd != null) {
            baseFullScreenAd.destroy();
        }
        baseFullScreenAd = null;
        super.destroy();
    }

    // Interface to allow showing the ad

    public BaseDAPFullScreenAd getBaseFullScreenAd() {
        return baseFullScreenAd;
    }

    /**
     * Returns true whenever a wrapper exists, even if it is not yet available. The wrapper then
     * shows with the surface name last set.
     */
    @Override
    public boolean openFullscreenAd() {
        if (baseFullScreenAd != null) {
            baseFullScreenAd.show((Activity) getActivityContext(), mSurfaceName);
            return true;
        }

        return false;
    }

    @Override
    public void onFailedMemoryThresholdFullScreenAd(String surfaceName, String adSlotName) {
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onFailedMemoryThreshold(surfaceName, adSlotName);
        }
    }

    /**
     * READY_TO_ROTATE here means presentAd held back an icon that was waiting on this load, so it
     * is presented now.
     */
    @Override
    public void onLoadedFullScreenAd() {
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            super.presentAd();
        }

        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onLoadedFullScreenAd(this);
        }
    }

    /**
     * False only when a wrapper exists and reports other surfacing points. In that case every
     * full-screen delegate event is suppressed.
     */
    private boolean fullScreenHasNoOtherSurfacingPoints() {
        return baseFullScreenAd == null
                || (baseFullScreenAd != null && !baseFullScreenAd.hasOtherSurfacingPoints());
    }

    @Override
    public void onDisplayedFullScreenAd() {
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onDisplayedFullScreenAd(this);
        }
    }

    /**
     * The delegate is notified before the wrapper is destroyed. After the destroy,
     * fullScreenHasNoOtherSurfacingPoints would see null and always return true. The wrapper is
     * then dropped, load state goes to IDLE, and rotation restarts.
     */
    @Override
    public void onFailedToLoadFullScreenAd() {
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onFailedToLoadFullScreenAd(this);
        }
        destroyFullScreenAdIfExists();
        updateLoadStateToIdleToPreventPresentAd();
        startRotation();
    }

    private void updateLoadStateToIdleToPreventPresentAd() {
        mLoadState = Banner.LoadState.IDLE;
    }

    /**
     * The icon creative and the wrapper are torn down here, but unlike on dismissal, rotation is
     * left alone.
     */
    @Override
    public void onFailedToDisplayFullScreenAd() {
        destroyCreativeAdapter();
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onFailedToDisplayFullScreenAd(this);
        }
        destroyFullScreenAdIfExists();
    }

    /**
     * The rewarded flag is passed through unchanged. After the teardown, rotation is stopped and
     * rotate fetches the next ad with load state IDLE.
     */
    @Override
    public void onDismissedFullScreenAd(boolean rewarded) {
        destroyCreativeAdapter();
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onDismissedFullScreenAd(this, rewarded);
        }
        destroyFullScreenAdIfExists();
        stopRotation();
        updateLoadStateToIdleToPreventPresentAd();
        rotate();
    }

    @Override
    public void onClickedFullScreenAd() {
        if (mDAPDelegate != null && fullScreenHasNoOtherSurfacingPoints()) {
            mDAPDelegate.onClickedFullScreenAd(this);
        }
    }

    /**
     * Both volume getters ask the delegate for its DAP volume and default to 1 when no delegate is
     * set.
     */
    @Override
    public float getVolumeForExpandedBannerAd() {
        if(mDAPDelegate != null) {
            return mDAPDelegate.getVolumeForExpandedDAPAd(this);
        }
        return 1;
    }

    @Override
    public float getVolumeForExpandedDAPAd() {
        if(mDAPDelegate != null) {
            return mDAPDelegate.getVolumeForExpandedDAPAd(this);
        }
        return 1;
    }

    /**
     * Returns null once the wrapper is destroyed or was never built.
     */
    public IncentivizedReward reward() {
        return baseFullScreenAd != null ? baseFullScreenAd.reward() : null;
    }

    /**
     * A wrapper's destroyFullScreenAd lands here. It gives the same teardown and rotation as a
     * dismissal, but the delegate is not notified.
     */
    @Override
    public void onDestroyFullScreenAd() {
        destroyAndRotate();
    }

    private void destroyAndRotate() {
        destroyCreativeAdapter();
        destroyFullScreenAdIfExists();
        stopRotation();
        updateLoadStateToIdleToPreventPresentAd();
        rotate();
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Starts a rotation only while mIsPrecache is false.
     */
    public void precache() {
        if (!mIsPrecache) {
            rotate();
        }
    }
}
