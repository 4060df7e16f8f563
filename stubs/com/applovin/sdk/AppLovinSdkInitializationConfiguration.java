/*
 * Stand-in for AppLovin MAX's initialization configuration (the SDK is an ad service, not rebuilt
 * here): the SDK key an initialization uses.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String mSdkKey;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private final String mSdkKey;

        private Builder(String sdkKey) {
            mSdkKey = sdkKey;
        }

        /**
         * The stand-in mediates for MAX alone, so the provider changes nothing.
         */
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(mSdkKey);
        }
    }
}
