/*
 * Wraps one org.json JSONObject so that callers can add values and merge objects without handling
 * JSONException. Every put overload and copyJSON catches the exception, logs it and carries on.
 * copyFrom merges another object into the wrapped one, and copyTo merges the wrapped one into
 * another; both copy top-level keys one by one and overwrite keys that already exist.
 * getJSONObject returns the live wrapped instance, so later puts show up in it.
 */
package com.meldelix.sdk.mobileads.json;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectBuilder {

    private static final String LOG_TAG = "JSONObjectBuilder";

    /**
     * Created once in the constructor and never replaced, so callers of getJSONObject share this
     * one instance.
     */
    private final JSONObject mJSONObject;

    public JSONObjectBuilder() {
        mJSONObject = new JSONObject();
    }

    /**
     * Shallow merge: each top-level key of src is put into dst, replacing any value dst already
     * holds for that key. Nested objects and arrays are put as the same objects, not as copies.
     * Nothing happens if either argument is null or src has no keys.
     */
    public static void copyJSON(@Nullable final JSONObject src, @Nullable final JSONObject dst) {
        if (dst != null && src != null && src.length() != 0) {
            final Iterator<String> i = src.keys();
            while (i.hasNext()) {
                final String k = i.next();
                final Object v = src.opt(k);
                // A key whose put fails is logged and skipped, so the remaining keys are still
                // copied.
                try {
                    dst.put(k, v);
                } catch (final JSONException e) {
                    Log.e(LOG_TAG, "Exception adding key " + k + " value + " + v, e);
                }
            }
        }
    }

    public void copyFrom(@Nullable final JSONObject jsonObject) {
        copyJSON(jsonObject, mJSONObject);
    }

    public void copyTo(@Nullable final JSONObject jsonObject) {
        copyJSON(mJSONObject, jsonObject);
    }

    public @NonNull JSONObject getJSONObject() {
        return mJSONObject;
    }

    /**
     * The float widens to double for org.json, which rejects NaN and infinite numbers with
     * JSONException. For such a value, this logs and leaves the key unset or unchanged.
     */
    public void put(@NonNull final String key, final float value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    public void put(@NonNull final String key, final int value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    public void put(@NonNull final String key, final long value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    /**
     * In org.json, putting a null value removes the key instead of storing null.
     */
    public void put(@NonNull final String key, @Nullable final String value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    public void put(@NonNull final String key, @Nullable final JSONArray value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    public void put(@NonNull final String key, @Nullable final JSONObject value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    public void put(@NonNull final String key, final boolean value) {
        try {
            mJSONObject.put(key, value);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
        }
    }

    @Override
    public @NonNull String toString() {
        return mJSONObject.toString();
    }
}
