package com.meldelix.sdk.mobileads.config;

import org.json.JSONObject;

/**
 * The settings a mediator starts with, from the "context" variable of the zade_mediator
 * assignment: one entry per mediator (keyed by MediatorType), e.g.
 * {"APPLOVIN":"{\"sdk_key\":\"...\"}"}.
 */
public class MediatorContext {
    private final JSONObject mContextJSONObject;

    public MediatorContext(JSONObject contextJSONObject) {
        mContextJSONObject = contextJSONObject;
    }

    public JSONObject getContextJSONObject() {
        return mContextJSONObject;
    }
}
