/*
 * Runs real ApiCall requests against a local ad server that is started before each test and
 * stopped after it. The call helper builds an ApiCall, executes it and idles the main looper until
 * the callback delivers an ApiResult. The tests cover a successful answer, and how auth refusals,
 * empty bodies and non-JSON bodies are turned into error types and messages.
 */
package com.meldelix.sdk.mobileads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.adserver.StandInAdServer;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.testing.MainLooper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * API calls to the ad server (its stand-in here) and the results read from its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {
    private StandInAdServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInAdServer.start();
        // The default URL is static, so each test points it at its own new server.
        ApiCall.setDefaultURL(mServer.getUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aCallPostsItsJsonWithTheAppsTokenAndReadsTheAnswer() throws Exception {
        ApiResult result = call("session", "v1", "start", new ApiToken("the-game-token", "the-game", 7));
        assertTrue(result.hasData());
        assertEquals("player-1", ((JSONObject) result.getData()).getString("uid"));
        assertNull(result.getErrorType());
    }

    @Test
    public void refusalsEmptyAndUnreadableAnswersBecomeErrors() {
        // An unknown app is a core auth error with its own message. A stale token for a known app
        // is a separate expired-session error.
        ApiResult unknownApp = call("session", "v1", "start", new ApiToken("token", "other-game", 7));
        assertFalse(unknownApp.hasData());
        assertTrue(unknownApp.hasCoreAuthExceptionError());
        assertEquals("Unknown app other-game", unknownApp.getErrorMessage());
        ApiResult wrongToken = call("session", "v1", "start", new ApiToken("old-token", "the-game", 7));
        assertTrue(wrongToken.hasAuthSessionExpiredError());
        assertFalse(wrongToken.hasCoreAuthExceptionError());

        // An answer with no body becomes NoResponseBody, and the message carries the HTTP status
        // line.
        ApiResult empty = call("session", "v1", "stop", null);
        assertEquals("NoResponseBody", empty.getErrorType());
        assertEquals("HttpResponse 404 Not Found", empty.getErrorMessage());
        // A body that is not JSON becomes a JSONException error with no data.
        ApiResult image = call("creatives", null, "banner.png", null);
        assertEquals("JSONException", image.getErrorType());
        assertFalse(image.hasData());
    }

    /** Posts the player id and waits on the main looper for the result. */
    private static ApiResult call(String plugin, String version, String method, ApiToken token) {
        // Each call sends the same parameters, so only the plugin, version, method and token vary
        // between tests.
        ApiCall<ApiResult> call = new ApiCall<ApiResult>(plugin, method, version) {
            @Override
            public ApiResult createResult(SimpleHttpResponse response) {
                return new ApiResult(response);
            }

            @Override
            public JSONObject getParameters() throws JSONException {
                return new JSONObject().put("playerId", "player-1");
            }
        };
        call.setToken(token);
        ApiResult[] result = new ApiResult[1];
        // The result is delivered on the main looper, so a one-element array carries it out of the
        // lambda while the looper idles.
        call.execute(answer -> result[0] = answer);
        MainLooper.idleUntil(() -> result[0] != null);
        return result[0];
    }
}
