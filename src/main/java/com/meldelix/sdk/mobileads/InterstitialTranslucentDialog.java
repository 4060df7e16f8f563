/*
 * Shows an interstitial in a full-screen dialog with a translucent theme, so a transparent ad can
 * let the host screen show through. The constructor does the setup the activity does in onCreate:
 * container, hidden close button, waiting view, then the delegate found by id. That delegate
 * receives the dialog, or the dialog closes at once when it is missing. No orientation rules are
 * applied here, and only window focus changes report visibility.
 */
package com.meldelix.sdk.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import java.util.ArrayList;

/**
 * Dialog counterpart of InterstitialActivity, drawn over a translucent full-screen theme. There
 * are no activity lifecycle callbacks: onDestroy runs only from closeAd, once the dialog is marked
 * closed, and mPaused stays false, so regaining focus after a loss always reports visibility.
 */
public class InterstitialTranslucentDialog extends Dialog implements AdContainer {
    private InterstitialAdContainerDelegate mAdContainerDelegate;
    private ImageButton mCloseButton;
    /**
     * Set only by closeAd, just before the onDestroy call that reads it.
     */
    private boolean mClosed;
    private RelativeLayout mContainerLayout;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    private boolean mPaused;
    private View mProgressBackgroundView;
    private boolean mReceivedWindowFocusChangedFalse = false;
    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;


    /**
     * Resources come from the dialog's context. The wildcard entry stays last because the first
     * matching state wins, so pressed shows the on image and every other state the off image.
     */
    private Drawable closeButton() {
        Context context = getContext();
        Drawable on = context.getResources().getDrawable(AdResource.drawable.btn_close_on.id(context));
        Drawable off = context.getResources().getDrawable(AdResource.drawable.btn_close_off.id(context));
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, on);
        sld.addState(new int[]{android.R.attr.state_focused}, off);
        sld.addState(StateSet.WILD_CARD, off);
        return sld;
    }


    private RelativeLayout progressLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(center);
        ProgressBar pb = new ProgressBar(getContext());
        pb.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams barCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(pb, barCenter);
        return relativeLayout;
    }


    /**
     * Keeps only the close button. Children are collected before removal, because removing inside
     * the index loop would shift later children and skip some.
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
            for (View view : views) {
                this.mContainerLayout.removeView(view);
            }
        }
    }


    /**
     * Hidden at first and anchored top-right. As child 0 it lies under every later view until
     * brought forward.
     */
    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(getContext());
        this.mCloseButton.setBackground(closeButton());
        this.mCloseButton.setVisibility(View.GONE);
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdContainerDelegate.onUserRequestedClose(InterstitialTranslucentDialog.this);
            }
        });
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.mContainerLayout.addView(this.mCloseButton, topRight);
    }


    private void showWaitingView(RelativeLayout.LayoutParams params) {
        this.mProgressBackgroundView = progressLayout();
        this.mProgressBackgroundView.setVisibility(View.VISIBLE);
        this.mContainerLayout.addView(this.mProgressBackgroundView, params);
    }


    /**
     * Marks the dialog closed, then clears the container and tells the delegate through onDestroy
     * before dismissing the dialog.
     */
    @Override
    public void closeAd() {
        this.mClosed = true;
        onDestroy();
        dismiss();
    }


    @Override
    public void hideCloseButton() {
        this.mCloseButton.setVisibility(View.INVISIBLE);
    }


    public void hideOverlay(View child) {
        // Removes the view only when the container is its direct parent.
        if (child != null && child.getParent() == this.mContainerLayout) {
            this.mContainerLayout.removeView(child);
        }
    }


    @Override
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
        if (this.mClosed && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A system dialog that appears over the ad and then closes yields one loss and one gain,
        // hence exactly one visible event.
        if (!hasFocus) {
            this.mReceivedWindowFocusChangedFalse = true;
        } else if (!this.mPaused && this.mReceivedWindowFocusChangedFalse) {
            if (this.mAdContainerDelegate != null) {
                this.mAdContainerDelegate.onAdContainerVisible(this);
            }
            this.mReceivedWindowFocusChangedFalse = false;
        }
    }


    @Override
    public void showAd(View view) {
        // The waiting view goes away on the first showAd only. The field is nulled so later calls
        // skip this step.
        if (this.mProgressBackgroundView != null) {
            ViewGroup parentViewGroup = (ViewGroup) this.mProgressBackgroundView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(this.mProgressBackgroundView);
            }
            this.mProgressBackgroundView = null;
        }
        resetContainerContent();
        this.mContainerLayout.addView(view, this.mMatchParentCenteredLayoutParams);
        // The new ad fills the container through the shared match-parent params, and the close
        // button is raised above it.
        this.mContainerLayout.bringChildToFront(this.mCloseButton);
        // Only a transparent MRAIDWebView clears the container background, letting the translucent
        // window show what lies beneath. Other views leave the background as it was, and nothing
        // restores it for a later opaque ad.
        if ((view instanceof MRAIDWebView) && ((MRAIDWebView) view).isTransparent()) {
            this.mContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    public void showAdOverlay(View view) {
        // With no params, RelativeLayout's defaults (wrap content, top-left) apply. bringToFront
        // lifts the view above the ad and the close button.
        this.mContainerLayout.addView(view);
        view.bringToFront();
    }


    public void showAdOverlayCentred(View view) {
        this.mContainerLayout.addView(view, this.mWrapContentCenteredLayoutParams);
        view.bringToFront();
    }


    @Override
    public void showCloseButton() {
        this.mCloseButton.setVisibility(View.VISIBLE);
        this.mCloseButton.bringToFront();
    }


    /**
     * delegateId picks the delegate from InterstitialAdContainerDelegateProvider, just as the
     * activity's intent extra does.
     */
    public InterstitialTranslucentDialog(Context context, int delegateId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The volume keys adjust media volume while the dialog has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.mContainerLayout = new InterstitialContainerLayout(context);
        RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(this.mContainerLayout, matchParent);
        this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mWrapContentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mMatchParentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setupCloseButton();
        showWaitingView(this.mMatchParentCenteredLayoutParams);
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(delegateId);
        // The delegate gets the dialog before the constructor returns, so the dialog is not yet
        // shown. With no delegate closeAd runs, and its onDestroy has nobody to notify.
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            closeAd();
        }
    }
}
