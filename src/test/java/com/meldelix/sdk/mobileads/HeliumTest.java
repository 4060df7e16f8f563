/*
 * Robolectric tests that start the SDK the way Unity does, with a zade_mediator assignment naming
 * HELIUM, and then check what reaches Helium, Unity and the test server. Each test calls
 * startWithHelium first. awaitUnityMessage and idleUntil then run the main looper until an
 * expected Unity message arrives or mServer has recorded an expected event. The tests check
 * initialization and consent forwarding, banner display, revenue and click, the two banner flags,
 * and the interstitial and rewarded paths. setUp grants both consents before each test, so
 * HeliumSdk is expected to report consent at start.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static com.meldelix.testing.MainLooper.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumBannerAd;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.heliumintegration.HeliumCreativeAdapterFactory;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.unity.UnityBannerAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityInterstitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityRewardedAdDelegate;
import com.meldelix.sdk.mobileads.util.BannerAdSizes;
import com.meldelix.testing.SdkTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeliumTest extends SdkTestCase {

    /**
     * Both consents are granted before every test; startsTheHeliumMediator relies on this when it
     * asserts that HeliumSdk reports GDPR and CCPA consent as given.
     */
    @Before
    public void setUp() throws Exception {
        PrivacyConsent.getInstance().setStatus(PrivacyConsent.Status.Yes);
        PrivacyConsent.getInstance().setPlayerCCPAConsent(true);
    }

    @Test
    public void startsTheHeliumMediator() throws Exception {
        startWithHelium("the-game-helium-signature");

        // The Unity payload is the mediator name, a colon, then the status text; the failure case
        // below only checks the prefix.
        assertEquals("HELIUM:Mediator initialized.", awaitUnityMessage("OnMediatorSdkInitializationFinished"));
        // mServer receives events asynchronously, so the looper is idled until a
        // networksInitialized event exists before index 0 is read.
        idleUntil(() -> !mServer.getEvents("networksInitialized").isEmpty());
        JSONObject networks = mServer.getEvents("networksInitialized").get(0).getJSONObject("networks");
        // The networks object must hold exactly six entries; the next line checks only three of
        // them, joined by spaces into one string.
        assertEquals(6, networks.length());
        assertEquals("facebook admob unity", networks.get("meta") + " " + networks.get("google") + " " + networks.get("unityads"));
        assertEquals("alternate-1", HeliumSdk.getUserIdentifier());
        assertTrue(HeliumSdk.getUserHasGivenConsent());
        assertTrue(HeliumSdk.getCCPAConsent());
        // A GDPR change after start reaches HeliumSdk at once, with no restart needed.
        MeldelixAdsManager.setGDPRConsent(false);
        assertFalse(HeliumSdk.getUserHasGivenConsent());

        ShadowLog.clear();
        // A second start in the same test, with a signature that should be refused, must produce a
        // new initialization message that reports failure.
        startWithHelium("wrong-signature");
        assertTrue(awaitUnityMessage("OnMediatorSdkInitializationFinished").startsWith("HELIUM:Mediator initialization failed"));
    }

    @Test
    public void aHeliumBannerShowsInTheBannerViewAndGetsItsRevenueData() throws Exception {
        startWithHelium("the-game-helium-signature");
        BannerView banner = MeldelixAdsManager.createBannerView(mActivity, "helium_banner");
        banner.setDelegate(new UnityBannerAdDelegate(banner, "Banner"));
        // The maximum size and the layout size are both 300x250, and the impression's adSize is
        // expected to be that size in its long encoding.
        banner.setMaxAdSize(300, 250);
        mActivity.addContentView(banner, new ViewGroup.LayoutParams(300, 250));
        // Marking the view as shown lets the banner load and display, which produces
        // OnBannerAdDisplayed.
        banner.onViewShown();

        awaitUnityMessage("OnBannerAdDisplayed");
        idleUntil(() -> !mServer.getEvents("impressionDetails").isEmpty());
        // The Helium banner is expected to be the BannerView's first child.
        HeliumBannerAd heliumAd = (HeliumBannerAd) banner.getChildAt(0);
        assertEquals("high", heliumAd.getKeywords().get("level_band"));
        assertEquals(BannerAdSizes.convertAdSizeToLong(300, 250).longValue(), mServer.getEvents("impressionDetails").get(0).getLong("adSize"));
        JSONObject auction = mServer.getEvents("heliumAuctionResult").get(0);
        assertEquals(1.2, auction.getDouble("price"), 0);
        // The controller's current adapter holds the Helium-specific metadata and revenue.
        CreativeAdapter adapter = banner.mController.mCreativeAdapter;
        assertEquals("meta exact facebook:helium_banner", adapter.getEosNetworkName() + " " + adapter.getPrecision() + " " + adapter.getAdGroupId());
        // The expected revenue is the auction price divided by 1000: 1.2 / 1000 = 0.0012.
        assertEquals(0.0012, adapter.getRevenue(), 1e-9);

        // A click on the Helium view itself must reach Unity as OnBannerAdClicked.
        heliumAd.performClick();
        awaitUnityMessage("OnBannerAdClicked");
        banner.destroy();
    }

    @Test
    public void theBannerFlagsPassTheSizeThroughAndKeepTheAdWhileReloading() throws Exception {
        // The empty object leaves both flags off; the second string turns both on. Each pass
        // restarts the SDK with a zade_banner assignment that carries that JSON.
        for (String flags : new String[] {"{}", "{heliumSuperBannerEnabled:true, destroyHeliumBannersDisabled:true}"}) {
            startWithHelium("the-game-helium-signature", new EOSAssignment("zade_banner", "v", Collections.singletonMap("json", flags)));
            // A single Helium banner line item is built straight from JSON, so the adapter is
            // tested without a BannerView.
            LineItem lineItem = LineItem.getAds(new JSONArray("[{slotName:'helium_banner', slotType:'banner', creativeType:'helium',"
                    + " adContents:[{contentClass:'MARKUP', vic:'helium_banner'}]}]")).get(0);
            // The proxy answers every delegate call with null, so the adapter's callbacks have no
            // effect here.
            CreativeAdapterDelegate delegate = (CreativeAdapterDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CreativeAdapterDelegate.class}, (proxy, method, args) -> null);
            // The last two arguments request a 400x60 banner.
            CreativeAdapter adapter = HeliumCreativeAdapterFactory.createCreativeAdapter(lineItem, delegate,
                    MeldelixAdsManager.getInstance().getConfiguration().getReportService(), null, 400, 60);
            adapter.loadAd(mActivity);
            // getBannerAdSize stays null until the load has settled.
            idleUntil(() -> adapter.getBannerAdSize() != null);
            // "{}" has length 2, so any longer string is the flag-on pass.
            boolean superBanner = flags.length() > 2;
            // With the super banner flag, the requested 400x60 passes through; without it, the
            // adapter falls back to 320x50.
            assertEquals(superBanner ? BannerAdSizes.convertAdSizeToLong(400, 60) : BannerAdSizes.convertAdSizeToLong(320, 50), adapter.getBannerAdSize());
            // A second load over a loaded ad; showing must still yield a Helium banner in both
            // passes.
            adapter.loadAd(mActivity);
            FrameLayout view = new FrameLayout(mActivity);
            // showAd hands the ad view to the callback, and addView puts it in the frame.
            adapter.showAd(view::addView);
            // A creative size in dips is set only when the super banner flag is on.
            assertEquals(superBanner, ((HeliumBannerAd) view.getChildAt(0)).getCreativeSizeDips() != null);
            adapter.destroyAd();
        }
    }

    @Test
    public void heliumInterstitialAndRewardedAdsShowThemselvesAndTheRewardedOneCredits() throws Exception {
        startWithHelium("the-game-helium-signature");
        InterstitialAd interstitial = MeldelixAdsManager.getInterstitialAd(mActivity, "helium_interstitial");
        interstitial.setDelegate(new UnityInterstitialAdDelegate(interstitial, "Interstitial"));
        interstitial.load();
        awaitUnityMessage("OnInterstitialAdLoaded");
        // The interstitial is shown under surface name level_end, and the rewarded ad under shop.
        interstitial.show("level_end");
        awaitUnityMessage("OnInterstitialAdDisplayed");
        awaitUnityMessage("OnInterstitialAdDismissed");
        RewardedAd rewarded = MeldelixAdsManager.getRewardedAd(mActivity, "helium_rewarded");
        rewarded.setDelegate(new UnityRewardedAdDelegate(rewarded, "Rewarded"));
        rewarded.load();
        awaitUnityMessage("OnRewardedAdLoaded");
        rewarded.show("shop");

        // The dismissal message must carry the segment ":1:shop:", which includes the surface name
        // given to show.
        assertTrue(awaitUnityMessage("OnRewardedAdDismissed").contains(":1:shop:"));
        // Only the rewarded ad credits.
        awaitUnityMessage("OnCreditAvailable");
        // All Unity messages so far are scanned, so a credit from the interstitial would make the
        // count 2.
        assertEquals(1, unityMessages().stream().filter(m -> m.contains("OnCreditAvailable") && m.contains("\"amount\":10")).count());
        // Both auction results and both impressions are awaited before the prices are read.
        idleUntil(() -> mServer.getEvents("heliumAuctionResult").size() == 2 && mServer.getEvents("impression").size() == 2);
        // The two recorded auction prices, in recorded order, must be 6.5 and 12.
        assertEquals("6.5 12", mServer.getEvents("heliumAuctionResult").get(0).get("price") + " "
                + mServer.getEvents("heliumAuctionResult").get(1).get("price"));
    }

    /** The SDK's start as Unity makes it, with zade_mediator naming Helium. */
    private void startWithHelium(String signature, EOSAssignment... assignments) throws Exception {
        // Base options with the game token plus any extra assignments the caller passes, such as
        // the banner flags.
        ClientConfigOptions options = options("the-game-token", assignments);
        // The mediator assignment's context nests the app id and the given signature under a
        // HELIUM key, so only the signature changes between calls.
        options.addEOSAssignment(assignment("zade_mediator", "mediator", "HELIUM",
                "context", "{\"HELIUM\":{\"app_id\":\"the-game-helium\",\"app_signature\":\"" + signature + "\"}}"));
        startFromUnity(options);
    }
}
