/*
 * Holds shared string and numeric constants: SDK and network names, the client version string and
 * fallback labels for a missing network type or request ID.
 */
package com.meldelix.sdk.mobileads.resource;

public class ZAPConstants {
    public static final String ZADE_SDK = "zade";

    public static final String STANDIN_AD = "standInAd";
    public static final String MELDELIX = "meldelix";
    public static final String GAM_SDK = "gam";

    /**
     * Zero, used where banner caching is off.
     */
    public static final long NO_BANNER_CACHING_PLACEHOLDER_CACHED_TIMER = 0L;
    public static final String ClientVersion = "13.0.0";
    public static final String NETWORKS_INFO = "networksInfo";
    public static final String NETWORK_TYPE_MISSING = "networkType_missing";
    public static final String NETWORK_REQUEST_ID_MISSING = "networkRequestID_missing";
}
