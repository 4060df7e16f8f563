/*
 * Stand-in for Chartboost Mediation's keywords (the SDK is an ad service, not rebuilt here): the
 * key-value pairs an ad's auction is targeted with. A key over 64 characters or a value over 256
 * is refused.
 */
package com.chartboost.heliumsdk.domain;

import java.util.HashMap;
import java.util.Map;

public class Keywords {
    private final Map<String, String> mKeywords = new HashMap<>();

    public boolean set(String key, String value) {
        if (key == null || value == null || key.length() > 64 || value.length() > 256) {
            return false;
        }
        mKeywords.put(key, value);
        return true;
    }

    public String get(String key) {
        return mKeywords.get(key);
    }
}
