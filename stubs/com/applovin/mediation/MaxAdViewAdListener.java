/*
 * Stand-in for AppLovin MAX's banner listener (the SDK is an ad service, not rebuilt here).
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
