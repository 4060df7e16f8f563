/*
 * Stand-in for the Mintegral SDK's settings store: the settings fetched for each app id.
 */
package com.mbridge.msdk.c;

import java.util.HashMap;
import java.util.Map;

public class h {
    private static final h INSTANCE = new h();

    public final Map<String, g> settings = new HashMap<>();

    public static h a() {
        return INSTANCE;
    }

    /** The app's settings, or null when none were fetched. */
    public g b(String appId) {
        return settings.get(appId);
    }
}
