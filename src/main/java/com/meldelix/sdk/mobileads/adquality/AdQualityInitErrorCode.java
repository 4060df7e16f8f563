package com.meldelix.sdk.mobileads.adquality;

/**
 * Why the ad quality SDK failed to initialize. The SDK bundles no ad quality SDK, so none is
 * reported.
 */
public enum AdQualityInitErrorCode {
}
