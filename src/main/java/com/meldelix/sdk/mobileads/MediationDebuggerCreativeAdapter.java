package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Adapter without a creative. loadAd reports success at once, and container-based showing does
 * nothing.
 */
public class MediationDebuggerCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = "MediationDebuggerCreativeAdapter";

    public void doExplicitClick() {
    }

    public boolean isDirect() {
        return true;
    }

    public void loadAd(Context context) {
        this.mDelegate.onLoadedAd(this);
    }

    public void onAdHidden() {
    }

    public void onAdVisible() {
    }

    public void showAd(AdContainer container) {
    }

    public void showDirectAd(String placement) {
        // A false result is only logged, and no failure reaches the delegate.
        if (!MeldelixAdsManager.showMediationDebugger()) {
            AdLog.w(LOG_TAG, "This mediator does not support mediation debugger.");
        }
    }

    public AdValidation validateAd() {
        return new AdValidation();
    }

    public MediationDebuggerCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService adReportService) {
        super(lineItem, delegate, adReportService);
    }
}
