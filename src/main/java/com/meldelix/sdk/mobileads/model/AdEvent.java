package com.meldelix.sdk.mobileads.model;

/**
 * The states and causes that the ad events carry.
 */
public class AdEvent {
    public enum DisplayState {
        VISIBLE,
        HIDDEN
    }

    public enum RestartState {
        FIRST_LOAD,
        ROTATION
    }

    public enum FailedLoadAdCause {
        NO_FILL,
        SELECT_ADS_FAILED,
        ALL_LINE_ITEMS_FAILED
    }

    public enum FailedLoadLineItemCause {
        INVALID_AD,
        LOAD_FAILED
    }

    public enum FailedAdCause {
        NOT_LOADED,
        DISPLAY_FAILED,
        LOW_MEMORY
    }

    public enum DiscardCause {
        EXPIRED,
        DESTROYED
    }

    public enum MemoryState {
        NORMAL,
        LOW
    }

    public enum FailedSelectAdsCause {
        REQUEST_FAILED,
        INVALID_RESPONSE
    }
}
