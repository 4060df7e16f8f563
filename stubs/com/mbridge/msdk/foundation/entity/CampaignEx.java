/*
 * Stand-in for the Mintegral SDK's campaign (one video offer): when it was loaded, and its
 * spare-offer and cbt flags.
 */
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    /** When the campaign was loaded, in milliseconds since the epoch. */
    public long loadedAt;
    public int spareOfferFlag;
    public int cbt;

    /**
     * A spare offer is past its video's cache time, but by no more than the spare time.
     */
    public boolean isSpareOffer(long cacheMillis, long spareMillis) {
        long age = System.currentTimeMillis() - loadedAt;
        return age > cacheMillis && age <= cacheMillis + spareMillis;
    }

    public void setSpareOfferFlag(int flag) {
        spareOfferFlag = flag;
    }

    public void setCbt(int cbt) {
        this.cbt = cbt;
    }
}
