/*
 * Wraps one experiment assignment: its experiment name, its variant and a map of string variables,
 * with lookups that fall back to a caller's default when the map is null or lacks the key. Parsed
 * JSON objects can be stored per key in a separate cache, which callers fill and read by hand. The
 * static getJsonFromKey parses a variable as JSON and falls back to a default JSON string when
 * parsing fails, reporting each failure.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EOSAssignment {
    private static final String LOG_TAG = EOSAssignment.class.getSimpleName();
    private static final String FALSE_KEY = "false";
    private static final String TRUE_KEY = "true";

    private String mExperiment;
    private String mVariant;
    private Map<String, String> mVariables;
    /**
     * Filled only through setJSONObject; getJsonFromKey neither reads nor fills it, so a cached
     * object exists only if some caller stored it.
     */
    private Map<String, JSONObject> mJSONObjects; // for easy caching of fetched json objects

    public EOSAssignment(String experiment, String variant, Map<String, String> variables) {
        mExperiment = experiment;
        mVariant = variant;
        // The map is kept as given, so it may be null; variableExists guards each lookup against
        // that.
        mVariables = variables;
        mJSONObjects = new HashMap<>();
    }

    // Getters
    public String getExperiment() {
        return mExperiment;
    }

    public String getVariant() {
        return mVariant;
    }

    public Map<String, String> getVariables() {
        return mVariables;
    }

    public boolean variableExists(String key) {
        if (mVariables == null) {
            return false;
        }

        return mVariables.containsKey(key);
    }

    public String getVariable(String key) {
        return getVariable(key, null);
    }

    /**
     * A present key returns its mapped value even if that value is null; only an absent key or a
     * null map yields defaultVal.
     */
    public String getVariable(String key, String defaultVal) {
        if (!variableExists(key)) {
            return defaultVal;
        }

        return mVariables.get(key);
    }

    public boolean eosAssignmentEnabled() {
        // A missing enabled variable counts as "false", and the match ignores case, so "TRUE" or
        // "True" also enable.
        return getVariable(EOSConstants.ENABLED_KEY, FALSE_KEY).equalsIgnoreCase(TRUE_KEY);
    }

    public JSONObject getJSONObject(String key) {
        return mJSONObjects.get(key);
    }

    public void setJSONObject(String key, JSONObject jsonObject) {
        mJSONObjects.put(key, jsonObject);
    }

    /**
     * Returns null on failure and puts the parse message in validation.errorMessage, so callers
     * check for null before reading the result.
     */
    public static JSONObject getJsonFromKey(EOSAssignment eosAssignment, String assignmentKey, String defaultJson, AdReportService reportService, AdValidation validation) {
        String jsonString = eosAssignment.getVariable(assignmentKey, defaultJson);
        try {
            return new JSONObject(jsonString);
        } catch (JSONException exception) {
            AdLog.e(LOG_TAG, "Failed to parse json with error " + exception.getLocalizedMessage(), exception);
            reportService.reportFailedLoadEOSExperiment(eosAssignment.getExperiment(), eosAssignment.getVariant(), exception.getLocalizedMessage());

            // Fall back to the default JSON unless it is the one that just failed; otherwise record the validation error
            if (!jsonString.equals(defaultJson)) {
                try {
                    return new JSONObject(defaultJson);
                } catch (JSONException defaultJSONException) {
                    AdLog.e(LOG_TAG, "Failed to parse default json with error " + defaultJSONException.getLocalizedMessage(), defaultJSONException);
                    validation.errorMessage = defaultJSONException.getLocalizedMessage();
                    return null;
                }
            } else {
                validation.errorMessage = exception.getLocalizedMessage();
            }
        }

        return null;
    }
}
