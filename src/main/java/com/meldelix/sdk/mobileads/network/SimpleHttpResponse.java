package com.meldelix.sdk.mobileads.network;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a SimpleHttpRequest: status, headers and body, or the exception that stopped the
 * request.
 */
public class SimpleHttpResponse {
    private final int mStatusCode;
    private final String mStatusMessage;
    private final Map<String, List<String>> mHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final byte[] mBody;

    public SimpleHttpResponse(int statusCode, String statusMessage, Map<String, List<String>> headers, byte[] body) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // HttpURLConnection lists the status line under a null key.
                if (header.getKey() != null) {
                    mHeaders.put(header.getKey(), header.getValue());
                }
            }
        }
        mBody = body;
    }

    /**
     * A response that never came, with the status message given.
     */
    public SimpleHttpResponse(String statusMessage) {
        this(0, statusMessage, null, null);
    }

    public SimpleHttpResponse(Exception exception) {
        this(exception.toString());
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public byte[] getBody() {
        return mBody;
    }

    /**
     * All values of a header (the name is not case-sensitive), or null.
     */
    public List<String> getHeaderField(String name) {
        return mHeaders.get(name);
    }

    /**
     * The body as a JSON object; null when there is no body or it is empty.
     */
    public JSONObject getBodyAsJSONObject(String charsetName) throws JSONException, UnsupportedEncodingException {
        if (mBody == null || mBody.length == 0) {
            return null;
        }
        return new JSONObject(new String(mBody, charsetName));
    }
}
