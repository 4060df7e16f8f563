package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.resource.ZAPConstants;

import org.json.JSONObject;

/**
 * State and defaults shared by the creative adapters: the line item, the delegate, the report
 * service and, once shown, the container. The defaults describe an ad of the SDK's own (no
 * mediated network, no revenue data); mediated adapters override them.
 */
public abstract class BaseCreativeAdapter implements CreativeAdapter {
    protected LineItem mAd;
    protected CreativeAdapterDelegate mDelegate;
    protected AdReportService mReportService;
    protected AdContainer mContainer;
    protected FacebookDelegate mFacebookDelegate;
    protected AdConfiguration mConfiguration;

    protected BaseCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService) {
        this(lineItem, delegate, reportService, null, null);
    }

    protected BaseCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
                                  FacebookDelegate facebookDelegate, AdConfiguration configuration) {
        mAd = lineItem;
        mDelegate = delegate;
        mReportService = reportService;
        mFacebookDelegate = facebookDelegate;
        mConfiguration = configuration;
    }

    public CreativeAdapterDelegate getDelegate() {
        return mDelegate;
    }

    @Override
    public LineItem getAd() {
        return mAd;
    }

    /**
     * The line item's first content, or null when it has none.
     */
    @Override
    public AdContent getAdContent() {
        return mAd == null || mAd.getAdContents().isEmpty() ? null : mAd.getAdContents().get(0);
    }

    /**
     * The line item's ad unit at its network: the vic of its first content.
     */
    protected String getVic() {
        AdContent adContent = getAdContent();
        return adContent != null ? adContent.getVic() : null;
    }

    protected LineItem.AdSlotType getAdSlotType() {
        return mAd.getAdSlotType();
    }

    protected String getRequestId() {
        return mAd.getRequestId();
    }

    /**
     * Without a line item the ad cannot load.
     */
    @Override
    public AdValidation validateAd() {
        AdValidation validation = new AdValidation();
        if (mAd == null) {
            validation.errorMessage = "Line item is missing";
        }
        return validation;
    }

    /**
     * The custom data a rewarded ad passes to its network, so the network's reward callback can
     * be matched to this impression: a JSON string with the impression id, the surface name, and
     * what addAdUnitId and addCreativeId add.
     */
    protected String createCustomData(String surfaceName) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("impressionId", mAd.getImpressionId());
            extras.put("surfaceName", surfaceName);
            addAdUnitId(extras);
            addCreativeId(extras);
        } catch (Exception e) {
            return null;
        }
        return extras.toString();
    }

    protected void addAdUnitId(JSONObject extras) throws Exception {
        extras.put("adUnitId", getVic());
    }

    protected void addCreativeId(JSONObject extras) throws Exception {
        extras.put("creativeId", getCreativeId());
    }

    @Override
    public String getCreativeId() {
        return String.valueOf(mAd.getCreativeId());
    }

    /**
     * Asks the delegate to close the ad.
     */
    @Override
    public void requestClose() {
        if (mDelegate != null) {
            mDelegate.onCreativeAdapterRequestClose(this);
        }
    }

    @Override
    public void showDirectAd(String surfaceName) {
    }

    /**
     * Shows the container's close button while the delegate allows closing, and hides it otherwise.
     */
    @Override
    public void onCloseAllowedChanged() {
        if (mContainer == null || mDelegate == null) {
            return;
        }
        if (mDelegate.isCloseAllowed()) {
            mContainer.showCloseButton();
        } else {
            mContainer.hideCloseButton();
        }
    }

    @Override
    public boolean isAdTranslucent() {
        return false;
    }

    @Override
    public boolean isSafeToReuse() {
        return false;
    }

    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    @Override
    public void onReusedAd(LineItem reusedFor) {
    }

    @Override
    public void reportImpressionDetails(String rawAdUnitId, long time) {
    }

    @Override
    public void destroyAd() {
        mContainer = null;
    }

    /**
     * The SDK's own ads are served by their provider.
     */
    @Override
    public String getNetworkName() {
        return mAd.getProviderId();
    }

    @Override
    public String getNetworkType() {
        return ZAPConstants.ZADE_SDK;
    }

    @Override
    public String getEosNetworkName() {
        return null;
    }

    @Override
    public String getNetworkRequestID() {
        return getRequestId();
    }

    @Override
    public String getNetworkLineItemId() {
        return null;
    }

    @Override
    public String getNetworkLineItemName() {
        return null;
    }

    @Override
    public String getAdGroupId() {
        return getVic();
    }

    @Override
    public String getAdGroupName() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getPrecision() {
        return null;
    }

    @Override
    public Double getRevenue() {
        return 0d;
    }

    @Override
    public Double getPublisherRevenue() {
        return getRevenue();
    }

    @Override
    public Long getBannerAdSize() {
        return null;
    }

    @Override
    public void clearRevenueData() {
    }
}
