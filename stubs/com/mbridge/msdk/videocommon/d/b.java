/*
 * Stand-in for the Mintegral SDK's store of the reward-video settings.
 */
package com.mbridge.msdk.videocommon.d;

public class b {
    private static final b INSTANCE = new b();

    /** The settings fetched; null before. */
    public a settings;

    public static b a() {
        return INSTANCE;
    }

    public a b() {
        return settings;
    }
}
