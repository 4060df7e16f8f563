package com.meldelix.sdk.mobileads.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings kept on the device between sessions.
 */
public class ConfigHelper {
    private static final String CONFIG_SHARED_PREFS = "adengine_config";
    private static final String XPROMO_INSTALLED_GAMES_KEY = "xpromoInstalledGames";

    /**
     * The ids of the maker's other games installed on this device, as saved on it; empty when
     * none are.
     */
    public static JSONArray getXPromoInstalledGames(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
        try {
            return new JSONArray(prefs.getString(XPROMO_INSTALLED_GAMES_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
