/*
 * Adapts an interstitial controller, created for the given slot name, to the BaseDAPFullScreenAd
 * interface that DAPController drives. The constructor registers this object with that controller
 * both as interstitial delegate and as full-screen subscriber. From then on it turns each
 * interstitial callback into the matching call on the inherited dapDelegate. After destroy the
 * controller reference is null, and the guarded methods do nothing or return false or null.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

public class DAPInterstitialAd extends DAPFullScreenAd implements BaseDAPFullScreenAd, InterstitialAdDelegate {

    private InterstitialController interstitialController;

    public DAPInterstitialAd(Activity activity, String adSlotName, DAPFullScreenAdDelegate delegate) {
        super(adSlotName, delegate);
        // The slot name is the DAP_ASSET payload that DAPController passed in.
        interstitialController = MeldelixAdsManager.createInterstitialControllerInternal(activity, adSlotName);
        interstitialController.addDelegateInternal(this);
        interstitialController.subscribeFullScreenAd(this);
    }

    public void precache() {
        if (interstitialController != null) {
            interstitialController.precache();
        }
    }

    /**
     * Availability comes straight from the controller.
     */
    public boolean isAvailable() {
        // No interstitial controller means no fullscreen ad was set
        if (interstitialController != null) {
            return interstitialController.isAvailable();
        }
        return false;
    }

    /**
     * Shows by surface name alone, through the interstitial controller.
     */
    public void show(Activity activity, String surfaceName) {
        if (interstitialController != null) {
            interstitialController.show(surfaceName);
        }
    }

    /**
     * The underlying controller is destroyed only when it has no other surfacing points. The
     * reference is cleared in every case, so later calls do nothing.
     */
    public void destroy() {
          if (interstitialController != null && !hasOtherSurfacingPoints()) {
            interstitialController.destroyInternal();
        }
        interstitialController = null;
    }

    /**
     * Asks the owning DAP controller to tear everything down, and in DAPController this leads to
     * destroyAndRotate.
     */
    public void destroyFullScreenAd() {
        if (dapDelegate != null) {
            dapDelegate.onDestroyFullScreenAd();
        }
    }

    @Override
    public LoadedAdDetails getLoadedAdDetails() {
        if (interstitialController != null) {
            return interstitialController.getLoadedAdDetails();
        }
        return null;
    }

    /**
     * This has no null guard, so it needs the controller to still be present; destroy checks that
     * before calling it.
     */
    @Override
    public boolean hasOtherSurfacingPoints() {
        return interstitialController.hasOtherSurfacingPoints();
    }

    @Override
    public void onClickedAd(String adSlotName, String networkType) {
        if (dapDelegate != null) {
            dapDelegate.onClickedFullScreenAd();
        }
    }

    /**
     * Defaults to 0 when no delegate is set, while DAPController itself defaults to 1.
     */
    @Override
    public float getVolumeForAd(String adSlotName) {
        if (dapDelegate != null) {
            return dapDelegate.getVolumeForExpandedDAPAd();
        }
        return 0f;
    }

    @Override
    public void onFailedMemoryThreshold(String surfaceName, String adSlotName, String networkType) {
        if (dapDelegate != null) {
            dapDelegate.onFailedMemoryThresholdFullScreenAd(surfaceName, adSlotName);
        }
    }

    @Override
    public void onSkippedAd(String adSlotName) {
        // no-op. Skipped interstitials are not handled in DAP.
    }

    /**
     * adAccepted is forwarded as the rewarded flag of the dismissal.
     */
    @Override
    public void onDismissedAd(String adSlotName, boolean adAccepted, String networkType) {
        if (dapDelegate != null) {
            dapDelegate.onDismissedFullScreenAd(adAccepted);
        }
    }

    @Override
    public void onDisplayedAd(String adSlotName, String networkType) {
        if (dapDelegate != null) {
            dapDelegate.onDisplayedFullScreenAd();
        }
    }

    @Override
    public void onFailedToDisplayAd(String adSlotName, boolean networkLoaded, String networkType) {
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
    public void onLoadedAd(String adSlotName) {
        if (dapDelegate != null) {
            dapDelegate.onLoadedFullScreenAd();
        }
    }


}
