/*
 * Acts as a direct creative adapter whose only real action is opening the mediation debugger.
 * loadAd reports success to the delegate at once, with no request, and showDirectAd asks
 * MeldelixAdsManager to show the debugger, logging a warning when that returns false. The click,
 * visibility and container hooks do nothing.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

public class MediationDebuggerCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = "MediationDebuggerCreativeAdapter";

    @Override
    public void doExplicitClick() {
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public void loadAd(Context context) {
        this.mDelegate.onLoadedAd(this);
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void onAdVisible() {
    }

    @Override
    public void showAd(AdContainer container) {
    }

    @Override
    public void showDirectAd(String placement) {
        if (!MeldelixAdsManager.showMediationDebugger()) {
            AdLog.w(LOG_TAG, "This mediator does not support mediation debugger.");
        }
    }

    @Override
    public AdValidation validateAd() {
        return new AdValidation();
    }

    public MediationDebuggerCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService adReportService) {
        super(lineItem, delegate, adReportService);
    }
}
