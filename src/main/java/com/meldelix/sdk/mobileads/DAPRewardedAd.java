/*
 * Adapts a rewarded controller, created for the given slot name, to the BaseDAPFullScreenAd
 * interface used by DAPController. It registers itself as the controller's delegate and
 * full-screen subscriber. It then translates rewarded callbacks into DAPFullScreenAdDelegate calls
 * on the inherited dapDelegate. Rewards are read from the controller while it exists. After
 * destroy the reference is null, and the guarded calls do nothing or return false or null.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

public class DAPRewardedAd extends DAPFullScreenAd implements BaseDAPFullScreenAd, RewardedAdDelegate{

    private RewardedController rewardedController;

    public DAPRewardedAd(Activity activity, String adSlotName, DAPFullScreenAdDelegate delegate) {
        super(adSlotName, delegate);
        // The slot name is the DAP_ASSET payload that DAPController passed in.
        rewardedController = MeldelixAdsManager.createRewardedControllerInternal(activity, adSlotName);
        rewardedController.addDelegate(this);
        rewardedController.subscribeFullScreenAd(this);
    }

    public void precache() {
        if (rewardedController != null) {
            rewardedController.precache();
        }
    }

    public boolean isAvailable() {
        // No rewarded controller means no fullscreen ad was set
        if (rewardedController != null) {
            return rewardedController.isAvailable();
        }
        return false;
    }

    /**
     * Unlike the interstitial wrapper, this passes the activity on to the controller.
     */
    public void show(Activity activity, String surfaceName) {
        if (rewardedController != null) {
            rewardedController.show(activity, surfaceName);
        }
    }

    /**
     * The controller is destroyed only when it has no other surfacing points, and the reference is
     * cleared either way.
     */
    public void destroy() {
        if (rewardedController != null && !hasOtherSurfacingPoints()) {
            rewardedController.destroyInternal();
        }
        rewardedController = null;
    }

    /**
     * Asks the owning DAP controller to tear down, and in DAPController this leads to
     * destroyAndRotate.
     */
    public void destroyFullScreenAd() {
        if (dapDelegate != null) {
            dapDelegate.onDestroyFullScreenAd();
        }
    }

    @Override
    public LoadedAdDetails getLoadedAdDetails() {
        if (rewardedController != null) {
            return rewardedController.getLoadedAdDetails();
        }
        return null;
    }

    /**
     * This has no null guard, so it needs the controller to still be present; destroy checks that
     * before calling it.
     */
    @Override
    public boolean hasOtherSurfacingPoints() {
        return rewardedController.hasOtherSurfacingPoints();
    }

    @Override
    public void onClickedAd(RewardedController c) {
        if (dapDelegate != null) {
            dapDelegate.onClickedFullScreenAd();
        }
    }

    @Override
    public void onExpiredAd(RewardedController c) {
        // no-op. expired rewarded ads are not handled in DAP.
    }

    /**
     * The first two arguments are passed on, and the third argument, named surfaceName, is not
     * forwarded.
     */
    @Override
    public void onFailedMemoryThreshold(String message, String adSlotName, String surfaceName) {
        if (dapDelegate != null) {
            dapDelegate.onFailedMemoryThresholdFullScreenAd(message, adSlotName);
        }
    }

    /**
     * The rewarded flag is whether the controller granted reward credit for this view.
     */
    @Override
    public void onDismissedAd(RewardedController c) {
        if (dapDelegate != null) {
            dapDelegate.onDismissedFullScreenAd(c.getRewardCreditGranted());
        }
    }

    @Override
    public void onDisplayedAd(RewardedController c) {
        if (dapDelegate != null) {
            dapDelegate.onDisplayedFullScreenAd();
        }
    }

    @Override
    public void onFailedToDisplayAd(RewardedController c) {
        if (dapDelegate != null) {
            dapDelegate.onFailedToDisplayFullScreenAd();
        }
    }

    @Override
    public void onFailedToLoadAd(String adSlotName) {
        if (dapDelegate != null) {
            dapDelegate.onFailedToLoadFullScreenAd();
        }
    }

    @Override
    public void onLoadedAd(RewardedController c) {
        if (dapDelegate != null) {
            dapDelegate.onLoadedFullScreenAd();
        }
    }

    /**
     * Returns null after destroy.
     */
    public IncentivizedReward reward() {
        return rewardedController != null ? rewardedController.reward() : null;
    }

}
