/*
 * Stand-in for AppLovin MAX's revenue listener (the SDK is an ad service, not rebuilt here).
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
