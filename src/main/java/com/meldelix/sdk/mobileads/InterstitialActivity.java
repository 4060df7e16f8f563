package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen activity hosting one interstitial ad. Its delegate is looked up by the DELEGATE_ID
 * intent extra. If no delegate matches, the activity finishes right after creation.
 */
public class InterstitialActivity extends Activity implements AdContainer {
    public static final String INTENT_EXTRA_DELEGATE_ID = "DELEGATE_ID";
    public static final String INTENT_EXTRA_ORIENTATION_KEY = "orientationProperties";
    public static final String MRAID_ALLOW_ORIENTATION_CHANGES_KEY = "allowOrientationChange";
    public static final String MRAID_FORCE_ORIENTATION_KEY = "forceOrientation";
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
     * The pressed state shows the "on" image, and the focused state and all other states show the
     * "off" image. StateListDrawable uses the first entry that matches, so the wildcard entry must
     * stay last.
     */
    private Drawable closeButton() {
        Drawable on = getResources().getDrawable(AdResource.drawable.btn_close_on.id(this));
        Drawable off = getResources().getDrawable(AdResource.drawable.btn_close_off.id(this));
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{16842919}, on);
        sld.addState(new int[]{16842908}, off);
        sld.addState(StateSet.WILD_CARD, off);
        return sld;
    }


    private RelativeLayout progressLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(-16777216);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(-2, -2);
        center.addRule(13);
        relativeLayout.setLayoutParams(center);
        ProgressBar pb = new ProgressBar(this);
        pb.setVisibility(0);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(-2, -2);
        p2.addRule(13);
        relativeLayout.addView(pb, p2);
        return relativeLayout;
    }


    /**
     * Removes every child except the close button. The children are collected first and removed
     * afterwards, because removing them inside the index loop would shift later children down and
     * skip some.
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


    /**
     * The button starts hidden and is added before the waiting view, so it starts below it. showAd
     * and showCloseButton raise it again.
     */
    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(this);
        this.mCloseButton.setBackground(closeButton());
        this.mCloseButton.setVisibility(8);
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InterstitialActivity.this.mAdContainerDelegate.onUserRequestedClose(InterstitialActivity.this);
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
     * The isFinishing guard keeps a second call from finishing twice. mClosed records that the ad
     * ended the activity, and only that case is reported by onDestroy.
     */
    public void closeAd() {
        if (!isFinishing()) {
            this.mClosed = true;
            finish();
        }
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


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(3);
        this.mContainerLayout = new InterstitialContainerLayout(this);
        RelativeLayout.LayoutParams matchParent = new RelativeLayout.LayoutParams(-1, -1);
        setContentView(this.mContainerLayout, matchParent);
        this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        this.mWrapContentCenteredLayoutParams.addRule(13);
        this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.mMatchParentCenteredLayoutParams.addRule(13);
        setupCloseButton();
        showWaitingView(this.mMatchParentCenteredLayoutParams);
        Bundle extras = getIntent().getExtras();
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(extras.getInt("DELEGATE_ID"));
        if (extras.containsKey(INTENT_EXTRA_ORIENTATION_KEY)) {
            try {
                JSONObject props = new JSONObject(extras.getString(INTENT_EXTRA_ORIENTATION_KEY));
                // Orientation is handled only when allowOrientationChange is present. If
                // forceOrientation is then missing, getString throws, and the catch skips the lock
                // below as well.
                if (props.has(MRAID_ALLOW_ORIENTATION_CHANGES_KEY)) {
                    Boolean change = Boolean.valueOf(props.getBoolean(MRAID_ALLOW_ORIENTATION_CHANGES_KEY));
                    String force = props.getString(MRAID_FORCE_ORIENTATION_KEY);
                    int i = -1;
                    if (!TextUtils.isEmpty(force)) {
                        // The hash only narrows the match and equals decides it. Any other value
                        // leaves i at -1, so the requested orientation is untouched.
                        int hashCode = force.hashCode();
                        if (hashCode != 729267099) {
                            if (hashCode == 1430647483 && force.equals("landscape")) {
                                i = 1;
                            }
                        } else if (force.equals("portrait")) {
                            i = 0;
                        }
                        if (i != 0) {
                            if (i == 1) {
                                setRequestedOrientation(0);
                            }
                        } else {
                            setRequestedOrientation(1);
                        }
                    }
                    // A forced orientation stays. Without one, a ban on changes turns the sensor off.
                    if (!change.booleanValue() && i == -1) {
                        setRequestedOrientation(5);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The delegate is notified last, once the close button and waiting view are in place.
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
        } else {
            closeAd();
        }
    }


    public void onDestroy() {
        if (this.mContainerLayout != null) {
            this.mContainerLayout.removeAllViews();
        }
        // Destruction is reported only after closeAd. A destroy the ad did not start leaves the
        // delegate unnotified.
        if (!(!this.mClosed || this.mAdContainerDelegate == null || this.mAdContainerDelegate == null)) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
        super.onDestroy();
    }


    public void onPause() {
        super.onPause();
        this.mPaused = true;
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerHidden(this);
        }
    }


    /**
     * After a focus loss, visibility is reported from onWindowFocusChanged instead, so one return
     * to the ad is not reported twice.
     */
    public void onResume() {
        super.onResume();
        this.mPaused = false;
        if (!this.mReceivedWindowFocusChangedFalse && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerVisible(this);
        }
    }


    /**
     * Losing focus sets a flag. Regaining focus while resumed reports visibility once and clears
     * the flag. While paused, the flag stays set and onResume skips its report.
     */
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


    /**
     * Replaces the waiting view and any earlier ad with view, then raises the close button above
     * it so it stays reachable.
     */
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
    }


    /**
     * Overlays stack on the current content without clearing it. hideOverlay removes them one at a
     * time.
     */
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


    public Activity getContext() {
        return this;
    }
}
