/*
 * Stand-in for AppLovin MAX's SDK configuration (the SDK is an ad service, not rebuilt here): what
 * the SDK tells its listener once initialized.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mCountryCode;

    AppLovinSdkConfiguration(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
