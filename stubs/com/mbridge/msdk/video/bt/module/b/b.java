/*
 * Stand-in for the Mintegral SDK's base reward-video listener, which the patched class d extends:
 * it writes each callback it gets to android.util.Log under the tag "MBridge".
 */
package com.mbridge.msdk.video.bt.module.b;

import android.util.Log;

import com.mbridge.msdk.foundation.same.report.d.c;

import java.util.Arrays;

public class b {
    public static final String LOG_TAG = "MBridge";

    /** Set by a subclass once it has forwarded a(report), resp. a(report, tip). */
    protected boolean b;
    protected boolean c;

    public void a(c report) {
        log("a", report);
    }

    public void a(c report, boolean valid, com.mbridge.msdk.videocommon.b.c rewardInfo) {
        log("a", report, valid, rewardInfo);
    }

    public void a(boolean finish, int totalTime) {
        log("a", finish, totalTime);
    }

    public void a(c report, String tip) {
        log("a", report, tip);
    }

    public void a(boolean show, String reason, String message) {
        log("a", show, reason, message);
    }

    public void b(String type, String event) {
        log("b", type, event);
    }

    public void a(String type, String event) {
        log("a", type, event);
    }

    private static void log(String method, Object... arguments) {
        Log.d(LOG_TAG, "b." + method + Arrays.toString(arguments));
    }
}
