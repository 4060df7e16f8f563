/*
 * Reads the device's advertising ID and limited-ad-tracking flag from Google Play services through
 * reflection, so the SDK does not link against that library at compile time. A single shared
 * instance looks up the needed methods once, when it is created. loadAdvertisingInfo must be
 * called with a non-null context off the main thread; until it succeeds, getAdId returns null and
 * getLimitedAdTracking returns false. After a successful fetch, the values are cached and later
 * calls return at once.
 */
package com.meldelix.sdk.mobileads.googleplayservices;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;

public class GooglePlayServicesProxy {
    private final static String TAG = "GooglePlayServicesProxy";

    /**
     * Looked up in the constructor. If a lookup throws, it and every lookup after it stay null.
     */
    private ReflectionMethod mGetAdvertisingIdInfoMethod;
    private ReflectionMethod mGetIdMethod;
    private ReflectionMethod mIsLimitedAdTrackingEnabledMethod;

    /**
     * Set only by a successful fetch, and checked first in loadAdvertisingInfo.
     */
    private boolean mLoaded = false;
    private String mAdId = null;
    private boolean mLimitedAdTracking = false;

    private static GooglePlayServicesProxy INSTANCE = null;

    private GooglePlayServicesProxy() {
        try {
            mGetAdvertisingIdInfoMethod = new ReflectionMethod(GooglePlayServicesClass.AdvertisingIdClient,
              "getAdvertisingIdInfo", Context.class);

            mGetIdMethod = new ReflectionMethod(GooglePlayServicesClass.Info,
              "getId");

            mIsLimitedAdTrackingEnabledMethod = new ReflectionMethod(GooglePlayServicesClass.Info,
              "isLimitAdTrackingEnabled");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Could not perform reflection inside GooglePlayServicesProxy with message: " + e.toString());
        }
    }

    /**
     * Synchronized on the class, so concurrent first callers all get the same lazily created
     * instance.
     */
    public synchronized static GooglePlayServicesProxy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GooglePlayServicesProxy();
        }
        return INSTANCE;
    }

    public String getAdId() {
        return mAdId;
    }

    public boolean getLimitedAdTracking() {
        return mLimitedAdTracking;
    }

    /**
     * Synchronized so two threads cannot fetch at once. Once loaded, it returns before the class
     * check and never throws. A null context or a main-thread call only logs and leaves mLoaded
     * false.
     */
    public synchronized void loadAdvertisingInfo(Context context) throws ClassNotFoundException {
        if (mLoaded) {
            return;
        }

        if (GooglePlayServicesClass.AdvertisingIdClient == null) {
            throw new ClassNotFoundException("AdvertisingIdClient not found.  The GooglePlayServices SDK is missing!");
        }

        if (context == null) {
            Log.e(TAG, "Load Adveriting Info failed, context is null");
            return;
        }

        // getAdvertisingIdInfo does blocking work, so the fetch is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, "Load Advertising Info failed: attempting to fetch in main thread");
            return;
        }

        try {
            // getAdvertisingIdInfo is static, so no receiver object is passed.
            Object advertisingInfo = mGetAdvertisingIdInfoMethod.invokeObject(null, context);
            if (advertisingInfo != null) {
                mAdId = mGetIdMethod.invokeString(advertisingInfo, null);
                Log.d(TAG, "Ad ID:" + mAdId);
                mLimitedAdTracking = mIsLimitedAdTrackingEnabledMethod.invokeBoolean(advertisingInfo, false);
                Log.d(TAG, "Limited Ad Tracking:" + mLimitedAdTracking);
                // Set only once the info was fetched, so a later call tries a failed fetch again.
                mLoaded = true;
            } else {
                Log.d(TAG, "Failed to fetch advertising info, advertisingInfo object is null");
            }
        } catch (Exception e) {
            // Any exception from the reflective calls is logged rather than passed to the caller.
            Log.e(TAG, "Advertising info is unavailable", e);
        }
    }

    /**
     * Each class is resolved when this interface is first used. A null value means the class could
     * not be loaded, which loadAdvertisingInfo checks for AdvertisingIdClient. Info uses the
     * binary name of a nested class, with '$'.
     */
    interface GooglePlayServicesClass {
        public static final Class<?> AdvertisingIdClient = ReflectionClass.load("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        public static final Class<?> Info = ReflectionClass.load("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
    }
}
