/*
 * Callbacks through which an adapter reports loading, display, clicks and close requests to its
 * owner. FullScreenController implements them: it passes load results on to its AdSlotLoader and
 * ends the show when asked to close.
 */
package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * Receives the events of a creative adapter and answers its questions about volume and closing.
 */
public interface CreativeAdapterDelegate {
    float getVolumeForAd();
    void handleSerialW2EProceed();
    boolean isCloseAllowed();
    void onAdCollapsed();
    void onAdResized();
    void onClickedAd(CreativeAdapter adapter);
    void onCreatedView(View view, CreativeAdapter adapter);
    void onCreativeAdapterRequestClose(CreativeAdapter adapter);
    void onDirectAdClosed(CreativeAdapter adapter);
    void onDisplayedDirectAd(CreativeAdapter adapter);
    void onFailedToDisplayDirectAd(CreativeAdapter adapter);
    void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorCode);
    void onIncentivizedAdCredit();
    void onLoadedAd(CreativeAdapter adapter);
    void onReceivedIlrd();
    boolean openFullscreenAd();
    boolean openURL(String absoluteUrl);
    /**
     * In FullScreenController, pausing keeps the remaining delay, so resumeCloseDelayTimer
     * continues from it instead of starting the full configured delay again.
     */
    void pauseCloseDelayTimer();
    void restartCloseDelay();
    void resumeCloseDelayTimer();
    void setCloseAllowed();
}
