package com.meldelix.sdk.mobileads;

/**
 * The states of a banner controller.
 */
public interface Banner {
    /**
     * What the banner view shows.
     */
    enum DisplayState {
        /** No ad is displayed, or the displayed one's rotation interval has passed: the next loaded ad replaces it. */
        READY_TO_ROTATE,
        /** An ad is in the hidden view (hidden load), at its opacity, and is displayed once the view is visible. */
        PRESENTED_AD,
        /** An ad is displayed and its rotation interval runs. */
        DISPLAYED_AD
    }

    /**
     * What the controller loads.
     */
    enum LoadState {
        /** Nothing is loading or waiting to be presented. */
        IDLE,
        /** The slot's line items are being selected and loaded. */
        LOADING,
        /** A loaded ad waits to be presented. */
        LOADED
    }
}
