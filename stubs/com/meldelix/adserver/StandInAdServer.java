/*
 * Stand-in for the ad SDK's ad server, a service that is not rebuilt here. It serves the SDK's
 * API calls (<plugin>/<version>/<method>, JSON posted and answered) on the loopback address at a
 * free port: the selection of a slot's line items from the data files beside it
 * (slots/<slot>.json), the session start of the apps listed in apps.json, and event reports, which
 * it records so a run can read them back. It also serves the creatives' images and markup (creatives/<file>).
 */
package com.meldelix.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInAdServer {
    private static final String DATA = "/com/meldelix/adserver/";

    private final HttpServer mServer;
    private final String mUrl;
    private final List<JSONObject> mEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> mSelections = Collections.synchronizedList(new ArrayList<>());

    private StandInAdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        InetSocketAddress address = mServer.getAddress();
        mUrl = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on the loopback address at a free port.
     */
    public static StandInAdServer start() throws IOException {
        StandInAdServer server = new StandInAdServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The base URL of the API (ApiCall's default URL), ending in a slash.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * The events reported so far, in the order they came.
     */
    public List<JSONObject> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * The reported events of one type.
     */
    public List<JSONObject> getEvents(String eventType) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : getEvents()) {
            if (eventType.equals(event.optString("eventType"))) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * The selection requests received so far.
     */
    public List<JSONObject> getSelections() {
        synchronized (mSelections) {
            return new ArrayList<>(mSelections);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("creatives/")) {
                byte[] creative = read(path);
                send(exchange, creative != null ? 200 : 404, creative, path.endsWith(".png") ? "image/png" : "text/html");
                return;
            }
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            switch (path) {
                case "ads/v1/select":
                    sendJson(exchange, select(request));
                    break;
                case "events/v1/report":
                    mEvents.add(request);
                    sendJson(exchange, new JSONObject().put("status", "ok"));
                    break;
                case "session/v1/start":
                    startSession(exchange, request);
                    break;
                default:
                    send(exchange, 404, null, null);
            }
        } catch (JSONException e) {
            exchange.getResponseHeaders().add("Error-Category", "core.invalidRequest");
            exchange.getResponseHeaders().add("Error-Message", e.getMessage());
            send(exchange, 400, null, null);
        }
    }

    /**
     * The slot's line items, each stamped with the request id and a new impression id, and with
     * the relative URLs of its contents made absolute.
     */
    private JSONObject select(JSONObject request) throws IOException, JSONException {
        mSelections.add(request);
        String requestId = UUID.randomUUID().toString();
        byte[] slot = read("slots/" + request.optString("adSlotName") + ".json");
        JSONArray lineItems = slot != null ? new JSONArray(new String(slot, StandardCharsets.UTF_8)) : new JSONArray();
        for (int i = 0; i < lineItems.length(); i++) {
            JSONObject lineItem = lineItems.getJSONObject(i);
            lineItem.put("requestId", requestId);
            lineItem.put("impressionId", UUID.randomUUID().toString());
            JSONArray contents = lineItem.optJSONArray("adContents");
            for (int c = 0; contents != null && c < contents.length(); c++) {
                JSONObject content = contents.getJSONObject(c);
                String payload = content.optString("payload");
                if (payload.startsWith("creatives/")) {
                    content.put("payload", mUrl + payload);
                }
            }
        }
        return new JSONObject().put("requestId", requestId).put("lineItems", lineItems);
    }

    /**
     * Refuses an app that apps.json does not list (core.authException) and a wrong auth token
     * (auth.sessionExpired).
     */
    private void startSession(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject apps = new JSONObject(new String(read("apps.json"), StandardCharsets.UTF_8));
        String appId = exchange.getRequestHeaders().getFirst("App-Id");
        JSONObject app = appId != null ? apps.optJSONObject(appId) : null;
        if (app == null) {
            refuse(exchange, "core.authException", "Unknown app " + appId);
        } else if (!app.optString("authToken").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            refuse(exchange, "auth.sessionExpired", "The auth token of " + appId + " is not valid");
        } else {
            sendJson(exchange, new JSONObject()
                    .put("sessionId", UUID.randomUUID().toString())
                    .put("uid", request.optString("playerId")));
        }
    }

    private static void refuse(HttpExchange exchange, String errorCategory, String errorMessage) throws IOException {
        exchange.getResponseHeaders().add("Error-Category", errorCategory);
        exchange.getResponseHeaders().add("Error-Message", errorMessage);
        send(exchange, 401, null, null);
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StandInAdServer.class.getResourceAsStream(DATA + name)) {
            return in != null ? readAll(in) : null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
