package com.meldelix.sdk.mobileads;

/**
 * One tracked impression as the report service passes it to the game: who reported it and the
 * impression's data (a JSON string).
 */
public class MeldelixImpressionData {
    private final String mSource;
    private final String mImpressionData;

    public MeldelixImpressionData(String source, String impressionData) {
        mSource = source;
        mImpressionData = impressionData;
    }

    public String getSource() {
        return mSource;
    }

    public String getImpressionData() {
        return mImpressionData;
    }

    @Override
    public String toString() {
        return mSource + ":" + mImpressionData;
    }
}
