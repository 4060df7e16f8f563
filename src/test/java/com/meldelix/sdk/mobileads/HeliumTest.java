package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldevo.activity.UnityPlayerActivity;
import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.adserver.StandInAdServer;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.unity.UnityAdsDelegate;
import com.meldelix.testing.MainLooper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HeliumTest {
    private StandInAdServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInAdServer.start();
        mActivity = Robolectric.setupActivity(UnityPlayerActivity.class);
        PrivacyConsent.getInstance().setStatus(PrivacyConsent.Status.Yes);
        PrivacyConsent.getInstance().setPlayerCCPAConsent(true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void startsTheHeliumMediator() throws Exception {
        startWithHelium("merge-magic-helium-signature");

        assertEquals("HELIUM:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        idleUntil(() -> !mServer.getEvents("networksInitialized").isEmpty());
        JSONObject networks = mServer.getEvents("networksInitialized").get(0).getJSONObject("networks");
        assertEquals(6, networks.length());
        assertEquals("facebook admob unity", networks.get("meta") + " " + networks.get("google") + " " + networks.get("unityads"));
        assertEquals("alternate-1", HeliumSdk.getUserIdentifier());
        assertTrue(HeliumSdk.getUserHasGivenConsent());
        assertTrue(HeliumSdk.getCCPAConsent());
        MeldelixAdsManager.setGDPRConsent(false);
        assertFalse(HeliumSdk.getUserHasGivenConsent());

        ShadowLog.clear();
        startWithHelium("wrong-signature");
        assertTrue(awaitUnityMessage("OnMediatorSdkInitializationFinished").startsWith("HELIUM:Mediator initialization failed"));
    }

    /** The SDK's start as Unity makes it, with zade_mediator naming Helium. */
    private void startWithHelium(String signature) throws Exception {
        ClientConfigOptions options = new ClientConfigOptions();
        options.setApiUrl(mServer.getUrl());
        options.setAppId("merge-magic");
        options.setAuthToken("merge-magic-token");
        options.setPlayerId("player-1");
        options.setAlternatePlayerId("alternate-1");
        Map<String, String> mediator = new HashMap<>();
        mediator.put("mediator", "HELIUM");
        mediator.put("context", "{\"HELIUM\":{\"app_id\":\"merge-magic-helium\",\"app_signature\":\"" + signature + "\"}}");
        options.addEOSAssignment(new EOSAssignment("zade_mediator", "variant-1", mediator));
        MainLooper.callFromUnity(() -> {
            MeldelixAdsManager.start(mActivity, new UnityAdsDelegate("AdsObject"), options);
            return null;
        });
    }
}
