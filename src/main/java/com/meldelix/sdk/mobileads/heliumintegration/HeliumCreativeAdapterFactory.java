package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.res.Resources;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Creates the creative adapter of a Helium line item by its slot type: a banner of the banner's
 * maximum size (given in pixels, as BannerView takes it; Helium sizes are in dp) for a banner slot,
 * else a full-screen ad, rewarded for a rewarded slot.
 */
public final class HeliumCreativeAdapterFactory {
    private HeliumCreativeAdapterFactory() {
    }

    public static CreativeAdapter createCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate,
            AdReportService reportService, AdConfiguration configuration, int adWidth, int adHeight) {
        if (lineItem.getAdSlotType() == LineItem.AdSlotType.Banner) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            return new HeliumBannerCreativeAdapter(lineItem, delegate, reportService, configuration,
                    Math.round(adWidth / density), Math.round(adHeight / density));
        }
        return new HeliumFullscreenCreativeAdapter(lineItem, delegate, reportService, configuration,
                lineItem.getAdSlotType() == LineItem.AdSlotType.Rewarded);
    }
}
