/*
 * Stand-in for the Mintegral SDK's default settings, used for an app whose settings were not
 * fetched.
 */
package com.mbridge.msdk.c;

public class i {
    public static final int DEFAULT_SPARE_OFFER_SECONDS = 3600;

    public static g a() {
        return new g(DEFAULT_SPARE_OFFER_SECONDS);
    }
}
