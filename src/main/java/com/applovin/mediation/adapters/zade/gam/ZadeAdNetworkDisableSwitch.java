/*
 * Queries a switch class found by name at run time for whether ZADE blocks initialization, passing
 * the log tag along. The answer is true only when that call returns Boolean true.
 */
package com.applovin.mediation.adapters.zade.gam;

import android.util.Log;

import java.lang.reflect.Method;

public class ZadeAdNetworkDisableSwitch {

    private static final String APPLOVIN_AD_NETWORK_DISABLE_SWITCH_CLASSNAME = "com.meldelix.sdk.mobileads.AppLovinAdNetworkDisableSwitch";
    private static final String IS_BLOCKED_BY_ZADE_METHOD_NAME = "isBlockedByZade";
    public static final String SUCCESSFULLY_DISABLED_MESSAGE =
            "Initialization failed: Network Initialization disabled by ZADE";

    public static boolean isBlockedByZade(String logTag)
    {
        try {
            Class<?> disabler = Class.forName(APPLOVIN_AD_NETWORK_DISABLE_SWITCH_CLASSNAME);
            Method m = disabler.getDeclaredMethod(IS_BLOCKED_BY_ZADE_METHOD_NAME, String.class);
            Object result = m.invoke(null, logTag);
            // Example: a return of Boolean.TRUE gives true, while null or Boolean.FALSE gives
            // false.
            return result != null && (Boolean) result;
        } catch (Throwable throwable) {
            // getMessage may be null, in which case String.format writes the word null into the
            // warning.
            Log.w(logTag, String.format("Failed to check whether ZADE blocked initialization - %s", throwable.getMessage()));
            return false;
        }
    }

}
