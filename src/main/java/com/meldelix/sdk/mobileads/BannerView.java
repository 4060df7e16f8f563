package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * This class is the UI presentation for {@link BannerView}.
 * It is added to a view hierarchy as a {@link View}.
 * </br>
 * The responsibility of this class is to provide an additional
 * layer over the {@link BaseBannerView}, for obtaining a {@link
 * BannerAd} and adding that to the view-hierarchy.
 */
public class BannerView extends BaseBannerView implements BannerAdDelegateListener {

  /**
   * Returns the {@link BannerAd} instance that we created our {@link BannerView}
   * from.
   */
  public BannerAd getBannerAd() {
    return this.mController;
  }

  public BannerAdContainerDelegate getBannerAdContainerDelegate() {
    return this.mController;
  }

  /**
   * Every other method dereferences the controller, so initialize must run first.
   */
  public BannerView(Context context) {
    super(context);
  }
  
  /**
   * This overload fixes the controller as a BannerController, which setDelegate casts to.
   */
  void initialize(BannerController controller) {
    super.initialize(controller);
  }

  /**
   * This method registers the bridge for receiving event callbacks
   * for various events related to the {@link BannerAd}.
   */
  @Override
  public void setDelegate(BannerAdDelegate delegate) {
    ((BannerController)this.mController).setDelegate(delegate);
  }
  
  /**
   * This method is used for setting the maximum Ad size in Pixel.
   * @param widthInPx
   * @param heightInPx
   */
    public void setMaxAdSize(int widthInPx, int heightInPx){
    this.mController.setMaxAdSize(widthInPx, heightInPx);
  }
}
