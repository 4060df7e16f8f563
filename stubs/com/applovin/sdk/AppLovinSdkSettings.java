/*
 * Stand-in for AppLovin MAX's SDK settings (the SDK is an ad service, not rebuilt here): the user
 * identifier the SDK passes to its networks.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String mUserIdentifier;

    AppLovinSdkSettings() {
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }
}
