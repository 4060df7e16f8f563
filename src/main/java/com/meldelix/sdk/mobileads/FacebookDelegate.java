package com.meldelix.sdk.mobileads;

/**
 * A game's handler for Facebook banner events. No Facebook network serves this SDK's banners, so
 * a banner keeps the handler without calling it.
 */
public interface FacebookDelegate {
}
