package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Loads and shows the creative of one line item, either in an AdContainer or directly (a
 * mediated full-screen ad shows itself), and tells its CreativeAdapterDelegate what happens.
 */
public interface CreativeAdapter {
    LineItem getAd();

    AdContent getAdContent();

    AdValidation validateAd();

    void loadAd(Context context);

    boolean isDirect();

    void showAd(AdContainer container);

    void showDirectAd(String surfaceName);

    void onAdVisible();

    void onAdHidden();

    void onCloseAllowedChanged();

    void requestClose();

    boolean isAdTranslucent();

    void doExplicitClick();

    boolean isSafeToReuse();

    boolean isSafeToRotate();

    void onReusedAd(LineItem reusedFor);

    void reportImpressionDetails(String rawAdUnitId, long time);

    void destroyAd();

    String getCreativeId();

    String getNetworkName();

    String getNetworkType();

    String getEosNetworkName();

    String getNetworkRequestID();

    String getNetworkLineItemId();

    String getNetworkLineItemName();

    String getAdGroupId();

    String getAdGroupName();

    String getCountry();

    String getPrecision();

    Double getRevenue();

    Double getPublisherRevenue();

    Long getBannerAdSize();

    void clearRevenueData();
}
