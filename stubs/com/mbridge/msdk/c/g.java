/*
 * Stand-in for the Mintegral SDK's settings of an app: how long, in seconds, a campaign past its
 * cache time may still be served as a spare offer.
 */
package com.mbridge.msdk.c;

public class g {
    private final int mSpareOfferSeconds;

    public g(int spareOfferSeconds) {
        mSpareOfferSeconds = spareOfferSeconds;
    }

    public int aa() {
        return mSpareOfferSeconds;
    }
}
