/*
 * Stand-in for Chartboost Mediation's show result (the SDK is an ad service, not rebuilt here):
 * null, or why a full-screen ad was not shown.
 */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationAdShowResult {
    private final ChartboostMediationError mError;

    ChartboostMediationAdShowResult(ChartboostMediationError error) {
        mError = error;
    }

    public ChartboostMediationError getError() {
        return mError;
    }
}
