/*
 * Stand-in for the Mintegral SDK's reward-video listener, to which the patched class d forwards the
 * callbacks; a(int, String, String) is told each forwarded event's code.
 */
package com.mbridge.msdk.video.bt.module.b;

import com.mbridge.msdk.foundation.same.report.d.c;

public interface h {
    void a(c report);

    void a(int code, String first, String second);

    void a(c report, boolean valid, com.mbridge.msdk.videocommon.b.c rewardInfo);

    void a(boolean finish, int totalTime);

    void a(c report, String tip);

    void a(boolean show, String reason, String message);

    void b(String type, String event);

    void a(String type, String event);
}
