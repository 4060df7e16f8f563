package com.meldelix.sdk.mobileads;

/**
 * Unity's prestitial ad of a slot (see FullScreenAd).
 */
public class PrestitialAd extends FullScreenAd<PrestitialAdDelegate> {
    PrestitialAd(PrestitialController controller) {
        super(controller);
    }
}
