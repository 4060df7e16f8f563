package com.meldelix.sdk.mobileads;

/**
 * The value of one targeting parameter that the game sets on an ad; it is sent with the ad's
 * selection.
 */
public class AdTargetingValue {
    private final String mValue;

    public AdTargetingValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
