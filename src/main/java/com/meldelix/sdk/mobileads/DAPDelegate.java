package com.meldelix.sdk.mobileads;

/**
 * What a DAP icon's controller tells the game: the icon's events, and those of its full-screen ad
 * while no other surfacing point shares that ad.
 */
public abstract class DAPDelegate {
    public abstract float getVolumeForExpandedDAPAd(DAPController controller);

    public abstract void onLoadedDAPIcon(DAPController controller);

    public abstract void onDisplayedDAPIcon(DAPController controller);

    public abstract void onClickedDAPIcon(DAPController controller);

    public abstract void onFailedDAPIcon(DAPController controller);

    public abstract void onFailedMemoryThreshold(String surfaceName, String adSlotName);

    public abstract void onLoadedFullScreenAd(DAPController controller);

    public abstract void onFailedToLoadFullScreenAd(DAPController controller);

    public abstract void onDisplayedFullScreenAd(DAPController controller);

    public abstract void onFailedToDisplayFullScreenAd(DAPController controller);

    public abstract void onClickedFullScreenAd(DAPController controller);

    public abstract void onDismissedFullScreenAd(DAPController controller, boolean rewarded);
}
