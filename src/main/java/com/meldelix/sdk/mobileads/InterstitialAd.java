package com.meldelix.sdk.mobileads;

/**
 * Unity's interstitial ad of a slot (see FullScreenAd).
 */
public class InterstitialAd extends FullScreenAd<InterstitialAdDelegate> {
    InterstitialAd(InterstitialController controller) {
        super(controller);
    }
}
