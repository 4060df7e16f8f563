/*
 * Stand-in for the Mintegral SDK's reward-video settings: how long, in milliseconds, a campaign's
 * video stays cached.
 */
package com.mbridge.msdk.videocommon.d;

public class a {
    private final long mCacheMillis;

    public a(long cacheMillis) {
        mCacheMillis = cacheMillis;
    }

    public long f() {
        return mCacheMillis;
    }
}
