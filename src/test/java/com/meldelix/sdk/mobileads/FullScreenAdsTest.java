/*
 * Covers the SDK's full-screen formats with AppLovin configured as mediator: image interstitials
 * in InterstitialActivity, rewarded ads in a translucent dialog, prestitials and their reload
 * interval, the mediation debugger slot, and a DAP interstitial that shares a slot with Unity's.
 * When a shown ad starts an activity, the test builds that activity from the intent the game
 * activity started, because Robolectric does not launch it. Ad pages use PageLoadingWebView and
 * are steered through their WebViewClient with MRAID links.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.unity.UniZadeUnityHelper;
import com.meldelix.sdk.mobileads.unity.UnityInterstitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityPrestitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityRewardedAdDelegate;
import com.meldelix.testing.SdkTestCase;
import com.meldelix.testing.PageLoadingWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class FullScreenAdsTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        // AppLovin is the mediator in every test, yet the interstitial and prestitial slots load
        // image creatives and only the debugger slot behaves differently.
        startFromUnity(assignment("zade_mediator", "mediator", "APPLOVIN", "context", "{\"APPLOVIN\":{\"sdk_key\":\"sdk-key-1\"}}"));
    }

    @Test
    public void unitysInterstitialOpensInTheContainerAndClosesAfterTheCloseDelay() throws Exception {
        InterstitialAd ad = interstitial("level_end_interstitial", "Interstitial");
        ad.load();
        assertEquals("image", new JSONObject(awaitUnityMessage("OnInterstitialAdLoaded")).getString("creativeType"));
        // show starts InterstitialActivity from the game activity; building it from that intent
        // runs its setup, which displays the ad.
        ad.show("level_end");
        Activity screen = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ViewGroup layout = containerLayout(screen.getWindow());
        assertEquals("level_end", new JSONObject(awaitUnityMessage("OnInterstitialAdDisplayed")).getString("surfaceName"));
        idleUntil(() -> mServer.getEvents("impression").size() == 1);

        // The first child is the ad view, and clicking it reports to Unity and opens the offer
        // URL.
        layout.getChildAt(0).performClick();
        awaitUnityMessage("OnInterstitialAdClicked");
        assertEquals("https://example.com/level-end-offer", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // The close button comes after the close delay (5 s).
        View close = layout.getChildAt(1);
        // While it is invisible, a click on the close button must not close the screen.
        assertEquals(View.INVISIBLE, close.getVisibility());
        close.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(screen.isFinishing());
        // Once the button is visible, a click finishes the activity and sends the dismiss message.
        close.performClick();
        awaitUnityMessage("OnInterstitialAdDismissed");
        assertTrue(screen.isFinishing());
        ad.destroy();
    }

    @Test
    public void rewardedGrantsItsCreditInTheTranslucentDialogAndExpiresUnshown() throws Exception {
        RewardedAd ad = MeldelixAdsManager.getRewardedAd(mActivity, "level_end_rewarded");
        ad.setDelegate(new UnityRewardedAdDelegate(ad, "Rewarded"));
        ad.load();
        awaitUnityMessage("OnRewardedAdLoaded");
        // The rewarded controller for the slot reports an amount of 5 before the ad is shown.
        assertEquals(5, MeldelixAdsManager.createRewardedControllerInternal(mActivity, "level_end_rewarded").reward().getAmount());

        // Rewarded ads open in an InterstitialTranslucentDialog over the game activity, not in a
        // new activity.
        ad.show("shop");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InterstitialTranslucentDialog && dialog.isShowing());
        awaitUnityMessage("OnRewardedAdDisplayed");
        WebView web = (WebView) containerLayout(dialog.getWindow()).getChildAt(0);
        WebViewClient page = shadowOf(web).getWebViewClient();
        // The credit link sends currency, amount, surface and an impression id to Unity, and that
        // id is recorded among the pending credits.
        page.shouldOverrideUrlLoading(web, "mraid://credit");
        JSONObject credit = new JSONObject(awaitUnityMessage("OnCreditAvailable"));
        assertEquals("gems:5:shop", credit.getString("currency") + ":" + credit.getInt("amount") + ":" + credit.getString("surfaceName"));
        String impressionId = credit.getString("impressionId");
        assertTrue(UniZadeUnityHelper.getPendingCredits(mActivity).contains(impressionId));
        // Close dismisses the dialog; the message carries the hash code, 1, the surface and the
        // same impression id.
        page.shouldOverrideUrlLoading(web, "mraid://close");
        assertEquals(ad.hashCode() + ":1:shop:" + impressionId, awaitUnityMessage("OnRewardedAdDismissed"));
        assertFalse(dialog.isShowing());

        // Loaded again and left unshown: after 3600 s it is reported expired and is no longer
        // available.
        ad.load();
        idleUntil(ad::isAvailable);
        ShadowLooper.idleMainLooper(3600, TimeUnit.SECONDS);
        awaitUnityMessage("OnRewardedAdExpired");
        assertFalse(ad.isAvailable());
        ad.destroy();
    }

    @Test
    public void aPrestitialLoadAskedAgainWithinTheIntervalIsSkipped() throws Exception {
        PrestitialAd ad = MeldelixAdsManager.getPrestitialAd(mActivity, "game_start_prestitial");
        ad.setDelegate(new UnityPrestitialAdDelegate(ad, "Prestitial"));
        ad.load();
        assertEquals("image", new JSONObject(awaitUnityMessage("OnPrestitialAdLoaded")).getString("creativeType"));
        // A second load soon after the first gives Skipped instead of a new selection.
        ad.load();
        awaitUnityMessage("OnPrestitialAdSkipped");
        ad.show("game_start");
        // Building the started activity is what makes the prestitial display.
        Robolectric.buildActivity(InterstitialActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup();
        awaitUnityMessage("OnPrestitialAdDisplayed");
        // One selection only, so the skipped load never reached the server.
        assertEquals(1, mServer.getSelections().size());

        // 300 s later a load is no longer skipped and selects again.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        ad.load();
        idleUntil(() -> mServer.getSelections().size() == 2);
        ad.destroy();
    }

    @Test
    public void theMediationDebuggerShowsItselfAndFailuresReachUnity() throws Exception {
        InterstitialAd debugger = interstitial("mediation_debugger", "Debugger");
        debugger.load();
        // The debugger slot loads a mediationDebugger creative; showing it opens the MAX Mediation
        // Debugger dialog instead of starting an activity.
        assertTrue(awaitUnityMessage("OnInterstitialAdLoaded").contains("\"creativeType\":\"mediationDebugger\""));
        debugger.show("settings");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("MAX Mediation Debugger", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        InterstitialAd empty = interstitial("slot_without_line_items", "Empty");
        empty.load();
        // With no line items, the load fails and a later show fails too.
        awaitUnityMessage("OnInterstitialAdFailedToLoad");
        empty.show("level_end");
        awaitUnityMessage("OnInterstitialAdFailedToDisplay");
        debugger.destroy();
        empty.destroy();
    }

    @Test
    public void aDapAdSharingTheSlotIsToldItsAdIsGoneWhenUnityShowsIt() throws Exception {
        // Records, in order, the calls the DAP interstitial makes to its icon controller.
        List<String> icon = new ArrayList<>();
        DAPFullScreenAdDelegate iconController = (DAPFullScreenAdDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DAPFullScreenAdDelegate.class}, (proxy, method, args) -> {
                    icon.add(method.getName());
                    return null;
                });
        // Shares the slot with Unity's interstitial: precaching the DAP ad is what makes Unity's
        // delegate report a load, and both then hold the ad.
        DAPInterstitialAd dapAd = new DAPInterstitialAd(mActivity, "level_end_interstitial", iconController);
        InterstitialAd ad = interstitial("level_end_interstitial", "Interstitial");
        dapAd.precache();
        awaitUnityMessage("OnInterstitialAdLoaded");
        assertTrue(dapAd.isAvailable() && dapAd.hasOtherSurfacingPoints());

        ad.show("level_end");
        Activity screen = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // Back is pressed only after the 5 s close delay, and it dismisses the ad.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.onBackPressed();
        awaitUnityMessage("OnInterstitialAdDismissed");
        // The DAP side hears loaded, displayed and then destroyed, and no longer has another
        // surfacing point.
        assertEquals(Arrays.asList("onLoadedFullScreenAd", "onDisplayedFullScreenAd", "onDestroyFullScreenAd"), icon);
        assertFalse(dapAd.hasOtherSurfacingPoints());
        ad.destroy();
    }

    /**
     * Creates the interstitial for a slot and sends its results to Unity under the given name.
     */
    private InterstitialAd interstitial(String adSlotName, String unityObjectName) {
        InterstitialAd ad = MeldelixAdsManager.getInterstitialAd(mActivity, adSlotName);
        ad.setDelegate(new UnityInterstitialAdDelegate(ad, unityObjectName));
        return ad;
    }

    /**
     * The container's layout: the ad's view first, the close button brought to the front.
     */
    private static ViewGroup containerLayout(Window window) {
        return (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }
}
