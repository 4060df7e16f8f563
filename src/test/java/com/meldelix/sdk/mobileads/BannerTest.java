/*
 * Exercises the SDK's own banners, driven the way Unity drives them, against the fake ad server.
 * It covers selection, line-item fallback, display, click, rotation every 30 s, destruction,
 * hidden loading and the pause while the screen is off. Each test first sets the banner
 * assignment's JSON flags through startSdk, then creates banners with showBanner. Results arrive
 * as Unity messages prefixed by the object name. ShadowLooper advances time so that rotation
 * timers fire without real waiting, and the server's selection and impression counts show whether
 * a rotation happened.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static com.meldelix.testing.MainLooper.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.meldelix.sdk.mobileads.unity.UnityBannerAdDelegate;
import com.meldelix.testing.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestCase {

    @Test
    public void unitysBannerShowsTheFirstAdThatLoadsRotatesAndIsDestroyed() throws Exception {
        startSdk("{}");
        BannerView banner = showBanner("main_banner", "Banner");

        // The first line item's image is missing: the second one is loaded and displayed.
        assertEquals(2, new JSONObject(awaitUnityMessage("Banner.OnBannerAdLoaded")).getJSONObject("loadedAdDetails").getLong("lineItemId"));
        // Displayed follows Loaded at once, because the banner was already shown when the ad
        // arrived.
        awaitUnityMessage("Banner.OnBannerAdDisplayed");
        assertEquals(1, banner.getChildCount());
        // The first selection request carries the slot type and the level targeting set in
        // showBanner.
        JSONObject selection = mServer.getSelections().get(0);
        assertEquals("banner", selection.getString("adSlotType"));
        assertEquals("3", selection.getJSONObject("targetingParams").getString("level"));
        // The impression belongs to line item 2, the one displayed, not to the failed first one.
        idleUntil(() -> mServer.getEvents("impression").size() == 1);
        assertEquals(2, mServer.getEvents("impression").get(0).getLong("lineItemId"));

        // With web-view interaction off, a touch down and up on the banner count as a click, which
        // reaches Unity and opens the offer URL.
        banner.disableWebViewInteraction();
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        awaitUnityMessage("Banner.OnBannerAdClicked");
        assertEquals("https://example.com/banner-offer", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // 30 s later the rotation timer fires, giving a second selection and a second impression.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        idleUntil(() -> mServer.getEvents("impression").size() == 2);
        assertEquals(2, mServer.getSelections().size());

        // destroy removes the ad view and unregisters the screen receiver, so after 60 s more no
        // selection follows; the sleep covers any background request.
        banner.destroy();
        assertEquals(0, banner.getChildCount());
        assertFalse(shadowOf(mActivity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BaseBannerView.ScreenReceiver));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(2, mServer.getSelections().size());
    }

    @Test
    public void withHiddenLoadTheAdWaitsAtItsOpacityAndRotationPausesWhileTheScreenIsOff() throws Exception {
        // Hidden load is on, and so is adaptive rotation, which the second half of the test needs.
        startSdk("{bannerHiddenLoadEnabled:true, adaptiveBannerRotateEnabled:true}");
        BannerView banner = showBanner("main_banner", "Banner");
        // Hidden right after being shown, so the ad loads while the view is hidden.
        banner.onViewHidden();

        awaitUnityMessage("Banner.OnBannerAdLoaded");
        // With hidden load the ad view is added at once but kept at alpha 0, and Displayed waits
        // until the view is shown again.
        idleUntil(() -> banner.getChildCount() == 1);
        assertEquals(0f, banner.getAlpha(), 0f);
        assertFalse(unityMessages().toString().contains("OnBannerAdDisplayed"));
        banner.onViewShown();
        assertEquals(1f, banner.getAlpha(), 0f);
        awaitUnityMessage("Banner.OnBannerAdDisplayed");

        // Off 20 s into the 30 s interval; adaptive rotation keeps the 10 s left for when the user is back.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // The screen goes off 20 s into the interval, and the next 60 s bring no rotation.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, mServer.getSelections().size());
        // USER_PRESENT resumes the timer with the 10 s left (30 − 20), so 10 more seconds bring
        // the second selection.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        idleUntil(() -> mServer.getSelections().size() == 2);
    }

    @Test
    public void withoutHiddenLoadTheAdWaitsForTheViewAndFailuresReachUnity() throws Exception {
        // Empty flags, so hidden load is off.
        startSdk("{}");
        BannerView banner = showBanner("main_banner", "Waiting");
        // Hidden before the ad arrives, so it is reported loaded but not added; onViewShown then
        // adds it synchronously.
        banner.onViewHidden();
        awaitUnityMessage("Waiting.OnBannerAdLoaded");
        assertEquals(0, banner.getChildCount());
        banner.onViewShown();
        assertEquals(1, banner.getChildCount());
        awaitUnityMessage("Waiting.OnBannerAdDisplayed");

        // A slot without line items reaches Unity as a display failure.
        showBanner("slot_without_line_items", "Empty");
        awaitUnityMessage("Empty.OnBannerAdFailedToDisplay");

        // With low system memory the banner fails with info LOW; the selection count stays at two,
        // from the Waiting and Empty banners, so this banner sent no request.
        ActivityManager.MemoryInfo lowMemory = new ActivityManager.MemoryInfo();
        lowMemory.lowMemory = true;
        shadowOf(mActivity.getSystemService(ActivityManager.class)).setMemoryInfo(lowMemory);
        showBanner("main_banner", "LowMemory");
        assertTrue(awaitUnityMessage("LowMemory.OnBannerAdFailedToDisplay").contains("\"info\":\"LOW\""));
        assertEquals(2, mServer.getSelections().size());
    }

    /**
     * The flags go in as the json value of the zade_banner assignment; {} keeps the defaults.
     */
    private void startSdk(String bannerFlags) throws Exception {
        startFromUnity(assignment("zade_banner", "json", bannerFlags));
    }

    /**
     * What Unity's scripts do, on the main thread: a banner for the slot with its delegate and
     * targeting, placed in the layout and shown.
     */
    private BannerView showBanner(String adSlotName, String unityObjectName) {
        BannerView banner = MeldelixAdsManager.createBannerView(mActivity, adSlotName);
        banner.setDelegate(new UnityBannerAdDelegate(banner, unityObjectName));
        // The first test finds this level value in the selection request.
        banner.addTargetingParameter("level", new AdTargetingValue("3"));
        mActivity.addContentView(banner, new ViewGroup.LayoutParams(320, 50));
        // Marked shown after being placed, so with default flags the ad can display as soon as it
        // loads.
        banner.onViewShown();
        return banner;
    }
}
