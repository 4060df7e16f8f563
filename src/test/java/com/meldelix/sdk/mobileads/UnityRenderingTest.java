/*
 * Robolectric tests that drive UniZadeUnityHelper's static entry points as Unity scripts do and
 * check both the Unity messages and the Android side effects. Every helper call goes through unity
 * or unityRun, which run it via MainLooper.callFromUnity. Many messages are just {"hashCode":n}
 * for the adapter, container or dialog involved, so withHash builds the expected text. Creating an
 * interstitial container starts an InterstitialActivity, and openContainer builds that activity
 * from the recorded intent. Line items are JSON strings whose last content is CLICK_URL, which
 * clicks must report and open.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static com.meldelix.testing.MainLooper.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.unity.UniZadeConfirmationDialog;
import com.meldelix.sdk.mobileads.unity.UniZadeInterstitialAdContainerWrapper;
import com.meldelix.sdk.mobileads.unity.UniZadeUnityHelper;
import com.meldelix.testing.MainLooper;
import com.meldelix.testing.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import java.util.concurrent.Callable;

/**
 * Unity's scripts rendering ads through UniZadeUnityHelper's statics.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityRenderingTest extends SdkTestCase {
    /**
     * Every line item carries this URL as its CLICK_URL content; clicks must report it as
     * redirectUrl and start an activity with it as data.
     */
    private static final String CLICK_URL = "https://example.com/offer";

    /**
     * The helper is initialized with the test activity before each test, through the same Unity
     * path as every other call.
     */
    @Before
    public void setUp() throws Exception {
        unityRun(() -> UniZadeUnityHelper.initialize(mActivity));
    }

    @Test
    public void anImageAdLoadsShowsReportsItsClickOpensItsUrlAndIsDestroyed() throws Exception {
        // Interstitial is the placement kind; Fullscreen is rejected, as a later test shows.
        CreativeAdapter adapter = unity(() -> UniZadeUnityHelper.createImageCreativeAdapter(mActivity, imageLineItem("interstitial.png"), "Interstitial"));
        unityRun(() -> UniZadeUnityHelper.loadAdCreativeAdapter(mActivity, adapter));
        assertEquals(withHash(adapter), awaitUnityMessage("OnCreativeAdapterAdLoaded"));

        // A one-element array lets openContainer hand the created wrapper back to this method.
        UniZadeInterstitialAdContainerWrapper[] wrapper = new UniZadeInterstitialAdContainerWrapper[1];
        openContainer(wrapper);
        unityRun(() -> UniZadeUnityHelper.showAdCreativeAdapter(adapter, wrapper[0]));
        unityRun(() -> UniZadeUnityHelper.onAdVisibleCreativeAdapter(adapter));
        // The ad is the container's child that is not the close button.
        ImageView image = (ImageView) child(wrapper[0].getContainer(), false);
        // A positive width shows the image was fetched from mServer and decoded.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);

        image.performClick();
        assertEquals(CLICK_URL, new JSONObject(awaitUnityMessage("OnReportServiceReportClick")).getString("redirectUrl"));
        assertEquals(withHash(adapter), awaitUnityMessage("OnCreativeAdapterAdClicked"));
        // Robolectric records the started activity, and its data must be the click URL.
        assertEquals(CLICK_URL, shadowOf(mActivity).getNextStartedActivity().getDataString());

        unityRun(() -> UniZadeUnityHelper.onAdHiddenCreativeAdapter(adapter));
        unityRun(() -> UniZadeUnityHelper.destroyAdCreativeAdapter(adapter));
        // After destroy, no child other than the close button is left in the container.
        assertNull(child(wrapper[0].getContainer(), false));
    }

    @Test
    public void badLineItemsGiveNoAdapterAndAMissingImageFailsToLoad() throws Exception {
        // Unparsable JSON gives a null adapter rather than an exception.
        assertNull(unity(() -> UniZadeUnityHelper.createImageCreativeAdapter(mActivity, "{not json", "Interstitial")));
        // Fullscreen is not an accepted kind for image or MRAID adapters.
        assertNull(unity(() -> UniZadeUnityHelper.createImageCreativeAdapter(mActivity, imageLineItem("interstitial.png"), "Fullscreen")));
        assertNull(unity(() -> UniZadeUnityHelper.createMraidCreativeAdapter(mActivity, mraidLineItem(), "Fullscreen")));

        // mServer has no missing.png, so the load must fail with a message starting with the HTTP
        // 404 status.
        CreativeAdapter adapter = unity(() -> UniZadeUnityHelper.createImageCreativeAdapter(mActivity, imageLineItem("missing.png"), "Inline"));
        unityRun(() -> UniZadeUnityHelper.loadAdCreativeAdapter(mActivity, adapter));
        JSONObject failure = new JSONObject(awaitUnityMessage("OnCreativeAdapterAdFailedToLoad"));
        // The failure message carries the hash as an int field next to failedMessage.
        assertEquals(adapter.hashCode(), failure.getInt("hashCode"));
        assertTrue(failure.getString("failedMessage").startsWith("HTTP 404"));
    }

    @Test
    public void anMraidAdShowsItsMarkupAndItsCommandsReachUnity() throws Exception {
        CreativeAdapter adapter = unity(() -> UniZadeUnityHelper.createMraidCreativeAdapter(mActivity, mraidLineItem(), "Interstitial"));
        unityRun(() -> UniZadeUnityHelper.loadAdCreativeAdapter(mActivity, adapter));
        MRAIDWebView webView = ((MRAIDCreativeAdapter) adapter).mWebView;
        // The MARKUP payload is loaded as data with a base URL, unchanged.
        assertEquals("<html><body>ad</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the test invokes onPageFinished itself; the
        // loaded message is awaited after it.
        client.onPageFinished(webView, null);
        assertEquals(withHash(adapter), awaitUnityMessage("OnCreativeAdapterAdLoaded"));
        // The markup's subType is transparent, and the adapter is expected to report itself
        // translucent.
        assertTrue(UniZadeUnityHelper.isAdTranslucentCreativeAdapterMethod(adapter));

        UniZadeInterstitialAdContainerWrapper[] wrapper = new UniZadeInterstitialAdContainerWrapper[1];
        openContainer(wrapper);
        AdContainer container = wrapper[0].getContainer();
        unityRun(() -> UniZadeUnityHelper.showAdCreativeAdapter(adapter, wrapper[0]));
        // Showing puts the very WebView into the container.
        assertSame(webView, child(container, false));
        // Allowing close and then notifying the change makes the container's close button visible.
        unityRun(() -> UniZadeUnityHelper.isCloseAllowedUpdateCreativeAdapter(adapter, true));
        unityRun(() -> UniZadeUnityHelper.onCloseAllowedChangedCreativeAdapter(adapter));
        assertEquals(View.VISIBLE, child(container, true).getVisibility());

        String[][] commands = {{"close", "OnCreativeAdapterRequestClose"}, {"open?url=" + Uri.encode(CLICK_URL), "OnCreativeAdapterAdClicked"},
                {"useCustomClose", "OnCreativeAdapterSetCloseAllowed"}, {"pauseCloseDelay", "OnCreativeAdapterPauseCloseDelay"},
                {"resumeCloseDelay", "OnCreativeAdapterResumeCloseDelay"}, {"restartCloseDelay", "OnCreativeAdapterRestartCloseDelay"},
                {"resize", "OnCreativeAdapterAdResized"}, {"collapse", "OnCreativeAdapterAdCollapsed"},
                {"credit?surfaceName=shop", "OnCreativeAdapterIncentivizedAdCredit"}};
        for (String[] command : commands) {
            // A true result means the WebView does not navigate to the mraid URL itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://" + command[0]));
            assertEquals(withHash(adapter), awaitUnityMessage(command[1]));
        }
        // The open command also reports the click and starts an activity with the URL.
        assertEquals(CLICK_URL, new JSONObject(awaitUnityMessage("OnReportServiceReportClick")).getString("redirectUrl"));
        assertEquals(CLICK_URL, shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, child(container, true).getVisibility());
        // The credit command's message carries the surface name from its query and the amount 5
        // from the line item's reward.
        JSONObject credit = new JSONObject(awaitUnityMessage("OnIncentivizedCredit"));
        assertEquals(adapter.hashCode(), credit.getInt("hashCode"));
        assertEquals("shop", credit.getJSONObject("credit").getString("surfaceName"));
        assertEquals(5, credit.getJSONObject("credit").getInt("amount"));
        // The mraid close sent the first request, so a Unity-side requestClose makes the count 2.
        unityRun(() -> UniZadeUnityHelper.requestCloseCreativeAdapter(adapter));
        idleUntil(() -> count("OnCreativeAdapterRequestClose") == 2);

        // Landscape must be applied whether orientation change is allowed or not, since
        // forceOrientation is landscape in both passes.
        for (boolean allowOrientationChange : new boolean[] {true, false}) {
            client.shouldOverrideUrlLoading(webView, "mraid://setOrientationProperties?allowOrientationChange=" + allowOrientationChange + "&forceOrientation=landscape");
            // A fresh activity receives the adapter's orientation properties as an extra, and the
            // requested orientation is read after create.
            Intent intent = new Intent(mActivity, InterstitialActivity.class)
                    .putExtra(InterstitialActivity.INTENT_EXTRA_ORIENTATION_KEY, ((MRAIDCreativeAdapter) adapter).getOrientationProperties());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    Robolectric.buildActivity(InterstitialActivity.class, intent).create().get().getRequestedOrientation());
        }

        // Hiding pauses the WebView, and destroy destroys it and removes it from the container.
        unityRun(() -> UniZadeUnityHelper.onAdHiddenCreativeAdapter(adapter));
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        unityRun(() -> UniZadeUnityHelper.destroyAdCreativeAdapter(adapter));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(child(container, false));
    }

    @Test
    public void theContainerTellsUnityWhatHappensToIt() throws Exception {
        UniZadeInterstitialAdContainerWrapper[] wrapper = new UniZadeInterstitialAdContainerWrapper[1];
        ActivityController<InterstitialActivity> controller = openContainer(wrapper);
        // The container's hash is taken once, since every container message below carries the same
        // payload.
        String hash = withHash(wrapper[0]);
        // Setup runs the activity through create and resume, which yields both the created and the
        // visible message.
        assertEquals(hash, awaitUnityMessage("OnAdContainerCreated"));
        assertSame(controller.get(), wrapper[0].getContainer());
        assertEquals(hash, awaitUnityMessage("OnAdContainerVisible"));
        // Pausing the activity reports the container as hidden.
        controller.pause();
        assertEquals(hash, awaitUnityMessage("OnAdContainerHidden"));
        controller.get().onBackPressed();
        assertEquals(hash, awaitUnityMessage("OnAdContainerUserRequestedClose"));
        // The close button is a second way to request close, so the count reaches 2.
        child(controller.get(), true).performClick();
        idleUntil(() -> count("OnAdContainerUserRequestedClose") == 2);

        // A close from Unity finishes the activity, and its destruction sends
        // OnAdContainerDestroyed.
        unityRun(() -> UniZadeUnityHelper.closeAdContainer(wrapper[0]));
        assertTrue(controller.get().isFinishing());
        controller.stop().destroy();
        assertEquals(hash, awaitUnityMessage("OnAdContainerDestroyed"));
    }

    @Test
    public void aContainerClosesAtOnceWithAnUnknownDelegateOrWhenUnityClosedItFirst() throws Exception {
        // An unknown delegate id makes the activity finish during setup, and a translucent dialog
        // given that id is dismissed right after construction.
        Intent unknown = new Intent(mActivity, InterstitialActivity.class).putExtra(InterstitialActivity.INTENT_EXTRA_DELEGATE_ID, -1);
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, unknown).setup().get().isFinishing());
        assertTrue(shadowOf(new InterstitialTranslucentDialog(mActivity, -1)).hasBeenDismissed());

        // When Unity closes a container before its activity exists, the activity built later from
        // the recorded intent finishes during setup.
        UniZadeInterstitialAdContainerWrapper wrapper = unity(() -> UniZadeUnityHelper.createInterstitialAdContainer(mActivity));
        unityRun(() -> UniZadeUnityHelper.closeAdContainer(wrapper));
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get().isFinishing());

        // A translucent dialog closed once tells its delegate that it was destroyed.
        UniZadeInterstitialAdContainerWrapper translucent = unity(() -> UniZadeUnityHelper.createInterstitialAdContainer(mActivity));
        unityRun(() -> UniZadeUnityHelper.closeAdContainer(translucent));
        // The delegate id is read from the started intent; 0 is returned if the extra is absent.
        int delegateId = shadowOf(mActivity).getNextStartedActivity().getIntExtra(InterstitialActivity.INTENT_EXTRA_DELEGATE_ID, 0);
        assertTrue(shadowOf(new InterstitialTranslucentDialog(mActivity, delegateId)).hasBeenDismissed());
        assertEquals(withHash(translucent), awaitUnityMessage("OnAdContainerDestroyed"));
        // Once destroyed, the delegate is no longer held by the provider.
        assertNull(InterstitialAdContainerDelegateProvider.getDelegate(delegateId));
    }

    /**
     * The timeout makes a dialog wait that never ends fail after 30 seconds instead of hanging.
     */
    @Test(timeout = 30000)
    public void confirmationAndProgressDialogs() throws Exception {
        UniZadeConfirmationDialog dialog = unity(() -> UniZadeUnityHelper.createConfirmationDialog(mActivity, "Watch an ad?", "Yes", "No"));
        unityRun(() -> UniZadeUnityHelper.showConfirmationDialog(dialog));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(withHash(dialog), awaitUnityMessage("OnConfirmationDialogConfirmed"));
        // The same dialog can be shown again after each confirm or dismiss.
        unityRun(() -> UniZadeUnityHelper.showConfirmationDialog(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(withHash(dialog), awaitUnityMessage("OnConfirmationDialogDismissed"));
        unityRun(() -> UniZadeUnityHelper.showConfirmationDialog(dialog));
        unityRun(() -> UniZadeUnityHelper.dismissConfirmationDialog(dialog));
        assertFalse(dialog.isShowing());

        // The progress dialog is looked up through ShadowDialog because showProgressDialog's
        // result is not used.
        unity(() -> UniZadeUnityHelper.showProgressDialog(mActivity, "Loading"));
        Dialog first = ShadowDialog.getLatestDialog();
        // A second progress dialog replaces the first, which must no longer be showing.
        unity(() -> UniZadeUnityHelper.showProgressDialog(mActivity, "Saving"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(progress.isShowing());
        // dismissProgressDialog takes no argument and closes the current progress dialog.
        unity(UniZadeUnityHelper::dismissProgressDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void deviceInfoAndPendingCreditsDrainedOnce() throws Exception {
        // Robolectric's secure settings provide the Android id that the device info must echo.
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        JSONObject info = new JSONObject(unity(() -> UniZadeUnityHelper.getDeviceInfo(mActivity)));
        assertEquals("Android", info.getString(UniZadeUnityHelper.DeviceInfoKeys.Os));
        assertEquals("android-7", info.getString(UniZadeUnityHelper.DeviceInfoKeys.AndroidId));
        // No advertising id key appears in this run's device info.
        assertFalse(info.has(UniZadeUnityHelper.DeviceInfoKeys.DeviceAdvertisingIdentifier));

        // A pending credit is written straight into the adengine_pendingcredits preferences (mode
        // 0 is private); commit is synchronous, so the read below sees it.
        mActivity.getSharedPreferences("adengine_pendingcredits", 0).edit().putString("imp-1", "{\"impressionId\":\"imp-1\",\"amount\":5}").commit();
        // The result maps each impression id to its credit, and the second call returns "{}"
        // because the first one drained the store.
        assertEquals(5, new JSONObject(UniZadeUnityHelper.getPendingCredits(mActivity)).getJSONObject("imp-1").getInt("amount"));
        assertEquals("{}", UniZadeUnityHelper.getPendingCredits(mActivity));
    }

    @Test
    public void reportsAndSelectionsAreForwardedToUnity() throws Exception {
        // The adapter's report service and remote service forward to Unity; they are not sent to a
        // server.
        MRAIDCreativeAdapter adapter = (MRAIDCreativeAdapter) unity(() -> UniZadeUnityHelper.createMraidCreativeAdapter(mActivity, mraidLineItem(), "Inline"));
        LineItem ad = adapter.getAd();
        adapter.mReportService.report(ad, "impression", null);
        // The null extra data is left out, so the message holds only the hash and the event type.
        assertEquals("{\"hashCode\":" + adapter.hashCode() + ",\"eventType\":\"impression\"}", awaitUnityMessage("OnReportServiceReport"));
        adapter.mReportService.reportConsent(ad, null);
        assertEquals(withHash(adapter), awaitUnityMessage("OnReportServiceReportConsent"));
        adapter.mReportService.reportQuartile(ad, 2);
        assertEquals(2, new JSONObject(awaitUnityMessage("OnReportServiceReportQuartile")).getInt("quartile"));
        adapter.mReportService.reportStop(ad, 12, 18);
        // The third argument of reportStop is sent as remainingInSeconds.
        assertEquals(18, new JSONObject(awaitUnityMessage("OnReportServiceReportStop")).getInt("remainingInSeconds"));

        // The selection is forwarded with the adapter's hash, the slot type as a string and the
        // targeting values flattened to strings.
        adapter.mConfiguration.getRemoteService().selectAds("interstitial", LineItem.AdSlotType.Interstitial,
                Collections.singletonMap("level", new AdTargetingValue("3")), null);
        JSONObject selection = new JSONObject(awaitUnityMessage("OnAdRemoteServiceSelectAds"));
        assertEquals(adapter.hashCode(), selection.getInt("hashCode"));
        assertEquals("interstitial", selection.getString("adSlotType"));
        assertEquals("3", selection.getJSONObject("targetingParams").getString("level"));
    }

    /** Unity's scripts call from their own thread. */
    private static <T> T unity(Callable<T> call) throws Exception {
        // Runs the call through MainLooper.callFromUnity and returns its result.
        return MainLooper.callFromUnity(call);
    }

    private static void unityRun(Runnable call) throws Exception {
        // Wraps the Runnable as a Callable that returns null, so both helpers take the same path.
        MainLooper.callFromUnity(() -> {
            call.run();
            return null;
        });
    }

    /**
     * Every line item uses slot interstitial, line item 7, impression imp-1 and a reward of 5
     * gems; the given content comes first and CLICK_URL last.
     */
    private String lineItem(String creativeType, String contents) {
        return "{\"slotName\":\"interstitial\",\"slotType\":\"interstitial\",\"creativeType\":\"" + creativeType
                + "\",\"lineItemId\":7,\"impressionId\":\"imp-1\",\"reward\":{\"currency\":\"gems\",\"amount\":5},\"adContents\":["
                + contents + ",{\"contentClass\":\"CLICK_URL\",\"payload\":\"" + CLICK_URL + "\"}]}";
    }

    private String mraidLineItem() {
        // The transparent subType is what the translucency check depends on.
        return lineItem("mraid", "{\"contentClass\":\"MARKUP\",\"subType\":\"transparent\",\"payload\":\"<html><body>ad</body></html>\"}");
    }

    private String imageLineItem(String file) {
        // The image URL points at mServer's creatives/ path, so a missing file yields a 404.
        return lineItem("image", "{\"contentClass\":\"IMAGE\",\"payload\":\"" + mServer.getUrl() + "creatives/" + file + "\"}");
    }

    private static String withHash(Object handle) {
        // Builds the exact JSON text of a message that carries only a hash.
        return "{\"hashCode\":" + handle.hashCode() + "}";
    }

    private static long count(String method) {
        // The method name must sit between a dot and an opening parenthesis, so a longer message
        // name that starts with it is not counted.
        return unityMessages().stream().filter(message -> message.contains("." + method + "(")).count();
    }

    /** Unity opens a container; Android creates its activity. */
    private ActivityController<InterstitialActivity> openContainer(UniZadeInterstitialAdContainerWrapper[] wrapper) throws Exception {
        // Creating the container starts an InterstitialActivity, whose intent Robolectric records.
        wrapper[0] = unity(() -> UniZadeUnityHelper.createInterstitialAdContainer(mActivity));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // setup runs create, start and resume, which produce the container's created and visible
        // messages.
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    /** The container's close button, or else its other view (the ad or the waiting view). */
    private static View child(AdContainer container, boolean closeButton) {
        // The container is the activity itself; the layout searched is the first child of its
        // content view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ((InterstitialActivity) container).findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Comparing instanceof ImageButton with the flag selects the close button when true
            // and the other child when false.
            if (layout.getChildAt(i) instanceof ImageButton == closeButton) {
                return layout.getChildAt(i);
            }
        }
        // Null when no child matches; tests use this to check that the ad view was removed.
        return null;
    }
}
