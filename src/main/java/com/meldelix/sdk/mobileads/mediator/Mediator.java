package com.meldelix.sdk.mobileads.mediator;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.AdsNetworkInfo;
import com.meldelix.sdk.mobileads.config.MediatorContext;

import java.util.Map;

/**
 * A mediation SDK that serves the SDK's mediated line items: started once, told the player's id
 * and consent.
 */
public interface Mediator {
    void setGDPRConsent();

    void setGDPRConsent(Map<String, Boolean> networkTypesWithConsent, boolean isMeldelixEeaUser);

    void setPlayerIdentifier(String playerIdentifier);

    void initialize(Context activityContext, AdsDelegate adsDelegate, AdReportService reportService, MediatorContext mediatorContext);

    AdsNetworkInfo getAdsNetworkInfo();

    boolean showMediationDebugger();

    void preInitializeNetworkSdks();

    void initializeSdkIfNecessary();
}
