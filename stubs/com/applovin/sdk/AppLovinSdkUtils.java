/*
 * Stand-in for AppLovin MAX's SDK utilities (the SDK is an ad service, not rebuilt here): the size
 * of an ad, in dp.
 */
package com.applovin.sdk;

public class AppLovinSdkUtils {
    public static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
