/*
 * Checks the reward-video listener d in two ways: what its constructor writes to a campaign's
 * spareOfferFlag and cbt fields, given the settings and how long ago the campaign loaded, and the
 * order in which its callbacks reach b and the listener h. Both tests set shared singletons first,
 * and the settings test changes them between cases. Call order is read back from ShadowLog under
 * b.LOG_TAG, where the proxy listener writes the h. entries.
 */
package com.mbridge.msdk.video.bt.module.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.d.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The patched Mintegral reward-video listener d.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoListenerTest {
    @Test
    public void theSpareOfferAndCbtFlagsFollowTheCacheAndTimeSettings() {
        // The app ID picks the per-app settings entry added on the next line; clearing that entry
        // later makes the defaults apply.
        com.mbridge.msdk.foundation.controller.c.m().appId = "game";
        com.mbridge.msdk.c.h.a().settings.put("game", new com.mbridge.msdk.c.g(60));
        com.mbridge.msdk.videocommon.d.b.a().settings = new com.mbridge.msdk.videocommon.d.a(1000);
        // Arguments: label, seconds since load, the unit's cbt setting, then the expected
        // spareOfferFlag and cbt. Across the cases, spareOfferFlag is 1 only past the cache time
        // and within the spare time, and cbt is 1 only when the unit also sets it.
        assertFlags("past its cache time, within the spare time", 30, 1, 1, 1);
        assertFlags("the unit marks no cbt", 30, 0, 1, 0);
        assertFlags("still cached", 0, 1, 0, 0);
        assertFlags("past the spare time", 120, 1, 0, 0);
        // With the per-app entry cleared, the default spare time applies, and the next case shows
        // that 120 s falls within it.
        com.mbridge.msdk.c.h.a().settings.clear();
        assertFlags("the default spare time", 120, 1, 1, 1);
    }

    @Test
    public void eachCallbackReachesTheSuperclassThenTheListenerTheGuardedOnesOnce() {
        // A dynamic proxy that logs each call as h.<method><arguments> under the same tag, so its
        // calls and the superclass's land in one ordered log.
        h listener = (h) Proxy.newProxyInstance(h.class.getClassLoader(), new Class<?>[] {h.class}, (proxy, method, arguments) -> {
            Log.d(b.LOG_TAG, "h." + method.getName() + Arrays.toString(arguments));
            return null;
        });
        d forwarder = new d(null, true, new com.mbridge.msdk.videocommon.d.c(0), null, listener, "unit", "placement");
        c report = null;
        // Two identical rounds: the second shows which callbacks stop reaching the listener after
        // their first call.
        for (int round = 0; round < 2; round++) {
            forwarder.a(report);
            forwarder.a(false, 10);
            forwarder.a(report, "tip");
            forwarder.a(report, true, null);
            forwarder.a(true, 30);
            forwarder.a(true, "reason", "message");
            forwarder.b("type", "event");
            forwarder.a("type", "event");
        }
        // Expected from the first round of guarded calls: each reaches b and then h, and some add
        // an extra h.a carrying a number and the unit and placement ids, in the order listed.
        List<String> guarded = Arrays.asList("b.a[null]", "h.a[null]", "h.a[2, unit, placement]",
                "b.a[false, 10]", "h.a[false, 10]",
                "b.a[null, tip]", "h.a[null, tip]", "h.a[4, unit, placement]",
                "b.a[null, true, null]", "h.a[7, unit, placement]", "h.a[null, true, null]",
                "b.a[true, 30]");
        // These reach both b and h in every round, each followed by an extra h.a that carries the
        // type and event.
        List<String> always = Arrays.asList("b.a[true, reason, message]", "h.a[true, reason, message]",
                "b.b[type, event]", "h.b[type, event]", "h.a[6, type, event]",
                "b.a[type, event]", "h.a[type, event]", "h.a[5, type, event]");
        List<String> expected = new ArrayList<>(guarded);
        expected.addAll(always);
        // Second round: the guarded calls still reach the superclass but not the listener, so only
        // their b. entries repeat.
        guarded.stream().filter(message -> message.startsWith("b.")).forEach(expected::add);
        expected.addAll(always);
        assertEquals(expected, ShadowLog.getLogsForTag(b.LOG_TAG).stream().map(item -> item.msg).collect(Collectors.toList()));
        assertTrue(forwarder.b && forwarder.c);
    }

    /**
     * Each case gets a fresh campaign; the flags start at -1, so an expected 0 shows that the
     * constructor wrote it rather than leaving a default.
     */
    private static void assertFlags(String when, int secondsSinceLoad, int unitCbt, int spareOfferFlag, int cbt) {
        CampaignEx campaign = new CampaignEx();
        // Multiplying by 1000L keeps the millisecond arithmetic in long.
        campaign.loadedAt = System.currentTimeMillis() - secondsSinceLoad * 1000L;
        campaign.spareOfferFlag = campaign.cbt = -1;
        // Only the constructor runs, so it alone has to set both flags.
        new d(null, true, new com.mbridge.msdk.videocommon.d.c(unitCbt), campaign, null, "unit", "placement");
        assertEquals(when, spareOfferFlag, campaign.spareOfferFlag);
        assertEquals(when, cbt, campaign.cbt);
    }
}
