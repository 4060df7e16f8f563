package com.meldelix.sdk.mobileads.model;

/**
 * The states and causes that the ad events carry. A constant comes with the first event that
 * reports it.
 */
public class AdEvent {
    public enum DisplayState {
    }

    public enum RestartState {
    }

    public enum FailedLoadAdCause {
    }

    public enum FailedLoadLineItemCause {
    }

    public enum FailedAdCause {
    }

    public enum DiscardCause {
    }

    public enum MemoryState {
        LOW
    }

    public enum FailedSelectAdsCause {
    }
}
