/*
 * Gives mediators a common base: every consent, debugger and SDK setup hook is a no-op or returns
 * false, so a subclass overrides only what its network supports. initialize stores the delegate,
 * context, report service and mediator context in protected fields for subclasses to use later, so
 * it must run before they do.
 */
package com.meldelix.sdk.mobileads.mediator;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.AdsNetworkInfo;
import com.meldelix.sdk.mobileads.config.MediatorContext;

import java.util.Map;

public abstract class BaseMediator implements Mediator {

    protected AdsDelegate adsDelegate;
    protected Context context;
    protected AdReportService reportService;
    protected AdsNetworkInfo adsNetworkInfo;
    /**
     * adsNetworkInfo is never assigned here, so getAdsNetworkInfo returns null until a subclass
     * sets it.
     */
    protected MediatorContext mediatorContext;

    @Override
    public void setGDPRConsent() {
        // no-op by default
    }

    @Override
    public void setGDPRConsent(Map<String, Boolean> networkTypesWithConsent, boolean isMeldelixEeaUser) {
        // no-op by default
    }

    @Override
    public void setPlayerIdentifier(String playerIdentifier) {
       // no-op by default
    }

    @Override
    public void initialize(Context activityContext, AdsDelegate adsDelegate, AdReportService reportService, MediatorContext mediatorContext) {
        this.adsDelegate = adsDelegate;
        this.context = activityContext;
        this.reportService = reportService;
        this.mediatorContext = mediatorContext;
    }

    @Override
    public AdsNetworkInfo getAdsNetworkInfo() {
        return adsNetworkInfo;
    }

    @Override
    public boolean showMediationDebugger() {
        // Subclasses whose SDK offers a mediation debugger override this and return true
        return false;
    }

    @Override
    public void preInitializeNetworkSdks() {
        // no-op by default
    }

    @Override
    public void initializeSdkIfNecessary() {
        // no-op by default
    }
}
