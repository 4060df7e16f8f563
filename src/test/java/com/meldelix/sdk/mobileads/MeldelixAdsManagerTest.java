package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.beldevo.activity.UnityPlayerActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeldelixAdsManagerTest {
    private static final String APPLOVIN_CONTEXT = "{\"APPLOVIN\":{\"sdk_key\":\"sdk-key-1\"}}";

    private StandInAdServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInAdServer.start();
        mActivity = Robolectric.setupActivity(UnityPlayerActivity.class);
        PrivacyConsent.getInstance().setStatus(PrivacyConsent.Status.Unknown);
        PrivacyConsent.getInstance().setPlayerCCPAConsent(false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void startsTheAppLovinMediatorAndTheSession() throws Exception {
        PrivacyConsent.getInstance().setPlayerCCPAConsent(true);
        startFromUnity(options("the-game-token", assignment("zade_mediator", "mediator", "APPLOVIN", "context", APPLOVIN_CONTEXT)));

        assertEquals("APPLOVIN:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        assertEquals(":player-1", awaitUnityMessage("OnSessionStartSuccess"));
        idleUntil(() -> !mServer.getEvents("mobileSessionStart").isEmpty());
        AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        assertEquals("sdk-key-1", sdk.getSdkKey());
        assertEquals("alternate-1", sdk.getSettings().getUserIdentifier());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(mActivity));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(mActivity));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(mActivity));
        assertEquals("DE", AppLovinMediator.getCountryCode());

        assertTrue(MeldelixAdsManager.showMediationDebugger());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void aRefusedSessionReachesUnity() throws Exception {
        startFromUnity(options("wrong-token"));

        assertEquals("auth.sessionExpired:player-1", awaitUnityMessage("OnSessionStartFailure"));
    }

    @Test
    public void theFlagsFollowTheAssignments() throws Exception {
        startFromUnity(options("the-game-token",
                assignment("zade_amazon", "enabled", "true"),
                assignment("zade_banner", "json", "{bannerHiddenLoadEnabled:true, adaptiveBannerRotateEnabled:true,"
                        + " heliumSuperBannerEnabled:true, destroyHeliumBannersDisabled:true}"),
                assignment("zade_network_init", "json", "{meta:false, aps:false, google:true}"),
                assignment("zade_config", "json", "{defaultBannerRotationInterval:45}")));

        assertTrue(MeldelixAdsManager.isAmazonPrebidEnabled());
        assertTrue(MeldelixAdsManager.isBannerHiddenLoadEnabled());
        assertTrue(MeldelixAdsManager.isAdaptiveBannerRotateEnabled());
        assertTrue(MeldelixAdsManager.isHeliumSuperBannerEnabled());
        assertTrue(MeldelixAdsManager.isDestroyHeliumBannersBeforeLoadDisabled());
        assertEquals(Arrays.asList("meta", "aps"), MeldelixAdsManager.getInstance().getNetworkDisableList());
        assertEquals(45, MeldelixAdsManager.getInstance().getConfiguration().getDefaultBannerRotationInterval());
        assertEquals(60, MeldelixAdsManager.getInstance().getConfiguration().getDefaultDapRotationInterval());

        // Without assignments the defaults hold, and a mediator this build lacks is skipped.
        startFromUnity(options("the-game-token", assignment("zade_mediator", "mediator", "IRONSOURCE")));

        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled());
        assertFalse(MeldelixAdsManager.isBannerHiddenLoadEnabled());
        assertFalse(MeldelixAdsManager.isHeliumSuperBannerEnabled());
        assertTrue(MeldelixAdsManager.getInstance().getNetworkDisableList().isEmpty());
        assertEquals(30, MeldelixAdsManager.getInstance().getConfiguration().getDefaultBannerRotationInterval());
        assertFalse(MeldelixAdsManager.showMediationDebugger());
    }

    @Test
    public void aBadAssignmentJsonIsReportedAndItsDefaultUsed() throws Exception {
        startFromUnity(options("the-game-token", assignment("zade_banner", "json", "{bannerHiddenLoadEnabled:"),
                assignment("zade_mediator", "mediator", "APPLOVIN", "context", "{APPLOVIN")));

        assertEquals("APPLOVIN:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        idleUntil(() -> mServer.getEvents("failedLoadEOSExperiment").size() == 2);
        Set<String> experiments = new HashSet<>();
        for (JSONObject event : mServer.getEvents("failedLoadEOSExperiment")) {
            experiments.add(event.getString("experiment"));
        }
        assertEquals(new HashSet<>(Arrays.asList("zade_banner", "zade_mediator")), experiments);
        assertFalse(MeldelixAdsManager.isBannerHiddenLoadEnabled());
        assertNull(AppLovinSdk.getInstance(mActivity).getSdkKey());
    }

    @Test
    public void theNetworkDisableSwitchesBlockTheDisabledNetworks() throws Exception {
        startFromUnity(options("the-game-token", assignment("zade_network_init", "json", "{meta:false, aps:false}"),
                assignment("zade_mediator", "mediator", "APPLOVIN", "context", APPLOVIN_CONTEXT)));

        assertTrue(AppLovinAdNetworkDisableSwitch.isBlockedByZade("FacebookMediationAdapter"));
        for (String network : "aps bidmachine chartboost facebook gam google inmobi ironsource mintegral".split(" ")) {
            Class<?> disableSwitch = Class.forName("com.applovin.mediation.adapters.zade." + network + ".ZadeAdNetworkDisableSwitch");
            Object[] answers = {isBlockedByZade(disableSwitch, "FacebookMediationAdapter"),
                    isBlockedByZade(disableSwitch, "AmazonAdMarketplaceMediationAdapter"),
                    isBlockedByZade(disableSwitch, "GoogleMediationAdapter")};
            assertEquals(network, Arrays.asList(true, true, false), Arrays.asList(answers));
        }
    }

    @Test
    public void theGamesConsentReachesTheMediator() throws Exception {
        MeldelixAdsManager.setGDPRConsent(true);
        startFromUnity(options("the-game-token", assignment("zade_mediator", "mediator", "APPLOVIN", "context", APPLOVIN_CONTEXT)));
        awaitUnityMessage("OnMediatorSdkInitializationFinished");

        assertTrue(AppLovinPrivacySettings.hasUserConsent(mActivity));
        MeldelixAdsManager.setGDPRConsent(false);
        assertEquals(PrivacyConsent.Status.No, PrivacyConsent.getInstance().getStatus());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(mActivity));
    }

    private void startFromUnity(ClientConfigOptions options) throws Exception {
        MainLooper.callFromUnity(() -> {
            MeldelixAdsManager.start(mActivity, new UnityAdsDelegate("AdsObject"), options);
            return null;
        });
    }

    private ClientConfigOptions options(String authToken, EOSAssignment... assignments) {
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

    /**
     * An assignment with its variables given as name, value, name, value...
     */
    private static EOSAssignment assignment(String experiment, String... variables) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < variables.length; i += 2) {
            values.put(variables[i], variables[i + 1]);
        }
        return new EOSAssignment(experiment, "variant-1", values);
    }

    private static Object isBlockedByZade(Class<?> disableSwitch, String className) throws Exception {
        return disableSwitch.getMethod("isBlockedByZade", String.class).invoke(null, className);
    }
}
