/*
 * Hosts a full-screen interstitial in an activity and relays its lifecycle to a delegate found by
 * the id in the launching intent. onCreate builds a container with a hidden close button under a
 * black waiting view, applies any orientation rules passed as JSON, then hands the activity to the
 * delegate, or finishes at once when none is found. The delegate drives it through the AdContainer
 * calls, and pause, resume and focus changes go back to it as hidden and visible events.
 * Destruction is reported only after closeAd.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialActivity extends Activity implements AdContainer {
    public static final String INTENT_EXTRA_DELEGATE_ID = "DELEGATE_ID";
    public static final String INTENT_EXTRA_ORIENTATION_KEY = "orientationProperties";
    public static final String MRAID_ALLOW_ORIENTATION_CHANGES_KEY = "allowOrientationChange";
    public static final String MRAID_FORCE_ORIENTATION_KEY = "forceOrientation";
    private InterstitialAdContainerDelegate mAdContainerDelegate;
    private ImageButton mCloseButton;
    /**
     * Set only by closeAd. onDestroy tells the delegate only when it is true, so a destruction
     * that closeAd didn't start goes unreported.
     */
    private boolean mClosed;
    private RelativeLayout mContainerLayout;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    private boolean mPaused;
    private View mProgressBackgroundView;
    /**
     * Set when window focus is lost and cleared when it returns while resumed. While it is set,
     * onResume holds back the visible event and leaves it to onWindowFocusChanged.
     */
    private boolean mReceivedWindowFocusChangedFalse = false;
    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;


    /**
     * Pressed shows the on image, and focused or any other state shows the off image. A
     * StateListDrawable uses the first entry that matches, so the wildcard must stay last or it
     * would mask the pressed state.
     */
    private Drawable closeButton() {
        Drawable on = getResources().getDrawable(AdResource.drawable.btn_close_on.id(this));
        Drawable off = getResources().getDrawable(AdResource.drawable.btn_close_off.id(this));
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, on);
        sld.addState(new int[]{android.R.attr.state_focused}, off);
        sld.addState(StateSet.WILD_CARD, off);
        return sld;
    }


    /**
     * The wrap-content params set here are replaced by the ones showWaitingView passes to addView.
     */
    private RelativeLayout progressLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(center);
        ProgressBar pb = new ProgressBar(this);
        pb.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams barCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(pb, barCenter);
        return relativeLayout;
    }


    /**
     * Removes every child except the close button, so the button keeps its listener across ads.
     * Children are gathered first and removed afterwards, because removing inside the index loop
     * shifts later children down. With close button, waiting view and ad, the list holds the last
     * two and only the button is left.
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
     * The button starts GONE, pinned top-right, as child 0. Every later view covers it until it is
     * brought to the front.
     */
    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(this);
        this.mCloseButton.setBackground(closeButton());
        this.mCloseButton.setVisibility(View.GONE);
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdContainerDelegate.onUserRequestedClose(InterstitialActivity.this);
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


    @Override
    public void closeAd() {
        // The isFinishing check makes repeated calls harmless: only the first call marks the
        // activity closed and finishes it.
        if (!isFinishing()) {
            this.mClosed = true;
            finish();
        }
    }


    @Override
    public void hideCloseButton() {
        this.mCloseButton.setVisibility(View.INVISIBLE);
    }


    public void hideOverlay(View child) {
        // Only a direct child of the container is removed. A null view, or one held by another
        // parent, is ignored.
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.mContainerLayout = new InterstitialContainerLayout(this);
        RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(this.mContainerLayout, matchParent);
        this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mWrapContentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mMatchParentCenteredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setupCloseButton();
        showWaitingView(this.mMatchParentCenteredLayoutParams);
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the extra is missing. A null delegate leads to closeAd below.
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(extras.getInt(INTENT_EXTRA_DELEGATE_ID));
        if (extras.containsKey(INTENT_EXTRA_ORIENTATION_KEY)) {
            try {
                JSONObject props = new JSONObject(extras.getString(INTENT_EXTRA_ORIENTATION_KEY));
                // The rules apply only when allowOrientationChange is present. For
                // {"allowOrientationChange":false,"forceOrientation":"landscape"} the activity is
                // locked to landscape. With forceOrientation "none" it gets NOSENSOR instead.
                if (props.has(MRAID_ALLOW_ORIENTATION_CHANGES_KEY)) {
                    boolean change = props.getBoolean(MRAID_ALLOW_ORIENTATION_CHANGES_KEY);
                    // getString throws JSONException when forceOrientation is absent. The catch
                    // below logs it and no orientation is set, whatever allowOrientationChange
                    // says.
                    String force = props.getString(MRAID_FORCE_ORIENTATION_KEY);
                    // Any other value leaves the requested orientation untouched.
                    boolean forced = false;
                    if (!TextUtils.isEmpty(force)) {
                        switch (force) {
                            case "portrait":
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                forced = true;
                                break;
                            case "landscape":
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                forced = true;
                                break;
                        }
                    }
                    // A forced orientation stays. Without one, a ban on changes turns the sensor off.
                    if (!change && !forced) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            closeAd();
        }
    }


    @Override
    public void onDestroy() {
        if (this.mContainerLayout != null) {
            // The container is emptied first, so no ad view is still attached here by the time the
            // delegate hears of the destruction.
            this.mContainerLayout.removeAllViews();
        }
        if (this.mClosed && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        this.mPaused = true;
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerHidden(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        this.mPaused = false;
        // After a focus loss, the visible event waits for focus to return. Trace: focus lost,
        // pause, resume: resume skips it, and the later focus gain reports visible once.
        if (!this.mReceivedWindowFocusChangedFalse && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerVisible(this);
        }
    }


    @Override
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


    @Override
    public void showAd(View view) {
        // The waiting view is removed and the field nulled, so later showAd calls skip this step.
        // resetContainerContent then drops any earlier ad and overlays.
        if (this.mProgressBackgroundView != null) {
            ViewGroup parentViewGroup = (ViewGroup) this.mProgressBackgroundView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(this.mProgressBackgroundView);
            }
            this.mProgressBackgroundView = null;
        }
        resetContainerContent();
        this.mContainerLayout.addView(view, this.mMatchParentCenteredLayoutParams);
        // The ad fills the container through the params object it shares with the waiting view.
        // The close button is raised above the ad whether or not it is visible yet.
        this.mContainerLayout.bringChildToFront(this.mCloseButton);
    }


    public void showAdOverlay(View view) {
        // Without params, the RelativeLayout defaults apply: wrap content, top-left. bringToFront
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


    public Activity getContext() {
        return this;
    }
}
