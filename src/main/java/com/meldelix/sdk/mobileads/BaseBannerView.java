package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * This class is the UI presentation for {@link BaseBannerView}.
 * It is added to a view hierarchy as a {@link View}.
 * </br>
 * The responsibility of this class is to hold the banner content view
 * and forward events to its {@link BaseBannerController}.
 */
public class BaseBannerView extends RelativeLayout implements BannerAd {
  private static final String LOG_TAG = BaseBannerView.class.getSimpleName();
  
  private AdContainer mProxy;
  private View mContentView;
  ScreenReceiver mScreenReceiver;
  /*
   * When this flag is true, touch events are intercepted
   * and suppressed by this view.
   */
  private boolean mWebInteractionDisabled;
  protected BaseBannerController mController;
  
  /**
   * Constructor for {@link BaseBannerView} class.
   */
  BaseBannerView(Context context) {
    super(context);
    mProxy = new BannerViewProxy(this);
  }
  
  void initialize(BaseBannerController controller) {
    this.mController = controller;
    // Registering here means each initialized view must be destroyed to unregister the receiver.
    registerScreenReceiver();
  }
  
  AdContainer getAdContainer() {
    return this.mProxy;
  }

  /**
   * This method sets the {@code contentView} in our {@code AdContainer}.
   * If an older {@code contentView} was already present, it gets
   * removed.
   */
  void showAd(View contentView) {
    // Only one content view is kept, and the old one is removed first. The new one fills the
    // parent, is centered horizontally and is brought above other children.
    destroyPreviousViewIfExists();
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mContentView = contentView;
    addView(mContentView, lp);
    mContentView.setVisibility(VISIBLE);
    mContentView.bringToFront();
  }
  
  /**
   * This method removes the {@code contentView} we had added previously in
   * the {@code AdContainer}.
   */
  private void destroyPreviousViewIfExists() {
    if (mContentView != null) {
      removeView(mContentView);
      mContentView = null;
    }
  }
  
  /**
   * This methods needs to be called by applications whenever they no longer wish to
   * use the {@link BaseBannerView}. It unregisters the screen receiver and destroys
   * the controller.
   */
  @Override
  public void destroy() {
    // The receiver is cleared after unregistering, so a repeated destroy does not unregister
    // twice, which Android rejects. The controller is still destroyed on every call.
    if (mScreenReceiver != null) {
      getContext().unregisterReceiver(mScreenReceiver);
      mScreenReceiver = null;
    }
    this.mController.destroy();
  }

  /**
   * Call this method to add new targeting parameter.
   * 
   * @param key
   *          A String key value corresponding to the targeting data.
   * @param value
   *          A value corresponding to the mapped value of the targeting data.
   */
  @Override
  public void addTargetingParameter(String key, AdTargetingValue value) {
    this.mController.addTargetingParameter(key, value);
  }
  
   /**
   * Remove a targeting parameter from Ad Targeting.
   * 
   * @param key
   *          A String key value corresponding to the targeting data.
   */
  @Override
  public void removeTargetingParameter(String key) {
    this.mController.removeTargetingParameter(key);
  }
  
  /**
   * Calling this method clears the targeting list.
   */
  @Override
  public void removeAllTargetingParameters() {
    this.mController.removeAllTargetingParameters();
  }
  
  @Override
  public void onViewHidden() {
    this.mController.onViewHidden();
    this.mController.onAdContainerHidden(mProxy);
  }
  
  @Override
  public void onViewShown() {
    this.mController.onViewShown();
    this.mController.onAdContainerVisible(mProxy);
  }
  
  @Override
  public void disableWebViewInteraction() {
    // Nothing here re-enables interaction, so the flag stays set for this view.
    this.mWebInteractionDisabled = true;
    setOnTouchListener(new OnTouchListener() {          
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true for down and move events keeps this view receiving the gesture. Only the
        // final up triggers the explicit click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          mController.doExplicitClick();
          return false;
        }
        return true;
      }
    });
  }
  
  @Override
  public String getAdCreativeType() {
    return this.mController.getAdCreativeType();
  }
  
  @Override
  public LoadedAdDetails getLoadedAdDetails() {
    return this.mController.getLoadedAdDetails();
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // While disabled, every touch is taken from child views, including the ad content, and handled
    // by the touch listener.
    if (mWebInteractionDisabled) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public void setFacebookDelegate(FacebookDelegate facebookDelegate) {
    this.mController.setFacebookDelegate(facebookDelegate);
  }
  
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // A visible window only reports the container visible, not onViewShown. Any other visibility
    // runs the full onViewHidden path.
    if (visibility == View.VISIBLE) {
      mController.onAdContainerVisible(mProxy);
    } else {
      onViewHidden();
    }
  }

  /**
   * Register screen receiver.
   */
  private void registerScreenReceiver() {
    this.mScreenReceiver = new ScreenReceiver();
    final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    getContext().registerReceiver(this.mScreenReceiver, filter);    
  }

  /**
   * This is our own {@link BroadcastReceiver} which is subscribed to listen for
   * when the screen state changes.
   * <p>
   * When the screen turns off while the banner is shown, the view is reported as hidden;
   * when the user is present again, the controller is informed that the container is visible.
   */
  protected class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // isShown() makes both screen events ignored while the banner is off screen. USER_PRESENT
      // fires after unlock, not when the screen turns on.
      if (Intent.ACTION_SCREEN_OFF.equals(action) && isShown()) {
        if (AdLog.isEnabled()) {
          AdLog.d(LOG_TAG, "Rotation. Screen lock occurred");
        }
        onViewHidden();
      } else if (Intent.ACTION_USER_PRESENT.equals(action) && isShown()) {
        if (AdLog.isEnabled()) {
          AdLog.d(LOG_TAG, "Rotation. User is now present");
        }
        mController.onAdContainerVisible(mProxy);
      }
    }
  }
}
