package com.meldelix.testing;

import android.app.Activity;

import com.beldevo.activity.UnityPlayerActivity;
import com.meldelix.adserver.StandInAdServer;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.unity.UnityAdsDelegate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * A test of the SDK as the game runs it: the game's activity, the ad-server stand-in, and the
 * SDK's start as Unity's scripts make it.
 */
public abstract class SdkTestCase {
    protected StandInAdServer mServer;
    protected Activity mActivity;

    @Before
    public void startServerAndGame() throws Exception {
        mServer = StandInAdServer.start();
        mActivity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * The game's start options against the stand-in, with the given assignments.
     */
    protected ClientConfigOptions options(String authToken, EOSAssignment... assignments) {
        ClientConfigOptions options = new ClientConfigOptions();
        options.setApiUrl(mServer.getUrl());
        options.setAppId("the-game");
        options.setAuthToken(authToken);
        options.setPlayerId("player-1");
        options.setAlternatePlayerId("alternate-1");
        for (EOSAssignment assignment : assignments) {
            options.addEOSAssignment(assignment);
        }
        return options;
    }

    protected void startFromUnity(ClientConfigOptions options) throws Exception {
        MainLooper.callFromUnity(() -> {
            MeldelixAdsManager.start(mActivity, new UnityAdsDelegate("AdsObject"), options);
            return null;
        });
    }

    protected void startFromUnity(EOSAssignment... assignments) throws Exception {
        startFromUnity(options("the-game-token", assignments));
    }

    /**
     * An assignment with its variables given as name, value, name, value...
     */
    protected static EOSAssignment assignment(String experiment, String... variables) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < variables.length; i += 2) {
            values.put(variables[i], variables[i + 1]);
        }
        return new EOSAssignment(experiment, "variant-1", values);
    }
}
