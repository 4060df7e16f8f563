/*
 * Stand-in for AppLovin MAX's SDK (an ad service, not rebuilt here): one SDK per app, initialized
 * with an SDK key; it answers on the main thread with a configuration whose country code is the
 * device locale's, and shows its mediation debugger as a dialog.
 */
package com.applovin.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final Context mAppContext;
    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private Context mContext;
    private String mSdkKey;
    private boolean mInitialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * The app's SDK; the context given last is the one the SDK shows its screens in.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new AppLovinSdk(context);
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * Initializes the SDK without a key and without a listener.
     */
    public static void initializeSdk(Context context) {
        getInstance(context).initialize(null, null);
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        if (configuration != null) {
            mSdkKey = configuration.mSdkKey;
        }
        final AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration(
                mAppContext.getResources().getConfiguration().getLocales().get(0).getCountry());
        new Handler(Looper.getMainLooper()).post(() -> {
            mInitialized = true;
            if (listener != null) {
                listener.onSdkInitialized(sdkConfiguration);
            }
        });
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getSdkKey() {
        return mSdkKey;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    /**
     * Opens a dialog that lists the SDK's state: its key, whether it is initialized and the user.
     */
    public void showMediationDebugger() {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(mContext)
                .setTitle("MAX Mediation Debugger")
                .setMessage("SDK key: " + mSdkKey + "\nInitialized: " + mInitialized
                        + "\nUser: " + mSettings.getUserIdentifier())
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
