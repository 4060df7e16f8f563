package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONObject;

/**
 * One call to the ad server's version 1 API: posts the given JSON to plugin/v1/method with the app's
 * token, and reads the answer as an ApiResult.
 */
public class JsonApiCall extends ApiCall<ApiResult> {
    private final JSONObject mParameters;

    public JsonApiCall(String plugin, String method, JSONObject parameters, ApiToken token) {
        super(plugin, method, "v1");
        mParameters = parameters;
        setToken(token);
    }

    @Override
    public ApiResult createResult(SimpleHttpResponse response) {
        return new ApiResult(response);
    }

    @Override
    public JSONObject getParameters() {
        return mParameters;
    }
}
