/*
 * Stand-in for the Mintegral SDK's controller (the SDK is not served here): the SDK's one instance,
 * which holds the app id the game started it with.
 */
package com.mbridge.msdk.foundation.controller;

public class c {
    private static final c INSTANCE = new c();

    /** The app id the SDK was started with; null before. */
    public String appId;

    public static c m() {
        return INSTANCE;
    }

    public String k() {
        return appId;
    }
}
