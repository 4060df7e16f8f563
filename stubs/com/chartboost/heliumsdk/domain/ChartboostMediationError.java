/*
 * Stand-in for Chartboost Mediation's error (the SDK is an ad service, not rebuilt here): why the
 * SDK did not start or an ad did not load or show, as a code and a message.
 */
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationError {
    public static final int NOT_STARTED = 100;
    public static final int NO_PLACEMENT = 200;
    public static final int NO_FILL = 300;
    public static final int SHOW_FAILURE = 400;

    private final int mCode;
    private final String mMessage;

    public ChartboostMediationError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
