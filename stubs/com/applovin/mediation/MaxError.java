/*
 * Stand-in for AppLovin MAX's error (the SDK is an ad service, not rebuilt here): why an ad did
 * not load or show.
 */
package com.applovin.mediation;

public class MaxError {
    private final String mMessage;

    public MaxError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
