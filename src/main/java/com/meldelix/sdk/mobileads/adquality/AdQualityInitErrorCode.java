package com.meldelix.sdk.mobileads.adquality;

/**
 * Why the ad quality SDK failed to initialize.
 */
public enum AdQualityInitErrorCode {
    NONE,
    SDK_MISSING,
    INITIALIZATION_FAILED
}
