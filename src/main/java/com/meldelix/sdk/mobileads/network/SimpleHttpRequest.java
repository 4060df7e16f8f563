/*
 * Sends one HTTP request set up through the setters, which must be called before
 * executeSynchronously. That method opens the connection, applies the method, timeout and headers,
 * and writes any body. It then reads the status and the success or error body, unzipping it when
 * the server marks it gzip, and wraps it all in a SimpleHttpResponse. It blocks until done and
 * throws IOException when connecting or reading fails.
 */
package com.meldelix.sdk.mobileads.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP request, made on the calling thread. A gzip answer is unzipped.
 */
public class SimpleHttpRequest {
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10000;

    private final String mUrl;
    private final String mMethod;
    private byte[] mBody;
    private Map<String, String> mHeaderMap;
    /**
     * 10000 ms unless setConnectionTimeout changes it; it applies to connecting and to reading.
     */
    private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_MS;

    public SimpleHttpRequest(String url, String method) {
        mUrl = url;
        mMethod = method;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        mHeaderMap = headerMap;
    }

    /**
     * In milliseconds; also the read timeout.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public SimpleHttpResponse executeSynchronously() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setRequestMethod(mMethod);
            connection.setConnectTimeout(mConnectionTimeout);
            connection.setReadTimeout(mConnectionTimeout);
            if (mHeaderMap != null) {
                for (Map.Entry<String, String> header : mHeaderMap.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (mBody != null) {
                connection.setDoOutput(true);
                // Closing the stream finishes the body before getResponseCode waits for the
                // answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mBody);
                }
            }

            int statusCode = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error stream is read
            // instead; it may be null, which leaves the body null.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = null;
            if (in != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                body = readAll(in);
            }
            return new SimpleHttpResponse(statusCode, connection.getResponseMessage(), connection.getHeaderFields(), body);
        } finally {
            // Runs after success and after any exception, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream it is given, gzip wrapper included; an empty answer yields an empty
        // array, not null.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
