package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's logging. Debug and info lines are written only while debug logging is switched on for
 * the tag "MeldelixAds" (adb shell setprop log.tag.MeldelixAds DEBUG); warnings and errors always.
 */
public class AdLog {
    private static final String SWITCH_TAG = "MeldelixAds";

    public static boolean isEnabled() {
        return Log.isLoggable(SWITCH_TAG, Log.DEBUG);
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (isEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * A debug line that names the activity it was written for.
     */
    public static void m(String tag, String message, Context context) {
        d(tag, message + " [" + (context != null ? context.getClass().getSimpleName() : null) + "]");
    }
}
