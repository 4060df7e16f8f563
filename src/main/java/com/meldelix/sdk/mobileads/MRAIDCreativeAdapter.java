/*
 * Loads the line item's MARKUP payload into an MRAIDWebView as HTML and turns mraid: navigations
 * into calls on the delegate, the report service and the line item's credit handler. loadAd must
 * run before showAd, which hands the web view to the container. mLoadEnded makes the first page
 * finish or main-frame error the only load result. Once the creative sets mUseCustomClose, the
 * container's close button stays hidden from then on.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the line item's MARKUP content in an MRAIDWebView (transparent when the content's subType
 * is "transparent"). The creative's commands arrive as mraid://<command>?<params> navigations and
 * go to the delegate: close, open?url=, useCustomClose, setCloseAllowed, pauseCloseDelay,
 * resumeCloseDelay, restartCloseDelay, resize, collapse, w2eProceed, credit?surfaceName= and
 * setOrientationProperties?allowOrientationChange=&forceOrientation=.
 */
public class MRAIDCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = MRAIDCreativeAdapter.class.getSimpleName();
    /**
     * Only navigations with this scheme are commands; any other URL loads normally in the web
     * view.
     */
    private static final String SCHEME = "mraid";
    private static final String TRANSPARENT = "transparent";

    private final MRAIDWebView.PlacementType mPlacementType;
    /**
     * Null before loadAd, when the line item has no markup, and after destroyAd; the visibility
     * and translucency methods check for this.
     */
    MRAIDWebView mWebView;
    private boolean mUseCustomClose;
    /**
     * Set by the first page-finished or main-frame error, so the delegate hears of the load once.
     */
    private boolean mLoadEnded;
    /**
     * JSON of the command's query, e.g. allowOrientationChange=true&forceOrientation=landscape
     * gives an object with those two keys whose values stay the strings "true" and "landscape".
     */
    private String mOrientationProperties;

    public MRAIDCreativeAdapter(LineItem lineItem, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                                AdReportService reportService, FacebookDelegate facebookDelegate, AdConfiguration configuration) {
        super(lineItem, delegate, reportService, facebookDelegate, configuration);
        mPlacementType = placementType;
    }

    /**
     * The delegate hears onLoadedAd once the markup's page has finished, or onFailedToLoadAd.
     */
    @Override
    public void loadAd(Context context) {
        AdContent markup = mAd.getAdContent(AdContent.ContentClass.MARKUP);
        if (markup == null) {
            mDelegate.onFailedToLoadAd(this, "The line item has no markup");
            return;
        }
        // Only the exact, case-sensitive subType "transparent" makes the view transparent; a null
        // subType leaves it opaque.
        mWebView = new MRAIDWebView(context, mPlacementType, TRANSPARENT.equals(markup.getSubType()));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the web view follow the link itself; returning true after a
                // command keeps the page from navigating to it.
                if (!SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                onCommand(uri);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A later page finish, e.g. after the creative navigates, does not report a second
                // load.
                if (!mLoadEnded) {
                    mLoadEnded = true;
                    mDelegate.onLoadedAd(MRAIDCreativeAdapter.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images are ignored; only the main document's
                // failure, before any finish, fails the load.
                if (request.isForMainFrame() && !mLoadEnded) {
                    mLoadEnded = true;
                    mDelegate.onFailedToLoadAd(MRAIDCreativeAdapter.this, String.valueOf(error.getDescription()));
                }
            }
        });
        // The client is set before this call so that the load's finish or error events reach it.
        mWebView.loadDataWithBaseURL(null, markup.getPayload(), "text/html", "UTF-8", null);
    }

    private void onCommand(Uri uri) {
        String command = String.valueOf(uri.getHost());
        AdLog.d(LOG_TAG, "MRAID command " + uri);
        switch (command) {
            case "close":
                requestClose();
                break;
            case "open":
                String url = uri.getQueryParameter("url");
                // The click is reported, and the delegate hears of it, before the URL is opened.
                mReportService.reportClick(mAd, url);
                mDelegate.onClickedAd(this);
                mDelegate.openURL(url);
                break;
            case "useCustomClose":
                // The creative shows its own close control, so closing is allowed at once.
                mUseCustomClose = true;
                // With the flag set, this adapter's override hides the container's close button if
                // a container exists.
                onCloseAllowedChanged();
                // fall through
            case "setCloseAllowed":
                // Reached by setCloseAllowed and, through the fall-through, by useCustomClose.
                mDelegate.setCloseAllowed();
                break;
            case "pauseCloseDelay":
                mDelegate.pauseCloseDelayTimer();
                break;
            case "resumeCloseDelay":
                mDelegate.resumeCloseDelayTimer();
                break;
            case "restartCloseDelay":
                mDelegate.restartCloseDelay();
                break;
            case "resize":
                mDelegate.onAdResized();
                break;
            case "collapse":
                mDelegate.onAdCollapsed();
                break;
            case "w2eProceed":
                mDelegate.handleSerialW2EProceed();
                break;
            case "credit":
                // The delegate hears of the credit even when the line item has no credit handler;
                // the handler gets the surfaceName parameter, null when absent.
                mDelegate.onIncentivizedAdCredit();
                if (mAd.getIncentivizedCredit() != null) {
                    mAd.getIncentivizedCredit().onIncentivizedCredit(new IncentivizedCredit(mAd, uri.getQueryParameter("surfaceName")));
                }
                break;
            case "setOrientationProperties":
                Map<String, String> properties = new HashMap<>();
                // Every query parameter is kept, not only the two orientation keys; a name
                // repeated in the query keeps its first value.
                for (String name : uri.getQueryParameterNames()) {
                    properties.put(name, uri.getQueryParameter(name));
                }
                mOrientationProperties = new JSONObject(properties).toString();
                break;
            default:
                // Unknown commands are only logged, and their navigation is still consumed.
                AdLog.w(LOG_TAG, "Unknown MRAID command " + command);
        }
    }

    /**
     * The orientation the creative asked for, as InterstitialActivity's INTENT_EXTRA_ORIENTATION_KEY
     * extra (allowOrientationChange, forceOrientation); null until it asks.
     */
    public String getOrientationProperties() {
        return mOrientationProperties;
    }

    @Override
    public void showAd(AdContainer container) {
        mContainer = container;
        // The delegate sees the view before the container shows it.
        mDelegate.onCreatedView(mWebView, this);
        container.showAd(mWebView);
        // A useCustomClose sent before showAd found no container, so the close button is hidden
        // here.
        onCloseAllowedChanged();
    }

    /**
     * With a close control of its own, the creative keeps the container's close button hidden.
     */
    @Override
    public void onCloseAllowedChanged() {
        if (mUseCustomClose && mContainer != null) {
            mContainer.hideCloseButton();
        } else {
            super.onCloseAllowedChanged();
        }
    }

    @Override
    public boolean isAdTranslucent() {
        // False before loadAd and after destroyAd.
        return mWebView != null && mWebView.isTransparent();
    }

    /**
     * The creative handles its own clicks (the open command).
     */
    @Override
    public void doExplicitClick() {
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public void onAdVisible() {
        if (mWebView != null) {
            // WebView's onResume and onPause resume and pause the page's extra processing while
            // the ad is shown or hidden.
            mWebView.onResume();
        }
    }

    @Override
    public void onAdHidden() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void destroyAd() {
        if (mWebView != null) {
            // The view is detached from its parent before it is destroyed.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            // Cleared so that later visibility calls and isAdTranslucent find no view.
            mWebView = null;
        }
        super.destroyAd();
    }
}
