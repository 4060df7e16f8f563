/*
 * Runs one JUnit test under Robolectric that launches the game activity and then makes the Java
 * calls a game's scripts would make to the ads library and its plug-ins. After each section it
 * prints the messages logged under Unity's tag. Calls go through unity(), which hands them to
 * MainLooper.callFromUnity. View work is posted with runOnUiThread and awaited with MainLooper's
 * await and idle methods. Taps, web-page commands and the passing of time are simulated through
 * views, the web view client and the main looper's clock. The server started in play() serves
 * creatives and records events until it is stopped at the end.
 */
package com.beldevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldevo.activity.UnityPlayerActivity;
import com.beldevo.compliance.appset.AppSetIDPlugin;
import com.beldevo.webstore.plugin.StoreCurrencyCodePlugin;
import com.meldelix.adserver.StandInAdServer;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.DAPView;
import com.meldelix.sdk.mobileads.InterstitialActivity;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.unity.UniZadeConfirmationDialog;
import com.meldelix.sdk.mobileads.unity.UniZadeInterstitialAdContainerWrapper;
import com.meldelix.sdk.mobileads.unity.UniZadeUnityHelper;
import com.meldelix.sdk.mobileads.unity.UnityAdsDelegate;
import com.meldelix.sdk.mobileads.unity.UnityBannerAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityCustomContentDelegate;
import com.meldelix.sdk.mobileads.unity.UnityDAPDelegate;
import com.meldelix.sdk.mobileads.unity.UnityInterstitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityPrestitialAdDelegate;
import com.meldelix.sdk.mobileads.unity.UnityRewardedAdDelegate;
import com.meldelix.testing.MainLooper;
import com.meldelix.testing.PageLoadingWebView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: Android (Robolectric here) launches the game's activity, and this class plays the
 * part of the game's Unity C# scripts, which are not in this project: it makes the Java calls
 * those scripts make and prints every message that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class UnityScripts {
    /**
     * Index, in the Unity-tag log, of the first entry not yet printed. It only grows, so each
     * printWhatReachedUnity call prints just the new entries.
     */
    private int mPrinted;

    /**
     * Lets the class run as a plain program. It runs the test through JUnit, prints the stack
     * trace of each failure, and exits with 0 only when every test passed, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityScripts.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // setupActivity creates, starts and resumes the game activity before any call is made. The
        // print checks that UnityPlayer.currentActivity refers to that same instance.
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        System.out.println("Game activity started: " + (UnityPlayer.currentActivity == activity));
        printWhatReachedUnity();
        // One server serves the whole run. Its URL feeds the image creative and the start options,
        // later sections print its recorded events, and it is stopped only at the end of play().
        StandInAdServer server = StandInAdServer.start();
        // The helper is initialized with the activity before any of the other helper calls below.
        unity(() -> UniZadeUnityHelper.initialize(activity));

        System.out.println("An image ad in an interstitial container; the player taps it:");
        // The image content's payload is a URL on the server; it is paired with a click URL
        // content in the same line item.
        String image = lineItem("image", "{\"contentClass\":\"IMAGE\",\"payload\":\"" + server.getUrl() + "creatives/interstitial.png\"},"
                + "{\"contentClass\":\"CLICK_URL\",\"payload\":\"https://example.com/offer\"}");
        CreativeAdapter imageAd = unity(() -> UniZadeUnityHelper.createImageCreativeAdapter(activity, image, "Interstitial"));
        unity(() -> UniZadeUnityHelper.loadAdCreativeAdapter(activity, imageAd));
        // Waits for the load to reach Unity before the container is made, so the ad is already
        // loaded when it is shown.
        MainLooper.awaitUnityMessage("UniZadeAdsObject.OnCreativeAdapterAdLoaded");
        UniZadeInterstitialAdContainerWrapper container = unity(() -> UniZadeUnityHelper.createInterstitialAdContainer(activity));
        // The container starts the interstitial activity through an intent. That activity is built
        // here from the intent so that it exists before showAdCreativeAdapter puts the ad view
        // into it.
        ActivityController<InterstitialActivity> screen = openedActivity(activity);
        unity(() -> UniZadeUnityHelper.showAdCreativeAdapter(imageAd, container));
        adView(screen).performClick();
        unity(() -> UniZadeUnityHelper.destroyAdCreativeAdapter(imageAd));
        unity(() -> UniZadeUnityHelper.closeAdContainer(container));
        // After the ad and its container are gone, the activity is taken through pause, stop and
        // destroy, so the next section starts from a fresh activity.
        screen.pause().stop().destroy();
        printWhatReachedUnity();

        System.out.println("An MRAID ad (Robolectric runs no page: this plays the web view's part too):");
        // In the Java source \\/ becomes \/ in the JSON, and JSON reads \/ as /, so the payload is
        // plain <html><body>Play now</body></html>.
        String markup = lineItem("mraid", "{\"contentClass\":\"MARKUP\",\"payload\":\"<html><body>Play now<\\/body><\\/html>\"}");
        CreativeAdapter mraidAd = unity(() -> UniZadeUnityHelper.createMraidCreativeAdapter(activity, markup, "Interstitial"));
        unity(() -> UniZadeUnityHelper.loadAdCreativeAdapter(activity, mraidAd));
        UniZadeInterstitialAdContainerWrapper mraidContainer = unity(() -> UniZadeUnityHelper.createInterstitialAdContainer(activity));
        ActivityController<InterstitialActivity> mraidScreen = openedActivity(activity);
        unity(() -> UniZadeUnityHelper.showAdCreativeAdapter(mraidAd, mraidContainer));
        // The MRAID ad's view is a WebView, reached the same way as the image ad's view. Its
        // client receives the commands a page would send.
        WebView web = (WebView) adView(mraidScreen);
        WebViewClient page = shadowOf(web).getWebViewClient();
        for (String command : new String[] {"pauseCloseDelay", "resumeCloseDelay", "setCloseAllowed", "credit?surfaceName=shop", "close"}) {
            page.shouldOverrideUrlLoading(web, "mraid://" + command);
        }
        // Unity's side then sets close-allowed to true on the adapter and reports the change.
        unity(() -> UniZadeUnityHelper.isCloseAllowedUpdateCreativeAdapter(mraidAd, true));
        unity(() -> UniZadeUnityHelper.onCloseAllowedChangedCreativeAdapter(mraidAd));
        unity(() -> UniZadeUnityHelper.destroyAdCreativeAdapter(mraidAd));
        unity(() -> UniZadeUnityHelper.closeAdContainer(mraidContainer));
        mraidScreen.pause().stop().destroy();
        printWhatReachedUnity();

        System.out.println("Dialogs, device info and pending credits:");
        // The dialog is only built here. AlertDialog.getButton returns null until the dialog has
        // been shown, so the show call must come before the positive button is clicked.
        UniZadeConfirmationDialog dialog = unity(() -> UniZadeUnityHelper.createConfirmationDialog(activity, "Watch an ad for 5 gems?", "Yes", "No"));
        unity(() -> UniZadeUnityHelper.showConfirmationDialog(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismiss call takes no argument and names no dialog.
        unity(() -> UniZadeUnityHelper.showProgressDialog(activity, "Loading"));
        unity(UniZadeUnityHelper::dismissProgressDialog);
        System.out.println("Device info: " + unity(() -> UniZadeUnityHelper.getDeviceInfo(activity)));
        System.out.println("Pending credits: " + unity(() -> UniZadeUnityHelper.getPendingCredits(activity)));
        printWhatReachedUnity();

        System.out.println("Plug-ins: the AppSet id and the store's currency:");
        // preLoad does not finish at once. The main looper is idled until isLoading is false, and
        // only then are the loaded flag, id and scope read.
        unity(AppSetIDPlugin::preLoad);
        MainLooper.idleUntil(() -> !AppSetIDPlugin.isLoading());
        System.out.println("AppSet id loaded: " + AppSetIDPlugin.isLoaded() + ", id " + AppSetIDPlugin.getId() + ", scope " + AppSetIDPlugin.getScope());
        // The first call gets the currency of the default locale; the second looks up a locale by
        // the currency code JPY.
        System.out.println("Currency code: " + unity(StoreCurrencyCodePlugin::getCurrencyCodeStringFromLocale)
                + ", locale of JPY: " + unity(() -> StoreCurrencyCodePlugin.findLocaleByCurrencyCode("JPY")));

        // The SDK start comes first, since the later sections load ads through the manager it
        // starts. The second start, with another mediator, runs last, and the server is stopped
        // after all sections.
        startTheSdk(activity, server);
        customContent(activity);
        showABanner(activity);
        fullScreenAds(activity);
        showADapIcon(activity);
        appLovinAds(activity);
        startWithHelium(activity, server);
        server.stop();
    }

    /** The native SDK's start as the game's scripts make it, with AppLovin as the mediator. */
    private void startTheSdk(Activity activity, StandInAdServer server) throws Exception {
        System.out.println("The native SDK starts with AppLovin as its mediator; the player consents:");
        // options() adds the mediator assignment, and one more assignment, zade_network_init with
        // a json entry, is added before start.
        ClientConfigOptions options = options(server, "APPLOVIN", "{\"APPLOVIN\":{\"sdk_key\":\"the-game-sdk-key\"}}");
        options.addEOSAssignment(new EOSAssignment("zade_network_init", "variant-1", Collections.singletonMap("json", "{\"meta\":false}")));
        unity(() -> MeldelixAdsManager.start(activity, new UnityAdsDelegate("AdsManager"), options));
        // Consent is set right after start and before the session and mediator messages are
        // awaited.
        unity(() -> MeldelixAdsManager.setGDPRConsent(true));
        // Waits for the session start and then for the mediator's initialization to reach the
        // AdsManager object.
        MainLooper.awaitUnityMessage("AdsManager.OnSessionStartSuccess");
        MainLooper.awaitUnityMessage("AdsManager.OnMediatorSdkInitializationFinished");
        printWhatReachedUnity();
        // Prints the networks the manager disabled and every event the server has recorded so far.
        System.out.println("Networks disabled: " + MeldelixAdsManager.getInstance().getNetworkDisableList()
                + "; events the ad server recorded: " + server.getEvents());
    }

    /** The shop's custom content, as the game's scripts load it; the player taps each item. */
    private void customContent(Activity activity) throws Exception {
        System.out.println("The shop loads its custom content; the player taps both items and one that is gone:");
        // Delegates report to Unity under the object name they are given, which is why the message
        // below is ShopObject.OnCustomContentLoaded.
        UnityCustomContentDelegate shop = new UnityCustomContentDelegate("ShopObject");
        unity(() -> MeldelixAdsManager.loadCustomContent("shop_offers", shop));
        // The loaded message is split at | into at most three parts, and the third part is parsed
        // as the item array. The limit of 3 keeps any | inside the JSON intact. For
        // a|b|[{"internalId":4}] the array holds one item, with id 4.
        JSONArray items = new JSONArray(MainLooper.awaitUnityMessage("ShopObject.OnCustomContentLoaded").split("\\|", 3)[2]);
        for (int i = 0; i < items.length(); i++) {
            // id is a new variable on each pass, so each lambda captures that item's id. A lambda
            // could not capture the changing loop counter i.
            long id = items.getJSONObject(i).getLong("internalId");
            unity(() -> UniZadeUnityHelper.handleCustomContentClick(activity, id, shop));
        }
        // An id of -1 matches none of the loaded items, which plays the part of an item that is
        // gone.
        unity(() -> UniZadeUnityHelper.handleCustomContentClick(activity, -1, shop));
        printWhatReachedUnity();
    }

    /** A banner as the game's scripts make it, on the UI thread: the first line item's image is missing, the second shows. */
    private void showABanner(Activity activity) throws Exception {
        System.out.println("A banner for main_banner; the player taps it; it rotates after 30 s; it is destroyed:");
        // A one-element array lets the block posted to the UI thread hand back the banner, because
        // a lambda may capture only effectively final locals. banner[0] is read only after the
        // await below, once the block has run.
        BannerView[] banner = new BannerView[1];
        unity(() -> activity.runOnUiThread(() -> {
            banner[0] = MeldelixAdsManager.createBannerView(activity, "main_banner");
            banner[0].setDelegate(new UnityBannerAdDelegate(banner[0], "Banner"));
            banner[0].addTargetingParameter("level", new AdTargetingValue("3"));
            banner[0].disableWebViewInteraction();
            // The banner is added to the activity as a 320 by 50 pixel view before onViewShown is
            // called.
            activity.addContentView(banner[0], new ViewGroup.LayoutParams(320, 50));
            banner[0].onViewShown();
        }));
        MainLooper.awaitUnityMessage("Banner.OnBannerAdDisplayed");
        // An ACTION_UP at (5, 5), with down and event time 0 and no meta state, is dispatched
        // straight to the banner.
        banner[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        printWhatReachedUnity();
        // Moves the main looper's clock on by 30 seconds, the rotation time named in the message
        // above. It then waits until a second OnBannerAdDisplayed has reached Unity; the ( in the
        // prefix limits the count to that exact message name.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        MainLooper.idleUntil(() -> MainLooper.unityMessages().stream().filter(m -> m.startsWith("Banner.OnBannerAdDisplayed(")).count() == 2);
        // The banner is destroyed on the UI thread, like its creation.
        unity(() -> activity.runOnUiThread(banner[0]::destroy));
        printWhatReachedUnity();
    }

    /** Full-screen ads as the game's scripts show them, on the UI thread; the player closes each after its close delay. */
    private void fullScreenAds(Activity activity) throws Exception {
        System.out.println("An interstitial at the level's end, a rewarded ad in the shop (translucent: a dialog) whose gems"
                + " the player claims, a prestitial at the game's start asked for twice within its load interval:");
        // The three ads are fetched through the Unity call path, while their delegates and loads
        // are set in one block on the UI thread.
        InterstitialAd interstitial = unity(() -> MeldelixAdsManager.getInterstitialAd(activity, "level_end_interstitial"));
        RewardedAd rewarded = unity(() -> MeldelixAdsManager.getRewardedAd(activity, "level_end_rewarded"));
        PrestitialAd prestitial = unity(() -> MeldelixAdsManager.getPrestitialAd(activity, "game_start_prestitial"));
        unity(() -> activity.runOnUiThread(() -> {
            interstitial.setDelegate(new UnityInterstitialAdDelegate(interstitial, "Interstitial"));
            rewarded.setDelegate(new UnityRewardedAdDelegate(rewarded, "Rewarded"));
            prestitial.setDelegate(new UnityPrestitialAdDelegate(prestitial, "Prestitial"));
            interstitial.load();
            rewarded.load();
            prestitial.load();
            // The second load of the prestitial falls within its load interval, which is what this
            // section shows.
            prestitial.load();
        }));
        // No ad is shown until all three are available.
        MainLooper.idleUntil(() -> interstitial.isAvailable() && rewarded.isAvailable() && prestitial.isAvailable());

        unity(() -> activity.runOnUiThread(() -> interstitial.show("level_end")));
        ActivityController<InterstitialActivity> screen = openedActivity(activity);
        // Advances the main looper's clock 5 seconds for the close delay to pass. The back press
        // then stands for the player closing the ad, and the activity's lifecycle is ended by
        // hand.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        unity(() -> activity.runOnUiThread(() -> rewarded.show("shop")));
        // The rewarded ad is translucent and shows in a dialog, not an activity. Its WebView is
        // therefore found in the latest dialog, as the first child of the first child of its
        // content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Credit is sent before close, in the order a page would send them; the pending credits
        // are then read through the helper.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://credit");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
        System.out.println("Pending credits: " + unity(() -> UniZadeUnityHelper.getPendingCredits(activity)));

        unity(() -> activity.runOnUiThread(() -> prestitial.show("game_start")));
        ActivityController<InterstitialActivity> start = openedActivity(activity);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        start.get().onBackPressed();
        start.pause().stop().destroy();
        // All three ads are destroyed on the UI thread after the prestitial's activity has been
        // destroyed.
        unity(() -> activity.runOnUiThread(() -> {
            interstitial.destroy();
            rewarded.destroy();
            prestitial.destroy();
        }));
        printWhatReachedUnity();
    }

    /** The same start with Chartboost Mediation (Helium) as the mediator. */
    private void startWithHelium(Activity activity, StandInAdServer server) throws Exception {
        System.out.println("The native SDK starts again, with Helium as its mediator:");
        ClientConfigOptions options = options(server, "HELIUM",
                "{\"HELIUM\":{\"app_id\":\"the-game-helium\",\"app_signature\":\"the-game-helium-signature\"}}");
        // A new delegate for the same AdsManager object is passed to this second start.
        unity(() -> MeldelixAdsManager.start(activity, new UnityAdsDelegate("AdsManager"), options));
        // No success message is awaited here. Instead, the main looper is idled until the server
        // has recorded a networksInitialized event.
        MainLooper.idleUntil(() -> !server.getEvents("networksInitialized").isEmpty());
        printWhatReachedUnity();
        System.out.println("Networks reported: " + server.getEvents("networksInitialized"));

        System.out.println("A Helium banner, tapped; a Helium interstitial and a Helium rewarded ad, shown:");
        BannerView[] banner = new BannerView[1];
        InterstitialAd interstitial = unity(() -> MeldelixAdsManager.getInterstitialAd(activity, "helium_interstitial"));
        RewardedAd rewarded = unity(() -> MeldelixAdsManager.getRewardedAd(activity, "helium_rewarded"));
        // Banner creation, delegates and loads share one UI-thread block. The banner is used only
        // after its displayed message arrives.
        unity(() -> activity.runOnUiThread(() -> {
            banner[0] = MeldelixAdsManager.createBannerView(activity, "helium_banner");
            banner[0].setDelegate(new UnityBannerAdDelegate(banner[0], "HeliumBanner"));
            activity.addContentView(banner[0], new ViewGroup.LayoutParams(320, 50));
            banner[0].onViewShown();
            interstitial.setDelegate(new UnityInterstitialAdDelegate(interstitial, "HeliumInterstitial"));
            rewarded.setDelegate(new UnityRewardedAdDelegate(rewarded, "HeliumRewarded"));
            interstitial.load();
            rewarded.load();
        }));
        MainLooper.awaitUnityMessage("HeliumBanner.OnBannerAdDisplayed");
        MainLooper.idleUntil(() -> interstitial.isAvailable() && rewarded.isAvailable());
        unity(() -> activity.runOnUiThread(() -> {
            // The tap on the banner's first child and both shows run in one UI-thread block. The
            // run then waits until the rewarded ad has been dismissed.
            banner[0].getChildAt(0).performClick();
            interstitial.show("level_end");
            rewarded.show("shop");
        }));
        MainLooper.awaitUnityMessage("HeliumRewarded.OnRewardedAdDismissed");
        unity(() -> activity.runOnUiThread(() -> {
            banner[0].destroy();
            interstitial.destroy();
            rewarded.destroy();
        }));
        printWhatReachedUnity();
        System.out.println("Helium auction results: " + server.getEvents("heliumAuctionResult"));
    }

    /** A DAP icon as the game's scripts make it, on the UI thread: precached (hidden, with its rewarded ad), then shown in the lobby. */
    private void showADapIcon(Activity activity) throws Exception {
        System.out.println("A DAP icon for dap_offer shown in the lobby; the player taps it, claims the gems of its rewarded ad"
                + " and closes it; the next icon follows:");
        DAPView[] dap = new DAPView[1];
        unity(() -> activity.runOnUiThread(() -> {
            dap[0] = MeldelixAdsManager.createDAPView(activity, "dap_offer");
            dap[0].setDelegate(new UnityDAPDelegate(dap[0], "DapIcon"));
            // precache loads the icon's full-screen ad while the view is not yet attached. The
            // view is added and shown only after OnFullScreenAdLoaded arrives.
            dap[0].precache();
        }));
        MainLooper.awaitUnityMessage("DapIcon.OnFullScreenAdLoaded");
        unity(() -> activity.runOnUiThread(() -> {
            // The icon is attached at 96 by 96 pixels and shown for the lobby surface.
            activity.addContentView(dap[0], new ViewGroup.LayoutParams(96, 96));
            dap[0].showDAPIcon("lobby");
        }));
        // Tapping the icon's first child opens the rewarded ad in a dialog. Its WebView then gets
        // credit and close, as in fullScreenAds.
        dap[0].getChildAt(0).performClick();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://credit");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
        // A second OnDAPIconDisplayed means the next icon has followed the closed one.
        MainLooper.idleUntil(() -> MainLooper.unityMessages().stream().filter(m -> m.startsWith("DapIcon.OnDAPIconDisplayed(")).count() == 2);
        unity(() -> activity.runOnUiThread(dap[0]::destroy));
        printWhatReachedUnity();
    }

    /** AppLovin MAX line items as the game's scripts show them, on the UI thread, and the mediation debugger from a settings button. */
    private void appLovinAds(Activity activity) throws Exception {
        System.out.println("AppLovin line items: a banner the player taps, an interstitial, a rewarded ad whose coins the player earns;"
                + " then the mediation debugger:");
        BannerView[] banner = new BannerView[1];
        InterstitialAd interstitial = unity(() -> MeldelixAdsManager.getInterstitialAd(activity, "applovin_interstitial"));
        RewardedAd rewarded = unity(() -> MeldelixAdsManager.getRewardedAd(activity, "applovin_rewarded"));
        // The mediation debugger is fetched as an interstitial ad of its own slot and is loaded
        // and shown like one.
        InterstitialAd debugger = unity(() -> MeldelixAdsManager.getInterstitialAd(activity, "mediation_debugger"));
        unity(() -> activity.runOnUiThread(() -> {
            banner[0] = MeldelixAdsManager.createBannerView(activity, "applovin_banner");
            banner[0].setDelegate(new UnityBannerAdDelegate(banner[0], "AppLovinBanner"));
            activity.addContentView(banner[0], new ViewGroup.LayoutParams(320, 50));
            banner[0].onViewShown();
            interstitial.setDelegate(new UnityInterstitialAdDelegate(interstitial, "AppLovinInterstitial"));
            rewarded.setDelegate(new UnityRewardedAdDelegate(rewarded, "AppLovinRewarded"));
            debugger.setDelegate(new UnityInterstitialAdDelegate(debugger, "Debugger"));
            interstitial.load();
            rewarded.load();
            debugger.load();
        }));
        // Waits for all three ads and for at least one displayed message from the banner before
        // the banner is tapped.
        MainLooper.idleUntil(() -> interstitial.isAvailable() && rewarded.isAvailable() && debugger.isAvailable()
                && MainLooper.unityMessages().stream().anyMatch(m -> m.startsWith("AppLovinBanner.OnBannerAdDisplayed")));
        banner[0].getChildAt(0).performClick();
        unity(() -> activity.runOnUiThread(() -> interstitial.show("level_end")));
        unity(() -> activity.runOnUiThread(() -> rewarded.show("shop")));
        printWhatReachedUnity();
        unity(() -> activity.runOnUiThread(() -> debugger.show("settings")));
        // After the debugger is shown, the main looper is idled until the latest dialog exists and
        // is showing. Its title is read through the shadow, which needs the AlertDialog cast.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Mediation debugger open: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        unity(() -> activity.runOnUiThread(() -> {
            banner[0].destroy();
            interstitial.destroy();
            rewarded.destroy();
            debugger.destroy();
        }));
        printWhatReachedUnity();
    }

    /** The game's start options, with zade_mediator naming the mediator and its context. */
    private static ClientConfigOptions options(StandInAdServer server, String mediatorName, String context) {
        // Builds the options each start uses: the server's URL as API URL, fixed app, token and
        // player ids, and a zade_mediator assignment of variant-1. For a mediatorName M, that
        // assignment's map is {mediator=M, context=<the JSON given>}.
        ClientConfigOptions options = new ClientConfigOptions();
        options.setApiUrl(server.getUrl());
        options.setAppId("the-game");
        options.setAuthToken("the-game-token");
        options.setPlayerId("player-1");
        options.setAlternatePlayerId("alternate-1");
        Map<String, String> mediator = new HashMap<>();
        mediator.put("mediator", mediatorName);
        mediator.put("context", context);
        options.addEOSAssignment(new EOSAssignment("zade_mediator", "variant-1", mediator));
        return options;
    }

    /**
     * Builds one line item's JSON for the slot named interstitial, with line item 7, impression
     * imp-1 and a reward of 5 gems. contents is placed unescaped inside adContents, so it must
     * already be one or more comma-separated JSON objects: lineItem("image", "{a},{b}") ends in
     * "adContents":[{a},{b}]}.
     */
    private static String lineItem(String creativeType, String contents) {
        return "{\"slotName\":\"interstitial\",\"slotType\":\"interstitial\",\"creativeType\":\"" + creativeType
                + "\",\"lineItemId\":7,\"impressionId\":\"imp-1\",\"reward\":{\"currency\":\"gems\",\"amount\":5},\"adContents\":[" + contents + "]}";
    }

    /** Unity's scripts call from their own thread while Android's main thread runs. */
    private static <T> T unity(Callable<T> call) throws Exception {
        return MainLooper.callFromUnity(call);
    }

    /**
     * Wraps the void call in a Callable that returns null, so it takes the same path through
     * MainLooper.callFromUnity.
     */
    private static void unity(Runnable call) throws Exception {
        MainLooper.callFromUnity(() -> {
            call.run();
            return null;
        });
    }

    /** Android creates the activity that the container wrapper started. */
    private static ActivityController<InterstitialActivity> openedActivity(Activity game) {
        // getNextStartedActivity takes the next intent the game activity started. setup() then
        // runs the new InterstitialActivity through create, start and resume.
        return Robolectric.buildActivity(InterstitialActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The ad's view: the container's first child, as the close button is brought to the front. */
    private static android.view.View adView(ActivityController<InterstitialActivity> screen) {
        return ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Runs what is queued on the main thread, then prints the messages Unity got since last time. */
    private void printWhatReachedUnity() throws InterruptedException {
        // Sleeps 200 ms and then idles the main looper, so work posted in the meantime is also run
        // and printed. Unity's messages are read back as log entries under UnityPlayer.LOG_TAG.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG);
        for (; mPrinted < items.size(); mPrinted++) {
            System.out.println("Unity <- " + items.get(mPrinted).msg);
        }
        // This line is logged under its own tag, so it never enters the Unity-tag list being
        // counted.
        Log.d("UnityScripts", "printed " + mPrinted);
    }
}
