/*
 * Stand-in for the Mintegral SDK's settings of one ad unit: y() is 1 when a spare offer is to be
 * marked cbt.
 */
package com.mbridge.msdk.videocommon.d;

public class c {
    private final int mCbt;

    public c(int cbt) {
        mCbt = cbt;
    }

    public int y() {
        return mCbt;
    }
}
