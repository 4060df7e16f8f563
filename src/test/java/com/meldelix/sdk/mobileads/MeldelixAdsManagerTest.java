/*
 * Robolectric tests of MeldelixAdsManager's start as Unity performs it. Each test runs
 * startFromUnity with options built from a token and EOS assignments, then checks Unity messages,
 * mServer events and AppLovin's own state. The tests cover AppLovin mediator start and session
 * start, a refused session, flags read from assignment JSON and their defaults, failed JSON
 * reporting, the per-network disable switches, and consent forwarding. setUp resets both consent
 * values before each test. APPLOVIN_CONTEXT is the mediator context that several tests share.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.meldelix.testing.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeldelixAdsManagerTest extends SdkTestCase {
    /**
     * The sdk_key inside is expected to reach AppLovinSdk.getSdkKey unchanged.
     */
    private static final String APPLOVIN_CONTEXT = "{\"APPLOVIN\":{\"sdk_key\":\"sdk-key-1\"}}";

    /**
     * PrivacyConsent is read through getInstance, so its shared state is reset here to unknown
     * GDPR status and no CCPA consent before each test.
     */
    @Before
    public void setUp() throws Exception {
        PrivacyConsent.getInstance().setStatus(PrivacyConsent.Status.Unknown);
        PrivacyConsent.getInstance().setPlayerCCPAConsent(false);
    }

    /**
     * The de-rDE qualifier sets Robolectric's locale to Germany, which is why getCountryCode is
     * expected to return DE.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void startsTheAppLovinMediatorAndTheSession() throws Exception {
        // With CCPA consent granted, AppLovin's do-not-sell setting is expected to be false.
        PrivacyConsent.getInstance().setPlayerCCPAConsent(true);
        startFromUnity(options("the-game-token", assignment("zade_mediator", "mediator", "APPLOVIN", "context", APPLOVIN_CONTEXT)));

        assertEquals("APPLOVIN:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        // The success payload is an empty prefix, a colon and the player id.
        assertEquals(":player-1", awaitUnityMessage("OnSessionStartSuccess"));
        idleUntil(() -> !mServer.getEvents("mobileSessionStart").isEmpty());
        AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        assertEquals("sdk-key-1", sdk.getSdkKey());
        assertEquals("alternate-1", sdk.getSettings().getUserIdentifier());
        // GDPR status is Unknown from setUp, which AppLovin receives as no consent.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(mActivity));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(mActivity));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(mActivity));
        assertEquals("DE", AppLovinMediator.getCountryCode());

        // The debugger call returns true with AppLovin running and opens a dialog; with no
        // supported mediator it returns false, as checked later.
        assertTrue(MeldelixAdsManager.showMediationDebugger());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void aRefusedSessionReachesUnity() throws Exception {
        // An unaccepted token makes the session fail, and Unity receives the error code and player
        // id joined by a colon.
        startFromUnity(options("wrong-token"));

        assertEquals("auth.sessionExpired:player-1", awaitUnityMessage("OnSessionStartFailure"));
    }

    @Test
    public void theFlagsFollowTheAssignments() throws Exception {
        // org.json accepts the unquoted keys in these JSON strings. The four assignments set the
        // Amazon switch, four banner flags, two disabled networks and a banner rotation interval.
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
        // Only networks mapped to false enter the disable list, in the order written; google:true
        // is left out.
        assertEquals(Arrays.asList("meta", "aps"), MeldelixAdsManager.getInstance().getNetworkDisableList());
        assertEquals(45, MeldelixAdsManager.getInstance().getConfiguration().getDefaultBannerRotationInterval());
        // The config JSON sets only the banner interval, so the DAP interval keeps its default of
        // 60.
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
        // Both JSON values are cut short, so each fails to parse.
        startFromUnity(options("the-game-token", assignment("zade_banner", "json", "{bannerHiddenLoadEnabled:"),
                assignment("zade_mediator", "mediator", "APPLOVIN", "context", "{APPLOVIN")));

        // The mediator still initializes even though its context failed to parse; the line at the
        // end of this test shows AppLovin then has no sdk key.
        assertEquals("APPLOVIN:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        // Each failed experiment is reported once, so exactly two events are awaited.
        idleUntil(() -> mServer.getEvents("failedLoadEOSExperiment").size() == 2);
        // The events are compared as a set because their order is not asserted.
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

        // The SDK's own switch blocks the Facebook adapter because meta is disabled.
        assertTrue(AppLovinAdNetworkDisableSwitch.isBlockedByZade("FacebookMediationAdapter"));
        // Each name is a package holding a ZadeAdNetworkDisableSwitch, which is loaded by
        // reflection. Every one must block the Facebook and Amazon adapters (meta and aps) and
        // allow the Google adapter.
        for (String network : "aps bidmachine chartboost facebook gam google inmobi ironsource mintegral".split(" ")) {
            Class<?> disableSwitch = Class.forName("com.applovin.mediation.adapters.zade." + network + ".ZadeAdNetworkDisableSwitch");
            Object[] answers = {isBlockedByZade(disableSwitch, "FacebookMediationAdapter"),
                    isBlockedByZade(disableSwitch, "AmazonAdMarketplaceMediationAdapter"),
                    isBlockedByZade(disableSwitch, "GoogleMediationAdapter")};
            // The package name is the assertion message, so a failure names the switch that broke.
            assertEquals(network, Arrays.asList(true, true, false), Arrays.asList(answers));
        }
    }

    @Test
    public void theGamesConsentReachesTheMediator() throws Exception {
        // Consent given before start reaches AppLovin when the mediator initializes.
        MeldelixAdsManager.setGDPRConsent(true);
        startFromUnity(options("the-game-token", assignment("zade_mediator", "mediator", "APPLOVIN", "context", APPLOVIN_CONTEXT)));
        awaitUnityMessage("OnMediatorSdkInitializationFinished");

        assertTrue(AppLovinPrivacySettings.hasUserConsent(mActivity));
        // A later refusal updates PrivacyConsent to No and is forwarded to AppLovin at once.
        MeldelixAdsManager.setGDPRConsent(false);
        assertEquals(PrivacyConsent.Status.No, PrivacyConsent.getInstance().getStatus());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(mActivity));
    }

    private static Object isBlockedByZade(Class<?> disableSwitch, String className) throws Exception {
        // isBlockedByZade is static, so invoke gets a null receiver; the Boolean result comes back
        // boxed as Object.
        return disableSwitch.getMethod("isBlockedByZade", String.class).invoke(null, className);
    }
}
