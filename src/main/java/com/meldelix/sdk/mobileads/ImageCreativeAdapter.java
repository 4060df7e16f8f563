package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldelix.sdk.mobileads.execution.AsyncExecutionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Shows the line item's IMAGE content, fetched from its URL off the main thread. A tap reports the
 * click and opens the CLICK_URL content through the delegate: its full-screen ad when it has one
 * (a DAP icon's), the URL otherwise.
 */
public class ImageCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = ImageCreativeAdapter.class.getSimpleName();

    /**
     * Where the image is shown: a full-screen image is fitted inside the screen, the others fill
     * their view.
     */
    public enum PlacementType {
        Inline,
        Interstitial,
        DynamicAdPlacement
    }

    private final PlacementType mPlacementType;
    private Context mContext;
    private Bitmap mBitmap;
    private ImageView mImageView;

    public ImageCreativeAdapter(LineItem lineItem, PlacementType placementType, CreativeAdapterDelegate delegate,
                                AdReportService reportService) {
        super(lineItem, delegate, reportService);
        mPlacementType = placementType;
    }

    /**
     * The delegate hears onLoadedAd, or onFailedToLoadAd with the reason, on the main thread.
     */
    @Override
    public void loadAd(Context context) {
        mContext = context;
        AdContent image = mAd.getAdContent(AdContent.ContentClass.IMAGE);
        if (image == null) {
            mDelegate.onFailedToLoadAd(this, "The line item has no image");
            return;
        }
        final String url = image.getPayload();
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new AsyncExecutionBlock<Object>(result -> {
            if (result instanceof Bitmap) {
                mBitmap = (Bitmap) result;
                mDelegate.onLoadedAd(this);
            } else {
                AdLog.w(LOG_TAG, "Could not load " + url + ": " + result);
                mDelegate.onFailedToLoadAd(this, (String) result);
            }
        }) {
            @Override
            protected Object execute() {
                return fetch(url);
            }
        });
    }

    /**
     * The image at the URL, or why there is none.
     */
    private static Object fetch(String url) {
        try {
            SimpleHttpResponse response = new SimpleHttpRequest(url, "GET").executeSynchronously();
            if (response.getStatusCode() != 200) {
                return "HTTP " + response.getStatusCode() + " " + response.getStatusMessage();
            }
            byte[] body = response.getBody();
            Bitmap bitmap = body != null ? BitmapFactory.decodeByteArray(body, 0, body.length) : null;
            return bitmap != null ? bitmap : "Not an image";
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    public void showAd(AdContainer container) {
        mContainer = container;
        mImageView = new ImageView(mContext);
        mImageView.setImageBitmap(mBitmap);
        mImageView.setScaleType(mPlacementType == PlacementType.Interstitial
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        mImageView.setOnClickListener(view -> doExplicitClick());
        mDelegate.onCreatedView(mImageView, this);
        container.showAd(mImageView);
        onCloseAllowedChanged();
    }

    /**
     * A tap on the image.
     */
    @Override
    public void doExplicitClick() {
        AdContent click = mAd.getAdContent(AdContent.ContentClass.CLICK_URL);
        String url = click != null ? click.getPayload() : null;
        mReportService.reportClick(mAd, url);
        mDelegate.onClickedAd(this);
        if (!mDelegate.openFullscreenAd() && url != null) {
            mDelegate.openURL(url);
        }
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    /**
     * A still image has nothing to resume.
     */
    @Override
    public void onAdVisible() {
    }

    /**
     * A still image has nothing to pause.
     */
    @Override
    public void onAdHidden() {
    }

    @Override
    public void destroyAd() {
        if (mImageView != null && mImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mImageView.getParent()).removeView(mImageView);
        }
        mImageView = null;
        mBitmap = null;
        super.destroyAd();
    }
}
