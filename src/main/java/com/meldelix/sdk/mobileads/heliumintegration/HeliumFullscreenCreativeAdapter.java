/*
 * Adapts a Chartboost Mediation (Helium) fullscreen ad, either interstitial or rewarded, to the
 * SDK's creative-adapter delegate callbacks. loadAd first discards any previously held ad through
 * initLoadAd, then builds a load request for the placement with its keywords and starts an
 * asynchronous load. The load listener stores the returned ad in mFullscreenAd and reports success
 * or failure to the delegate. showDirectAd later shows that stored ad, and its show listener
 * reports whether it was displayed. The lifecycle listener turns clicks, closes and rewards into
 * delegate calls, and the Helium ad is invalidated after a show attempt, on close and in
 * destroyAd.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;
import com.chartboost.heliumsdk.domain.Keywords;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONObject;

public class HeliumFullscreenCreativeAdapter extends BaseHeliumCreativeAdapter {

    private static final String LOG_TAG = "HeliumFullscreenCreativeAdapter";

    /**
     * Set once at construction. It picks the reporting ad-type suffix, decides whether custom data
     * is attached before showing, and decides whether a close also asks the delegate to close this
     * adapter.
     */
    private final boolean mIsRewarded;

    /**
     * Holds the ad from the most recent successful load. It is null until then and is set back to
     * null when a load reports an error; the load listener, showDirectAd and the destroy paths all
     * read it.
     */
    private ChartboostMediationFullscreenAd mFullscreenAd;

    HeliumFullscreenCreativeAdapter(@NonNull LineItem lineItem, @Nullable CreativeAdapterDelegate adapterDelegate,
                                    @Nullable AdReportService adReportService,
                                    @Nullable final AdConfiguration adConfiguration, boolean isRewarded) {
        super(lineItem, adapterDelegate, adReportService, adConfiguration);
        mIsRewarded = isRewarded;
    }

    /**
     * Invalidates the given Helium ad so the SDK can release it. A null argument is ignored, so
     * callers can pass the field before any load has finished. This method leaves the field itself
     * as it is.
     */
    private void destroyHeliumAd(@Nullable ChartboostMediationFullscreenAd anAd) {
        if (anAd != null) {
            logDebug(LOG_TAG, "Destroyed an existing Helium fullscreen ad", anAd);
            anAd.invalidate();
        }
    }

    @Override
    protected void addAdUnitId(@NonNull JSONObject extras) throws Exception {
        // In the reporting extras, the ad unit id is the placement name.
        extras.put("adUnitId", getPlacementName());
    }

    @Override
    protected void addCreativeId(@NonNull JSONObject extras) throws Exception {
        extras.put("creativeId", getCreativeId());
    }

    @Override
    public void destroyAd() {
        logDebug(LOG_TAG, "destroyAd");
        // The Helium ad is invalidated before the base class tears down its own state.
        destroyHeliumAd(mFullscreenAd);
        super.destroyAd();
    }

    @Override
    protected String getReportingAdType() {
        // For example, a rewarded adapter reports ":RWD" and an interstitial one reports ":I12".
        return mIsRewarded ? ":RWD" : ":I12";
    }

    /**
     * Prepares for a new load by invalidating the ad passed in, normally the previous one. It also
     * saves the context that showDirectAd later uses, caches the placement name that every
     * listener logs and reports, and calls subscribeIlrd.
     */
    @AnyThread
    protected void initLoadAd(@NonNull Context context, @Nullable ChartboostMediationFullscreenAd fullscreenAd) {
        destroyHeliumAd(fullscreenAd);
        mContext = context;
        mPlacementName = getPlacementName();
        subscribeIlrd();
        logDebug(LOG_TAG, "initLoadAd");
    }

    @Override
    public void loadAd(@NonNull final Context context) {
        // Without a delegate no result could be reported, so the load is skipped entirely.
        if (null == mDelegate) {
            return;
        }

        initLoadAd(context, mFullscreenAd);

        // The request starts with an empty Keywords object, and setKeywords fills in the instance
        // returned by getKeywords. The keywords therefore land on the request itself before the
        // load call.
        final ChartboostMediationAdLoadRequest adLoadRequest =
                new ChartboostMediationAdLoadRequest(mPlacementName,
                        new Keywords());
        setKeywords(adLoadRequest.getKeywords());

        // Two listeners are passed: the first receives lifecycle events of the loaded ad, and the
        // second receives the single load result.
        HeliumSdk.loadFullscreenAdFromJava(context,
                adLoadRequest,
                new ChartboostMediationFullscreenAdListener() {
                    @Override
                    public void onAdClicked(@NonNull ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                        onAdClick(mPlacementName);
                    }

                    @Override
                    public void onAdClosed(@NonNull ChartboostMediationFullscreenAd chartboostMediationFullscreenAd,
                                           @Nullable ChartboostMediationAdException e) {
                        if (e != null) {
                            logError(LOG_TAG,"Ad closed with error for placement: "
                                    + mPlacementName + ". " + heliumErrorToString(e));
                        } else {
                            logDebug(LOG_TAG,"Ad closed for placement: " + mPlacementName);
                        }
                        // For rewarded ads the delegate is first asked to close this adapter and
                        // is then told the direct ad closed. Interstitials get only the second
                        // call.
                        if (null != mDelegate) {
                            if (mIsRewarded) {
                                mDelegate.onCreativeAdapterRequestClose(HeliumFullscreenCreativeAdapter.this);
                            }
                            mDelegate.onDirectAdClosed(HeliumFullscreenCreativeAdapter.this);
                        }
                        // The ad is invalidated once it is dismissed, whether or not an error came
                        // with the close.
                        destroyHeliumAd(mFullscreenAd);
                    }

                    @Override
                    public void onAdExpired(@NonNull ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                        logDebug(LOG_TAG,"Ad expired for placement: " + mPlacementName);
                    }

                    @Override
                    public void onAdImpressionRecorded(@NonNull ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                        logDebug(LOG_TAG,"Ad recorded impression for placement: " + mPlacementName);
                    }

                    @Override
                    public void onAdRewarded(@NonNull ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                        logDebug(LOG_TAG,"Ad rewarded user for placement: " + mPlacementName);
                        if (null != mDelegate) {
                            // The credit is forwarded with no amount or placement, so the delegate
                            // decides what to grant.
                            mDelegate.onIncentivizedAdCredit();
                        }
                    }
                },
                new ChartboostMediationFullscreenAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull ChartboostMediationFullscreenAdLoadResult chartboostMediationFullscreenAdLoadResult) {
                        // A non-null error marks the load as failed, and any ad in the result is
                        // then ignored.
                        ChartboostMediationError error = chartboostMediationFullscreenAdLoadResult.getError();
                        if (error != null) {
                            // Load failed
                            mFullscreenAd = null;
                            String errorStr = heliumErrorToString(error);
                            logError(LOG_TAG,"Ad load failed for placement: "
                                    + mPlacementName + ". " + errorStr);
                            if (null != mDelegate) {
                                mDelegate.onFailedToLoadAd(HeliumFullscreenCreativeAdapter.this, errorStr);
                            }
                            return;
                        }
                        // Load succeeded
                        String loadId = chartboostMediationFullscreenAdLoadResult.getLoadId();
                        ChartboostMediationFullscreenAd fullscreenAd = chartboostMediationFullscreenAdLoadResult.getAd();
                        // The load id and winning bid info are recorded for reporting only when
                        // the result actually carries an ad object.
                        if (fullscreenAd != null) {
                            mFullscreenAd = fullscreenAd;
                            setRequestIdAndWinningBidInfo(loadId, fullscreenAd.getWinningBidInfo());
                            logDebug(LOG_TAG,"Ad loaded for placement: " +
                                    mPlacementName + ", with loadId: " +
                                    loadId + ", and winningBidInfo: " +
                                    fullscreenAd.getWinningBidInfo());
                        }
                        // This is reached whenever the result has no error, including when getAd
                        // returned null.
                        if (null != mDelegate) {
                            mDelegate.onLoadedAd(HeliumFullscreenCreativeAdapter.this);
                        }
                    }
                }
        );
    }

    /**
     * Rendering goes through showDirectAd, so this container-based entry point does nothing.
     */
    @Override
    public void showAd(@NonNull AdContainer adContainer) {
        // Not used
    }

    @Override
    public void showDirectAd(@Nullable final String adContainer) {
        logDebug(LOG_TAG,"showDirectAd");
        // Showing happens only after a load has stored an ad. Otherwise the call just logs, and no
        // delegate callback fires.
        if (mFullscreenAd != null) {
            if (mIsRewarded) {
                // Custom data built from the adContainer string is attached to rewarded ads only,
                // before the show starts.
                mFullscreenAd.setCustomData(createCustomData(adContainer));
            }
            // Uses the context saved in initLoadAd rather than a context passed to this method.
            mFullscreenAd.showFullscreenAdFromJava(mContext,
                    new ChartboostMediationFullscreenAdShowListener() {
                @Override
                public void onAdShown(@NonNull ChartboostMediationAdShowResult showResult) {
                    ChartboostMediationError error = showResult.getError();
                    if (error != null) {
                        logError(LOG_TAG, "Ad show failed for placement: "
                                + mPlacementName + ". " + heliumErrorToString(error));
                        if (null != mDelegate) {
                            mDelegate.onFailedToDisplayDirectAd(HeliumFullscreenCreativeAdapter.this);
                        }
                    } else {
                        logDebug(LOG_TAG,"Ad shown for placement: " + mPlacementName);
                        if (null != mDelegate) {
                            mDelegate.onDisplayedDirectAd(HeliumFullscreenCreativeAdapter.this);
                        }
                    }
                    // The ad is invalidated after either outcome of this show attempt, success or
                    // failure.
                    destroyHeliumAd(mFullscreenAd);
                }
            });
        } else {
            logDebug(LOG_TAG, "Wasn't ready yet");
        }
    }
}
