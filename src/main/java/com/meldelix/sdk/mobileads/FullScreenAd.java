package com.meldelix.sdk.mobileads;

/**
 * Unity's handle on a slot's full-screen ad (MeldelixAdsManager.getInterstitialAd, getRewardedAd,
 * getPrestitialAd): a surfacing point of the slot's controller, whose delegate hears the slot's
 * events. Unity calls it on the main thread, as it does a banner.
 */
public abstract class FullScreenAd<D> {
    private final FullScreenController<D> mController;
    private D mDelegate;

    FullScreenAd(FullScreenController<D> controller) {
        mController = controller;
    }

    public void setDelegate(D delegate) {
        mController.removeDelegate(mDelegate);
        mDelegate = delegate;
        mController.addDelegate(delegate);
    }

    /**
     * Loads the slot's ad; the delegate hears it loaded or failed.
     */
    public void load() {
        mController.precache();
    }

    public boolean isAvailable() {
        return mController.isAvailable();
    }

    /**
     * Shows the loaded ad; the surface name tells where in the game it was shown.
     */
    public void show(String surfaceName) {
        mController.show(surfaceName);
    }

    /**
     * Stops hearing the slot's events; the slot's controller goes with its last surfacing point.
     */
    public void destroy() {
        mController.removeDelegate(mDelegate);
        mDelegate = null;
        if (mController.countSurfacingPoints() == 0) {
            mController.destroyInternal();
        }
    }

    public LoadedAdDetails getLoadedAdDetails() {
        return mController.getLoadedAdDetails();
    }

    /**
     * The loaded (or shown) ad's creative type, by its key.
     */
    public String getAdCreativeType() {
        return mController.getAdCreativeType();
    }
}
