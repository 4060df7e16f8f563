/*
 * Stand-in for Chartboost Mediation's ad exception (the SDK is an ad service, not rebuilt here):
 * the error with which a banner failed to load.
 */
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationAdException extends Exception {
    private final ChartboostMediationError mError;

    public ChartboostMediationAdException(ChartboostMediationError error) {
        super(error.toString());
        mError = error;
    }

    public ChartboostMediationError getChartboostMediationError() {
        return mError;
    }
}
