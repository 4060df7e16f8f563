package com.meldelix.sdk.mobileads;

/**
 * A banner ad of one ad slot, as the game drives it.
 */
public interface BannerAd {
    /**
     * Stops loading and rotating, and destroys the ads.
     */
    void destroy();

    /**
     * Sets a targeting parameter that the next selections send to the ad server.
     */
    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void onViewHidden();

    void onViewShown();

    /**
     * Touches no longer reach the ad's content: a tap is an explicit click on the ad.
     */
    void disableWebViewInteraction();

    /**
     * The creative type key of the loaded ad, or null.
     */
    String getAdCreativeType();

    /**
     * The details of the loaded ad.
     */
    LoadedAdDetails getLoadedAdDetails();

    void setFacebookDelegate(FacebookDelegate facebookDelegate);
}
