package com.meldelix.sdk.mobileads.mediator;

/**
 * The mediation SDKs. The names are the keys of each mediator's context and targeting parameters.
 */
public enum MediatorType {
    APPLOVIN,
    HELIUM
}
