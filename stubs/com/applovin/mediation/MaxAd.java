/*
 * Stand-in for AppLovin MAX's loaded ad (the SDK is an ad service, not rebuilt here): what the
 * project reads of an ad that loaded.
 */
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();

    AppLovinSdkUtils.Size getSize();
}
