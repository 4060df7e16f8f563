package com.meldelix.sdk.mobileads.heliumintegration;

import com.chartboost.heliumsdk.HeliumIlrdObserver;
import com.chartboost.heliumsdk.HeliumImpressionData;
import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Delivers the Helium SDK's impression-level revenue data (ILRD) to the adapter of the placement
 * it is for. One subscription per placement: the adapter that subscribed last gets it.
 */
class HeliumIlrd implements HeliumIlrdObserver {
    private static final String LOG_TAG = "HeliumIlrd";
    private static HeliumIlrd sInstance;

    private final Map<String, BaseHeliumCreativeAdapter> mSubscriptions = Collections.synchronizedMap(new HashMap<>());

    /**
     * The one instance, subscribed to the SDK's ILRD when first asked for.
     */
    static synchronized HeliumIlrd getInstance() {
        if (sInstance == null) {
            sInstance = new HeliumIlrd();
            HeliumSdk.subscribeIlrd(sInstance);
        }
        return sInstance;
    }

    void subscribe(String placementName, BaseHeliumCreativeAdapter adapter) {
        mSubscriptions.put(placementName, adapter);
    }

    void unsubscribe(String placementName) {
        mSubscriptions.remove(placementName);
    }

    @Override
    public void onImpression(HeliumImpressionData data) {
        BaseHeliumCreativeAdapter adapter = mSubscriptions.get(data.getPlacementId());
        if (adapter == null) {
            AdLog.d(LOG_TAG, "No subscriber for the ILRD of placement " + data.getPlacementId());
            return;
        }
        adapter.setIlrdInfo(new HeliumIlrdInfo(data.getIlrdInfo()));
    }
}
