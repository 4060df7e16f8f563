/*
 * Loads custom content and handles its clicks the way Unity's scripts do. Each call runs on a
 * separate thread through callFromUnity, and results are read back from the messages the SDK sends
 * to Unity. start passes the SDK configuration as the json variable of a zade_config assignment,
 * so limits such as maxCustomContentLineItems come from there. The ad server from SdkTestCase
 * records the selection and click events that the test checks.
 */
package com.meldelix.sdk.mobileads.customcontent;

import static com.meldelix.testing.MainLooper.awaitUnityMessage;
import static com.meldelix.testing.MainLooper.callFromUnity;
import static com.meldelix.testing.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.unity.UniZadeUnityHelper;
import com.meldelix.sdk.mobileads.unity.UnityCustomContentDelegate;

import com.meldelix.testing.SdkTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CustomContentTest extends SdkTestCase {
    /**
     * The delegate's hashCode is the first field of every message, which is how messages are
     * matched to this delegate.
     */
    private final UnityCustomContentDelegate mDelegate = new UnityCustomContentDelegate("ShopObject");

    @Test
    public void unityLoadsASlotsCustomContentAndClicksItsItems() throws Exception {
        start("{}");
        callFromUnity(() -> load("shop_offers"));

        // The limit of three parts keeps the items' JSON whole in the third part even if it
        // contains '|'.
        String[] loaded = awaitUnityMessage("OnCustomContentLoaded").split("\\|", 3);
        assertEquals(String.valueOf(mDelegate.hashCode()), loaded[0]);
        JSONArray items = new JSONArray(loaded[2]);
        // The slot's image line item is no custom content.
        assertEquals(2, items.length());
        assertEquals("100 gems", items.getJSONObject(0).getString("offerText"));
        // The internalId of each item is what a click passes back.
        long offer = items.getJSONObject(0).getLong("internalId");
        long news = items.getJSONObject(1).getLong("internalId");
        callFromUnity(() -> click(offer));
        callFromUnity(() -> click(news));

        String url = "https://example.com/shop/gems_100";
        // Click messages repeat the load message's first two fields.
        String prefix = loaded[0] + "|" + loaded[1] + "|";
        assertEquals(prefix + offer + "|" + url, awaitUnityMessage("OnHandledClick"));
        // The handled click starts an activity that opens the offer's URL.
        assertEquals(url, shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertEquals(prefix + news + "|null|Nothing can open the URL null", awaitUnityMessage("OnFailedHandleClick"));
        // Click events reach the server asynchronously and in no fixed order, so the test waits
        // for both and compares their line item ids as a set.
        idleUntil(() -> mServer.getEvents("click").size() == 2);
        Set<Long> clicked = new HashSet<>();
        for (JSONObject click : mServer.getEvents("click")) {
            clicked.add(click.getLong("lineItemId"));
        }
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L)), clicked);
        assertEquals("customContent", mServer.getSelections().get(0).getString("adSlotType"));
    }

    @Test
    public void theConfiguredMaximumLoadsAndFailuresReachUnity() throws Exception {
        // A maximum of one line item cuts the loaded array down to a single item.
        start("{maxCustomContentLineItems:1}");
        callFromUnity(() -> load("shop_offers"));
        callFromUnity(() -> load("no_such_slot"));
        callFromUnity(() -> click(-1));

        assertEquals(1, new JSONArray(awaitUnityMessage("OnCustomContentLoaded").split("\\|", 3)[2]).length());
        assertEquals("No custom content for slot no_such_slot", awaitUnityMessage("OnCustomContentFailedToLoad").split("\\|")[2]);
        // An unknown id gives null in the second field and in the URL field, followed by the
        // reason.
        assertEquals(mDelegate.hashCode() + "|null|-1|null|No custom content with id -1", awaitUnityMessage("OnFailedHandleClick"));
    }

    /**
     * Returns Void so the call fits callFromUnity's Callable.
     */
    private Void load(String slot) {
        MeldelixAdsManager.loadCustomContent(slot, mDelegate);
        return null;
    }

    private Void click(long internalId) {
        UniZadeUnityHelper.handleCustomContentClick(mActivity, internalId, mDelegate);
        return null;
    }

    private void start(String config) throws Exception {
        startFromUnity(assignment("zade_config", "json", config));
    }
}
