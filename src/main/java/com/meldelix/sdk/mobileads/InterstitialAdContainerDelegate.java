package com.meldelix.sdk.mobileads;

/**
 * Hears what happens to a full-screen container (InterstitialActivity or
 * InterstitialTranslucentDialog), which finds it through InterstitialAdContainerDelegateProvider.
 */
public interface InterstitialAdContainerDelegate {
    void onAdContainerCreated(AdContainer container);

    void onAdContainerDestroyed(AdContainer container);

    void onAdContainerHidden(AdContainer container);

    void onAdContainerVisible(AdContainer container);

    /**
     * The user pressed the close button or back; the delegate decides whether the ad closes.
     */
    void onUserRequestedClose(AdContainer container);
}
