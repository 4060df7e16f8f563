package com.meldelix.sdk.mobileads;

/**
 * A banner that takes a delegate for its events.
 */
public interface BannerAdDelegateListener {
    void setDelegate(BannerAdDelegate delegate);
}
