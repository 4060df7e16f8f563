/*
 * Tests the DAP icon view, which shows an offer icon and, for some slots, a precached rewarded
 * full-screen ad that a click opens. Web views are shadowed with PageLoadingWebView so that pages
 * load under Robolectric, and the ad's MRAID links (open, credit, close) are driven by calling the
 * page's WebViewClient directly. After a full-screen ad is dismissed or fails to load, the icon
 * rotates and a new icon is selected, which shows in the fake server's selections and in Unity
 * messages.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.idleUntil;
import static com.meldelix.testing.MainLooper.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.unity.UnityDAPDelegate;
import com.meldelix.testing.SdkTestCase;
import com.meldelix.testing.PageLoadingWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class DAPTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        // No assignments, so every test uses the default configuration.
        startFromUnity();
    }

    @Test
    public void theIconShowsWithItsPrecachedRewardedAdThatAClickOpensAndThenRotates() throws Exception {
        DAPView dap = dapView("dap_offer", "Dap");
        // precache loads the icon and its full-screen ad before showing; the view stays at alpha 0
        // until showDAPIcon.
        dap.precache();
        awaitUnityMessage("OnDapIconLoaded");
        assertEquals(42, new JSONObject(awaitUnityMessage("OnFullScreenAdLoaded")).getJSONObject("loadedAdDetails").getLong("lineItemId"));
        assertEquals(0f, dap.getAlpha(), 0f);
        dap.showDAPIcon("lobby");
        assertEquals(dap.hashCode() + ":lobby", awaitUnityMessage("OnDAPIconDisplayed"));
        assertEquals(1f, dap.getAlpha(), 0f);
        // The surfaced impression is for the icon's line item, 61, not for the full-screen ad's
        // line item, 42.
        idleUntil(() -> mServer.getEvents("impressionSurfaced").size() == 1);
        JSONObject surfaced = mServer.getEvents("impressionSurfaced").get(0);
        assertEquals("61:lobby", surfaced.getLong("lineItemId") + ":" + surfaced.getString("surfaceName"));

        dap.getChildAt(0).performClick();
        awaitUnityMessage("OnDAPIconClicked");
        awaitUnityMessage("OnFullScreenAdDisplayed");
        // The full-screen ad sits in a dialog: the content view, then the container layout, then
        // the web view as its first child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        WebViewClient page = shadowOf(web).getWebViewClient();
        // open reports a click, credit grants the reward and close dismisses the ad; after the
        // credit, the dismiss message ends in 1.
        page.shouldOverrideUrlLoading(web, "mraid://open?url=https%3A%2F%2Fexample.com%2Fgems");
        awaitUnityMessage("OnFullScreenAdClicked");
        page.shouldOverrideUrlLoading(web, "mraid://credit");
        page.shouldOverrideUrlLoading(web, "mraid://close");
        assertEquals(dap.hashCode() + ":lobby:1", awaitUnityMessage("OnFullScreenAdDismissed"));

        // The next icon is selected, precaches its full-screen ad and is displayed.
        idleUntil(() -> unityMessages().stream().filter(m -> m.contains(".OnDAPIconDisplayed(")).count() == 2);
        assertEquals(4, mServer.getSelections().size());

        // A second icon loaded after it keeps its own offer text, and the first keeps its own.
        DAPView shop = dapView("dap_shop", "Shop");
        shop.showDAPIcon("shop");
        awaitUnityMessage("Shop.OnDAPIconDisplayed");
        // Each controller keeps its own texts; the shop offer has no subtitle.
        assertEquals("Shop sale / null", shop.getDAPController().getTitle() + " / " + shop.getDAPController().getSubTitle());
        assertEquals("5 free gems / Watch a short video", dap.getDAPController().getTitle() + " / " + dap.getDAPController().getSubTitle());
        shop.destroy();
        dap.destroy();
    }

    @Test
    public void aFullScreenLoadFailureRestartsRotationAndAPlainIconNeedsNoFullScreenAd() throws Exception {
        DAPView broken = dapView("dap_broken_offer", "Broken");
        broken.showDAPIcon("lobby");
        // The broken slot's full-screen ad fails to load; after 60 s the rotation selects that
        // slot again, making two selections for it.
        awaitUnityMessage("OnFullScreenAdFailedToLoad");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idleUntil(() -> mServer.getSelections().stream().filter(s -> "dap_broken_offer".equals(s.optString("adSlotName"))).count() == 2);
        broken.destroy();

        DAPView plain = dapView("dap_shop", "Shop");
        plain.showDAPIcon("shop");
        assertEquals(plain.hashCode() + ":shop", awaitUnityMessage("OnDAPIconDisplayed"));
        // A plain icon has no full-screen ad, so a click opens its URL in the browser.
        assertEquals("Shop sale", plain.getDAPController().getTitle());
        plain.getChildAt(0).performClick();
        assertEquals("https://example.com/shop", shadowOf(mActivity).getNextStartedActivity().getDataString());
        plain.destroy();
    }

    /**
     * Creates the view and sends its results to Unity under the given object name.
     */
    private DAPView dapView(String adSlotName, String unityObjectName) {
        DAPView dap = MeldelixAdsManager.createDAPView(mActivity, adSlotName);
        dap.setDelegate(new UnityDAPDelegate(dap, unityObjectName));
        return dap;
    }
}
