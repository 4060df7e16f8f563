/*
 * Stand-in for AppLovin MAX's privacy settings (the SDK is an ad service, not rebuilt here): the
 * user's consent, do-not-sell and age-restriction flags, kept in the app's preferences.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each flag is saved with apply(), which updates the app-private "applovin_privacy" preferences in
 * memory at once and writes to disk later; a flag that was never set reads as false.
 */
public class AppLovinPrivacySettings {
    private static final String HAS_USER_CONSENT = "hasUserConsent";
    private static final String DO_NOT_SELL = "doNotSell";
    private static final String AGE_RESTRICTED_USER = "ageRestrictedUser";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(HAS_USER_CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return prefs(context).getBoolean(HAS_USER_CONSENT, false);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        prefs(context).edit().putBoolean(DO_NOT_SELL, doNotSell).apply();
    }

    public static boolean isDoNotSell(Context context) {
        return prefs(context).getBoolean(DO_NOT_SELL, false);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        prefs(context).edit().putBoolean(AGE_RESTRICTED_USER, isAgeRestrictedUser).apply();
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return prefs(context).getBoolean(AGE_RESTRICTED_USER, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }
}
