package com.meldelix.sdk.mobileads.util;

/**
 * The standard banner sizes, in dp, and the one-number form in which banner sizes are reported.
 */
public class BannerAdSizes {
    public static final int STANDARD_WIDTH = 320;
    public static final int STANDARD_HEIGHT = 50;
    public static final int MEDIUM_WIDTH = 300;
    public static final int MEDIUM_HEIGHT = 250;
    public static final int LEADERBOARD_WIDTH = 728;
    public static final int LEADERBOARD_HEIGHT = 90;

    /**
     * Width in the high 32 bits and height in the low ones, e.g. 320x50 gives (320 << 32) | 50.
     */
    public static Long convertAdSizeToLong(int width, int height) {
        return ((long) width << 32) | (height & 0xffffffffL);
    }
}
