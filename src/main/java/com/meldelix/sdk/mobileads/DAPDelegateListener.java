package com.meldelix.sdk.mobileads;

/**
 * A DAP icon that takes a delegate for its events.
 */
public interface DAPDelegateListener {
    void setDelegate(DAPDelegate delegate);
}
