package com.meldelix.sdk.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dialog counterpart of InterstitialActivity, drawn over a translucent full-screen theme. There
 * are no activity lifecycle callbacks: onDestroy runs only from closeAd, once the dialog is marked
 * closed, and mPaused stays false, so regaining focus after a loss always reports visibility.
 */
public class InterstitialTranslucentDialog extends Dialog implements AdContainer {
    private InterstitialAdContainerDelegate mAdContainerDelegate;
    private ImageButton mCloseButton;
    private boolean mClosed;
    private RelativeLayout mContainerLayout;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    private boolean mPaused;
    private View mProgressBackgroundView;
    private boolean mReceivedWindowFocusChangedFalse = false;
    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;


    /**
     * The wildcard entry must stay last, because StateListDrawable uses the first state that
     * matches.
     */
    private Drawable closeButton() {
        Context context = getContext();
        Drawable on = context.getResources().getDrawable(AdResource.drawable.btn_close_on.id(context));
        Drawable off = context.getResources().getDrawable(AdResource.drawable.btn_close_off.id(context));
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{16842919}, on);
        sld.addState(new int[]{16842908}, off);
        sld.addState(StateSet.WILD_CARD, off);
        return sld;
    }


    private RelativeLayout progressLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setBackgroundColor(-16777216);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(-2, -2);
        center.addRule(13);
        relativeLayout.setLayoutParams(center);
        ProgressBar pb = new ProgressBar(getContext());
        pb.setVisibility(0);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(-2, -2);
        p2.addRule(13);
        relativeLayout.addView(pb, p2);
        return relativeLayout;
    }


    /**
     * Keeps only the close button. Children are collected before removal so that index shifts do
     * not skip any of them.
     */
    private void resetContainerContent() {
        if (this.mContainerLayout != null && this.mContainerLayout.getChildCount() != 0) {
            int count = this.mContainerLayout.getChildCount();
            ArrayList<View> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                View child = this.mContainerLayout.getChildAt(i);
                if (child != this.mCloseButton) {
                    views.add(child);
                }
            }
            Iterator it = views.iterator();
            while (it.hasNext()) {
                this.mContainerLayout.removeView((View) it.next());
            }
        }
    }


    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(getContext());
        this.mCloseButton.setBackground(closeButton());
        this.mCloseButton.setVisibility(8);
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InterstitialTranslucentDialog.this.mAdContainerDelegate.onUserRequestedClose(InterstitialTranslucentDialog.this);
            }
        });
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(-2, -2);
        topRight.addRule(11);
        topRight.addRule(10);
        this.mContainerLayout.addView(this.mCloseButton, topRight);
    }


    private void showWaitingView(RelativeLayout.LayoutParams params) {
        this.mProgressBackgroundView = progressLayout();
        this.mProgressBackgroundView.setVisibility(0);
        this.mContainerLayout.addView(this.mProgressBackgroundView, params);
    }


    /**
     * Marks the dialog closed, then clears the container and tells the delegate through onDestroy
     * before dismissing the dialog.
     */
    public void closeAd() {
        this.mClosed = true;
        onDestroy();
        dismiss();
    }


    public void hideCloseButton() {
        this.mCloseButton.setVisibility(4);
    }


    public void hideOverlay(View child) {
        if (child != null && child.getParent() == this.mContainerLayout) {
            this.mContainerLayout.removeView(child);
        }
    }


    public void onBackPressed() {
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onUserRequestedClose(this);
        }
    }


    /**
     * This is not a Dialog callback, so nothing calls it except closeAd, which sets mClosed first,
     * so the delegate hears of the destruction.
     */
    public void onDestroy() {
        if (this.mContainerLayout != null) {
            this.mContainerLayout.removeAllViews();
        }
        if (!(!this.mClosed || this.mAdContainerDelegate == null || this.mAdContainerDelegate == null)) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            this.mReceivedWindowFocusChangedFalse = true;
        } else if (!this.mPaused && this.mReceivedWindowFocusChangedFalse) {
            if (this.mAdContainerDelegate != null) {
                this.mAdContainerDelegate.onAdContainerVisible(this);
            }
            this.mReceivedWindowFocusChangedFalse = false;
        }
    }


    public void showAd(View view) {
        if (this.mProgressBackgroundView != null) {
            ViewGroup parentViewGroup = (ViewGroup) this.mProgressBackgroundView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(this.mProgressBackgroundView);
            }
            this.mProgressBackgroundView = null;
        }
        resetContainerContent();
        this.mContainerLayout.addView(view, this.mMatchParentCenteredLayoutParams);
        this.mContainerLayout.bringChildToFront(this.mCloseButton);
        // For transparent MRAID content, the container background is cleared so whatever lies
        // behind the dialog shows through the ad.
        if ((view instanceof MRAIDWebView) && ((MRAIDWebView) view).isTransparent()) {
            this.mContainerLayout.setBackgroundColor(0);
        }
    }


    public void showAdOverlay(View view) {
        this.mContainerLayout.addView(view);
        view.bringToFront();
    }


    public void showAdOverlayCentred(View view) {
        this.mContainerLayout.addView(view, this.mWrapContentCenteredLayoutParams);
        view.bringToFront();
    }


    public void showCloseButton() {
        this.mCloseButton.setVisibility(0);
        this.mCloseButton.bringToFront();
    }


    /**
     * Views are built and the delegate is notified inside the constructor, before show(). An
     * unknown delegateId closes the dialog at once.
     */
    public InterstitialTranslucentDialog(Context context, int delegateId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setVolumeControlStream(3);
        this.mContainerLayout = new InterstitialContainerLayout(context);
        RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(-1, -1);
        setContentView(this.mContainerLayout, matchParent);
        this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        this.mWrapContentCenteredLayoutParams.addRule(13);
        this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.mMatchParentCenteredLayoutParams.addRule(13);
        setupCloseButton();
        showWaitingView(this.mMatchParentCenteredLayoutParams);
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(delegateId);
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            closeAd();
        }
    }
}
