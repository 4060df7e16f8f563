package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * The rewarded ads of one slot (see FullScreenController), for Unity's RewardedAds and the DAP
 * icons' DAPRewardedAds of the slot. When the shown ad grants its credit, the credit of its line
 * item on the surface goes to the AdsDelegate (processCredit), and the dismissal tells it was
 * granted. An ad not shown within the precache TTL expires.
 */
public class RewardedController extends FullScreenController<RewardedAdDelegate> {
    private boolean mRewardCreditGranted;

    RewardedController(Activity activity, String adSlotName) {
        super(activity, adSlotName, LineItem.AdSlotType.Rewarded);
    }

    @Override
    void show(Activity activity, String surfaceName) {
        mRewardCreditGranted = false;
        super.show(activity, surfaceName);
    }

    /**
     * True once the ad shown last granted its credit.
     */
    public boolean getRewardCreditGranted() {
        return mRewardCreditGranted;
    }

    /**
     * What the loaded (or shown) ad's line item grants; null without one.
     */
    IncentivizedReward reward() {
        return mAdResult != null && mAdResult.ad != null ? mAdResult.ad.getIncentivizedReward() : null;
    }

    public String getRequestId() {
        return mAdResult != null ? mAdResult.requestId : null;
    }

    /**
     * The impression id of the result's ad; the request id when it has none.
     */
    public String getImpressionId(AdSlotResult adResult, String requestId) {
        return adResult != null && adResult.ad != null ? adResult.ad.getImpressionId() : requestId;
    }

    @Override
    public void onIncentivizedAdCredit() {
        if (mShownAdapter == null) {
            return;
        }
        mRewardCreditGranted = true;
        AdsDelegate adsDelegate = MeldelixAdsManager.getInstance().getAdsDelegate();
        if (adsDelegate != null) {
            adsDelegate.processCredit(new IncentivizedCredit(mShownAdapter.getAd(), mSurfaceName));
        }
    }

    @Override void notifyLoaded() { each(d -> d.onLoadedAd(this)); }
    @Override void notifyFailedToLoad() { each(d -> d.onFailedToLoadAd(getAdSlotName())); }
    @Override void notifyDisplayed() { each(d -> d.onDisplayedAd(this)); }
    @Override void notifyClicked() { each(d -> d.onClickedAd(this)); }
    @Override void notifyDismissed() { each(d -> d.onDismissedAd(this)); }
    @Override void notifyFailedToDisplay(boolean loaded) { each(d -> d.onFailedToDisplayAd(this)); }
    @Override void notifyExpired() { each(d -> d.onExpiredAd(this)); }

    @Override
    void notifyFailedMemoryThreshold(String memoryState, String networkType) {
        each(d -> d.onFailedMemoryThreshold(memoryState, getAdSlotName(), mSurfaceName));
    }
}
