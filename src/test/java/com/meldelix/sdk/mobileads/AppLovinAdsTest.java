/*
 * Runs the ad SDK with AppLovin MAX as mediator, the way Unity starts it, and follows a banner, an
 * interstitial and a rewarded ad from loading to the messages sent back to Unity and the events
 * the fake server receives. start sends two assignments, the mediator with its SDK key and the
 * Amazon flag, and waits for mediator initialisation, so every ad call comes after that. Server
 * events are polled with idleUntil because reporting is asynchronous.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static com.meldelix.testing.MainLooper.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.meldelix.sdk.mobileads.unity.UnityBannerAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityInterstitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityRewardedAdDelegate;
import com.meldelix.testing.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest extends SdkTestCase {

    @Test
    public void anAppLovinBannerShowsInTheViewAndReportsRevenueClickExpansionAndDetails() throws Exception {
        // Amazon prebid stays off for the banner.
        start(false);
        BannerView banner = MeldelixAdsManager.createBannerView(mActivity, "applovin_banner");
        banner.setDelegate(new UnityBannerAdDelegate(banner, "Banner"));
        mActivity.addContentView(banner, new ViewGroup.LayoutParams(320, 50));
        // The banner is placed in the layout and marked shown before its load is awaited.
        banner.onViewShown();

        // For a mediated ad the loaded details report the creative type as applovin.
        assertEquals("applovin", new JSONObject(awaitUnityMessage("OnBannerAdLoaded")).getJSONObject("loadedAdDetails").getString("creativeType"));
        awaitUnityMessage("OnBannerAdDisplayed");
        // The mediated MaxAdView is the banner's first child.
        View ad = banner.getChildAt(0);
        assertTrue(ad instanceof MaxAdView);
        idleUntil(() -> !mServer.getEvents("impressionIlrd").isEmpty() && !mServer.getEvents("impressionDetails").isEmpty());
        // The impression-data message starts with AAppLovin:BAN before its JSON body, which the
        // split cuts off.
        assertEquals("AAppLovin:BAN", awaitUnityMessage("OnDidTrackImpressionData").split(":\\{")[0]);
        JSONObject details = mServer.getEvents("impressionDetails").get(0);
        // adSize is packed as in BannerAdSizes.convertAdSizeToLong: 320 in the high 32 bits and 50
        // in the low 32.
        assertEquals((320L << 32) | 50, details.getLong("adSize"));
        assertEquals("max-banner-unit", details.getString("networkLineItemId"));

        ad.performClick();
        awaitUnityMessage("OnBannerAdClicked");
        // A click gives one Unity message and three server events: click, clickDetails and
        // bannerExpandDetails.
        idleUntil(() -> !mServer.getEvents("click").isEmpty() && !mServer.getEvents("clickDetails").isEmpty()
                && !mServer.getEvents("bannerExpandDetails").isEmpty());
        assertEquals("AAppLovin:BAN", mServer.getEvents("clickDetails").get(0).getString("networkType"));

        // Destroyed, the ad tells nothing more.
        banner.destroy();
        // After destroy, a click must not send a second OnBannerAdClicked; the sleep gives any
        // late callback time to arrive before the count.
        ad.performClick();
        Thread.sleep(300);
        assertEquals(1, unityMessages().stream().filter(m -> m.contains("OnBannerAdClicked")).count());
    }

    @Test
    public void appLovinInterstitialAndRewardedShowDirectlyWithAmazonOnAndTheRewardIsCredited() throws Exception {
        // Amazon prebid is on here, yet show is still expected to go straight to the mediated ad.
        start(true);
        InterstitialAd interstitial = MeldelixAdsManager.getInterstitialAd(mActivity, "applovin_interstitial");
        interstitial.setDelegate(new UnityInterstitialAdDelegate(interstitial, "Interstitial"));
        interstitial.load();
        assertEquals("applovin", new JSONObject(awaitUnityMessage("OnInterstitialAdLoaded")).getString("creativeType"));
        interstitial.show("level_end");
        awaitUnityMessage("OnInterstitialAdDisplayed");
        awaitUnityMessage("OnInterstitialAdDismissed");
        // No activity is started, because the mediated interstitial shows itself, unlike the image
        // interstitials in FullScreenAdsTest.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        RewardedAd rewarded = MeldelixAdsManager.getRewardedAd(mActivity, "applovin_rewarded");
        rewarded.setDelegate(new UnityRewardedAdDelegate(rewarded, "Rewarded"));
        rewarded.load();
        awaitUnityMessage("OnRewardedAdLoaded");
        rewarded.show("shop");
        JSONObject credit = new JSONObject(awaitUnityMessage("OnCreditAvailable"));
        // The mediated reward is 20 coins, tagged with the surface passed to show.
        assertEquals("coins:20:shop", credit.getString("currency") + ":" + credit.getInt("amount") + ":" + credit.getString("surfaceName"));
        // The dismiss message starts with the ad's hash code, 1 and the surface, followed by
        // further fields.
        assertTrue(awaitUnityMessage("OnRewardedAdDismissed").startsWith(rewarded.hashCode() + ":1:shop:"));

        // Two impressions by now, one per full-screen ad; the second ILRD record is the rewarded
        // ad's.
        idleUntil(() -> mServer.getEvents("impressionIlrd").size() == 2 && mServer.getEvents("impression").size() == 2);
        JSONObject ilrd = mServer.getEvents("impressionIlrd").get(1).getJSONObject("ilrd");
        // The ILRD record carries the surface, the MAX ad unit and the reported revenue.
        assertEquals("shop:max-rewarded-unit:0.01", ilrd.getString("surfaceName") + ":" + ilrd.getString("adGroupId") + ":" + ilrd.getDouble("revenue"));
        assertTrue(unityMessages().stream().anyMatch(m -> m.contains("OnDidTrackImpressionData(AAppLovin:I12:")));
        interstitial.destroy();
        rewarded.destroy();
    }

    /**
     * Has to run before any ad is created: it sends the mediator and Amazon assignments through
     * Unity and waits until the mediator SDK reports that it is initialised.
     */
    private void start(boolean amazon) throws Exception {
        startFromUnity(assignment("zade_mediator", "mediator", "APPLOVIN", "context", "{\"APPLOVIN\":{\"sdk_key\":\"sdk-key-1\"}}"),
                assignment("zade_amazon", "enabled", String.valueOf(amazon)));
        awaitUnityMessage("OnMediatorSdkInitializationFinished");
        // The manager then reports the Amazon assignment's enabled value.
        assertEquals(amazon, MeldelixAdsManager.isAmazonPrebidEnabled());
    }
}
