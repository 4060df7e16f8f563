package com.meldelix.sdk.mobileads.unity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.ImageCreativeAdapter;
import com.meldelix.sdk.mobileads.LoadedAdDetails;
import com.meldelix.sdk.mobileads.MRAIDCreativeAdapter;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.config.ConfigHelper;
import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.googleplayservices.GooglePlayServicesProxy;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity activity that also serves as a bridge. Its static methods post work onto the UI thread of
 * the shared helper instance. The create* methods block the caller until the UI thread returns an
 * object or the wait times out.
 */
public class UniZadeUnityHelper extends UnityPlayerActivity implements UniZadeUnityNativeInterface {
    private final static String LOG_TAG = UniZadeUnityHelper.class.getSimpleName();
    /**
     * Wait limit in milliseconds for the create and show calls. After 300 ms the caller gets null,
     * but the posted task is not cancelled and may still run later.
     */
    private final static long DEFAULT_WAIT_TIMEOUT = 300L;
    /**
     * A timeout of 0 makes waitForRunOnUiThread wait with no limit.
     */
    private final static long DO_NOT_TIMEOUT = 0L;

    /**
     * Only set by initialize(), and only once its posted runnable has run on the UI thread. Every
     * method that posts work through this field needs it to be non-null first.
     */
    private static UniZadeUnityHelper sSharedHelper;

    /**
     * Holds at most one progress dialog at a time. It is read and written only inside callables
     * that run on the UI thread.
     */
    private static ProgressDialog mProgressDialog;
 
    /**
     * Each key is an impression id and each value is a serialized IncentivizedCredit string.
     * getPendingCredits() reads these entries and then clears the file.
     */
    private static final String PENDING_CREDITS_SHARED_PREFS = "adengine_pendingcredits";

    public interface DeviceInfoKeys {
        String DeviceAdvertisingIdentifier = "device.idfa";
        String LimitedAdTracking = "device.limitedAdTracking";
        String AndroidId = "device.androidId";
        String Connection = "device.connection";
        String Carrier = "device.carrier";
        String ConnectionSubTypeId = "device.connectionSubTypeId";
        String CountryCode = "geo.countryCode";
        String Locale = "device.locale";
        String Manufacturer = "device.manufacturer";
        String Model = "device.model";
        String UserAgent = "device.userAgent";
        String Os = "device.os";
        String OsVersion = "device.osVersion";
        String GamesList = "user.gamelist";
        String LayoutSize = "device.layoutSize";
    }

    /**
     * Ten fixed worker threads, used only to push messages to Unity off the calling thread.
     */
    private static ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(10);
    /**
     * Name of the Unity GameObject that receives every message from sendMessageInBackground.
     */
    private static final String UniZadeAdsObject = "UniZadeAdsObject";

    /**
     * Close an interstitial ad
     *
     * @param adContainerWrapper
     */
    public static void closeAdContainer(final UniZadeInterstitialAdContainerWrapper adContainerWrapper) {
        // A null wrapper is ignored rather than posted.
        if (adContainerWrapper == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                adContainerWrapper.closeAd();
            }
        };

        // Fire-and-forget, so this returns before the ad has closed.
        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Create a confirmation dialog. Call this on the unity UI thread because we
     * need to wait for the created dialog to be returned to the caller.  This
     * does not actually show the dialog -- you must explicitly call show().
     *
     * @param prompt
     * @param confirmButtonLabel
     * @param dismissButtonLabel
     * @return A new confirmation dialog. Pass this handle "showConfirmationDialog()"
     *          and "dismissConfirmationDialog()"
     */
    public static UniZadeConfirmationDialog createConfirmationDialog(final Context context, final String prompt, final String confirmButtonLabel, final String dismissButtonLabel) {
        Callable<UniZadeConfirmationDialog> callable = new Callable<UniZadeConfirmationDialog>() {
            @Override
            public UniZadeConfirmationDialog call() {
                return new UniZadeConfirmationDialog(context, prompt, confirmButtonLabel, dismissButtonLabel);
            }
        };
        // Null if the dialog was not built within DEFAULT_WAIT_TIMEOUT.
        return waitForRunOnUiThread(sSharedHelper, callable, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Create a new image creative adapter.  Call this on the unity UI thread
     * because we need to wait for the ad to be returned to the caller.  This
     * does not actually load or display the ad -- you must explicitly call
     * loadAdCreativeAdapter(...) and showAdCreativeAdapter(...).
     *
     * @param lineItem
     * @param placementType
     * @return A new image creative adapter for use with loadAdCreativeAdapter(...) and showAdCreativeAdapter(...)
     */
    public static CreativeAdapter createImageCreativeAdapter(final Context context, final String lineItem, final String placementType)
    {
        Callable<CreativeAdapter> callable = new Callable<CreativeAdapter>() {
            @Override
            public CreativeAdapter call() {
                CreativeAdapter adaptedAd = null;
                JSONObject lineItemJSON;
                try {
                    lineItemJSON = new JSONObject(lineItem);
                    // Image ads get no incentivized-credit delegate; the MRAID path passes one.
                    LineItem ad = LineItem.getAdForCreativeAdapter(lineItemJSON, null);

                    // An unknown name makes valueOf throw IllegalArgumentException. The catch
                    // below does not handle it, so it surfaces through the FutureTask and the
                    // caller gets null.
                    ImageCreativeAdapter.PlacementType type = ImageCreativeAdapter.PlacementType.valueOf(placementType);
                    
                    UniZadeCreativeAdapterDelegate delegate = new UniZadeCreativeAdapterDelegate(context);

                    UniZadeReportServiceDelegate reportingDelegate = new UniZadeReportServiceDelegate();

                    ImageCreativeAdapter creative = new ImageCreativeAdapter(ad, type, delegate,
                            reportingDelegate);
                    adaptedAd = creative;

                    // Handles are set after construction because the adapter needs the delegates
                    // and the delegates need the adapter.
                    reportingDelegate.SetHandle(creative);
                    delegate.SetHandle(creative);

                } catch (JSONException e) {
                    Log.w(LOG_TAG, "Unable to parse LineItem", e);
                }

                // Null when the line item is not valid JSON.
                return adaptedAd;
            }
        };

        return waitForRunOnUiThread(sSharedHelper, callable, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Create a new full screen ad container.  Call this on the unity UI thread
     * because we need to wait for the ad container to be returned to the
     * caller.
     *
     * @return An UniZadeInterstitialAdContainerWrapper for use with showAdCreativeAdapter(...).
     */
    public static UniZadeInterstitialAdContainerWrapper createInterstitialAdContainer(final Context context) {
        Callable<UniZadeInterstitialAdContainerWrapper> callable = new Callable<UniZadeInterstitialAdContainerWrapper>() {
            @Override
            public UniZadeInterstitialAdContainerWrapper call() {
                return new UniZadeInterstitialAdContainerWrapper(context);
            }
        };

        return waitForRunOnUiThread(sSharedHelper, callable, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Create a new inline or interstitial MRAID creative adapter.  Call this
     * on the unity UI thread because we need to wait for the ad to be returned
     * to the caller.  This does not actually load or display the ad -- you
     * must explicitly call loadAdCreativeAdapter(...) and
     * showAdCreativeAdapter(...). 
     * 
     * @param lineItem
     * @param placementType
     * @return A new mraid creative adapter for use with loadAdCreativeAdapter(...) and showAdCreativeAdapter(...)
     */
    public static CreativeAdapter createMraidCreativeAdapter(final Context context, final String lineItem, final String placementType) {
        Callable<CreativeAdapter> callable = new Callable<CreativeAdapter>() {
            @Override
            public CreativeAdapter call() {
                CreativeAdapter adaptedAd = null;
                JSONObject creativeAdapterJSON;
                try {
                    creativeAdapterJSON = new JSONObject(lineItem);
                    // The credit delegate passed in here is linked back to the adapter below, once
                    // the adapter exists.
                    LineItem ad = LineItem.getAdForCreativeAdapter(creativeAdapterJSON, new UniZadeIncentivizedCreditDelegate());
                    MRAIDWebView.PlacementType type = MRAIDWebView.PlacementType.valueOf(placementType);
                    
                    UniZadeCreativeAdapterDelegate delegate = new UniZadeCreativeAdapterDelegate(context);

                    UniZadeReportServiceDelegate reportingDelegate = new UniZadeReportServiceDelegate();
                    UniZadeConfiguration configurationDelegate = new UniZadeConfiguration();

                    MRAIDCreativeAdapter creative = new MRAIDCreativeAdapter(ad, type, delegate,
                            reportingDelegate, null, configurationDelegate);
                    adaptedAd = creative;

                    reportingDelegate.SetHandle(creative);
                    delegate.SetHandle(creative);
                    configurationDelegate.SetHandle(creative);

                    // Only a credit that is the Unity delegate created above gets linked to this
                    // adapter.
                    if (ad.getIncentivizedCredit() != null && ad.getIncentivizedCredit() instanceof UniZadeIncentivizedCreditDelegate)
                    {
                        ((UniZadeIncentivizedCreditDelegate)ad.getIncentivizedCredit()).SetHandle(creative);
                    }

                } catch (JSONException e) {
                    Log.w(LOG_TAG, "Unable to parse LineItem", e);
                }

                return adaptedAd;
            }
        };

        return waitForRunOnUiThread(sSharedHelper, callable, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Destroy an Ad
     *
     * @param creativeAdapter
     */
    public static void destroyAdCreativeAdapter(final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.destroyAd();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Dismiss a confirmation dialog
     */
    public static void dismissConfirmationDialog(final UniZadeConfirmationDialog handle) {
        if (handle == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                handle.dismiss();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Dismiss progress dialog
     */
    public static Object dismissProgressDialog() {
        // Waits with no timeout, so a caller off the UI thread blocks until the dialog is gone.
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() {
                if (mProgressDialog == null) {
                    return null;
                }
                // dismiss() can fail if the dialog's window is already gone. The exception is
                // caught so the reference below is still cleared.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    AdLog.e(LOG_TAG, "Could not properly dismiss progress dialog", e);
                }
                mProgressDialog = null;
                return null;
            }
        };
        return waitForRunOnUiThread(sSharedHelper, callable);
    }

    /**
     * Returns null if WebSettings throws. Passing null to JSONObject.put removes the key, so the
     * user agent is then left out.
     */
    private static String getDefaultUserAgent(Context context) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Could not get default user agent from WebSettings", e);
            }
        }

        return userAgent;
    }

    /**
     * Writes "DISCONNECTED" when there is no active network. The subtype id is added only for
     * mobile connections.
     */
    protected static void addConnectionInfo(JSONObject info, Context context) throws JSONException {
        // requires android.Manifest.permission.ACCESS_NETWORK_STATE
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni == null) {
            info.put(DeviceInfoKeys.Connection, "DISCONNECTED");
        } else {
            int netType = ni.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                info.put(DeviceInfoKeys.Connection, "MOBILE");
                info.put(DeviceInfoKeys.ConnectionSubTypeId, String.valueOf(ni.getSubtype()));
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                info.put(DeviceInfoKeys.Connection, "WIFI");
            } else {
                // Locale.US keeps the upper-casing independent of the device language; for
                // example, the Turkish locale maps 'i' differently.
                info.put(DeviceInfoKeys.Connection, ni.getTypeName().toUpperCase(Locale.US));
            }
        }
    }

    protected static void addDisplayMetrics(JSONObject info, Context context) throws JSONException {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int layoutSize;
        try {
            // The masked value is one of the Configuration.SCREENLAYOUT_SIZE_* constants. The
            // value -1 below marks that it could not be read.
            layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception getting screenLayout size", e);
            layoutSize = -1;
        }

        info.put(DeviceInfoKeys.LayoutSize, Integer.toString(layoutSize));
    }

    protected static void addTelephonyInfo(JSONObject info, Context context) throws JSONException {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Without a telephony service the carrier key is simply omitted.
        if (telephonyManager == null) {
            return;
        }

        String carrier = telephonyManager.getNetworkOperatorName();
        info.put(DeviceInfoKeys.Carrier, carrier);
    }

    public static String getDeviceInfo(Context context) throws JSONException {
        JSONObject deviceInfo = new JSONObject();

        // Sends either the advertising id with its limited-tracking flag, or the Android id, never
        // both. The Android id is used when the proxy is missing or reports no ad id.
        GooglePlayServicesProxy googlePlayProxy = GooglePlayServicesProxy.getInstance();
        if(googlePlayProxy != null) {
            try {
                // A failure here is only logged; getAdId() is still consulted afterwards.
                googlePlayProxy.loadAdvertisingInfo(context);
            } catch (Exception e) {
                AdLog.e(LOG_TAG, "Could not get GooglePlayServicesProxy proxy:", e);
            }
            
            String adDistributionIdentifier = googlePlayProxy.getAdId();
            if(adDistributionIdentifier != null) {
                deviceInfo.put(DeviceInfoKeys.DeviceAdvertisingIdentifier, adDistributionIdentifier);
                deviceInfo.put(DeviceInfoKeys.LimitedAdTracking, googlePlayProxy.getLimitedAdTracking());
            } else {
                deviceInfo.put(DeviceInfoKeys.AndroidId,
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } else {
            deviceInfo.put(DeviceInfoKeys.AndroidId,
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        deviceInfo.put(DeviceInfoKeys.UserAgent, getDefaultUserAgent(context));
        deviceInfo.put(DeviceInfoKeys.Os, "Android");
        deviceInfo.put(DeviceInfoKeys.OsVersion, Build.VERSION.RELEASE);
        deviceInfo.put(DeviceInfoKeys.Manufacturer, Build.MANUFACTURER);
        deviceInfo.put(DeviceInfoKeys.Model, Build.MODEL);
        deviceInfo.put(DeviceInfoKeys.Locale, Locale.getDefault().toString());
        deviceInfo.put(DeviceInfoKeys.CountryCode, Locale.getDefault().getCountry());

        addConnectionInfo(deviceInfo, context);
        deviceInfo.put(DeviceInfoKeys.GamesList, ConfigHelper.getXPromoInstalledGames(context));

        addDisplayMetrics(deviceInfo, context);
        addTelephonyInfo(deviceInfo, context);
       
        // A flat JSON object keyed by the DeviceInfoKeys strings, for example
        // {"device.os":"Android", ...}.
        return deviceInfo.toString();
    }

    /**
     * Drains the stored credits. It returns them as a JSON object keyed by impression id and
     * empties the preference file, so each credit is returned only once. With nothing stored it
     * returns "{}".
     */
    public static String getPendingCredits(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PENDING_CREDITS_SHARED_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> creditsMap = prefs.getAll();
        if(creditsMap == null) {
            return null;
        }
        
        // the credit map is stored as: <impressionId>:<IncentivizedCredit>
        // we'll need to convert this to a structure digestible by Unity
        JSONObject unityResult = new JSONObject();
        for(Map.Entry<String, ?> entry : creditsMap.entrySet()) {
            String impressionId = entry.getKey();
            Object credit = entry.getValue();
            
            // Non-string values are skipped.
            if(credit instanceof String) {
                try {
                    JSONObject creditJO = (new IncentivizedCredit((String)credit)).toJson();
                    unityResult.put(impressionId, creditJO);
                } catch (JSONException e) {
                    Log.w(LOG_TAG, "Error parsing IncentivizedCredit", e);
                }
            }
        }
        
        // Runs after the loop. Entries that failed to parse or were skipped are cleared too and
        // are not returned again.
        prefs.edit().clear().commit();
        return String.valueOf(unityResult);
    }

    /**
     * Initialize this helper with the current activity.
     */
    public static void initialize(Activity activity) {
        // The helper is assigned later on the activity's UI thread, not before initialize()
        // returns.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                sSharedHelper = new UniZadeUnityHelper();
            }
        };

        runOnUiThread(activity, r);
    }

    /**
     * Returns whether the ad is translucent
     *
     * @param creativeAdapter
     */
    public static boolean isAdTranslucentCreativeAdapterMethod(CreativeAdapter creativeAdapter) {
        // A null adapter counts as not translucent.
        boolean isTranslucent = false;
        if(creativeAdapter != null) {
            isTranslucent = creativeAdapter.isAdTranslucent();
        }

        return isTranslucent;
    }

    /**
     * Passes the close-allowed state to the adapter's Unity delegate, if it has one.
     *
     * @param creativeAdapter
     * @param isAllowed
     */
    public static void isCloseAllowedUpdateCreativeAdapter(CreativeAdapter creativeAdapter, boolean isAllowed) {
        // Runs on the caller's thread. Adapters without a UniZadeCreativeAdapterDelegate are
        // silently ignored.
        if(creativeAdapter == null || !(creativeAdapter instanceof BaseCreativeAdapter)) {
            return;
        }
        CreativeAdapterDelegate unityCad = ((BaseCreativeAdapter)creativeAdapter).getDelegate();
        if (unityCad == null || !(unityCad instanceof UniZadeCreativeAdapterDelegate ))
        {
            return;
        }
        ((UniZadeCreativeAdapterDelegate)unityCad).isCloseAllowedUpdate(isAllowed);
    }
    
    
    /**
     * Load an ad (must explicitly be shown to be visible)
     *
     * @param creativeAdapter
     */
    public static void loadAdCreativeAdapter(final Context context, final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.loadAd(context);
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Notify the creative adapter the ad is no longer visible.
     *
     * @param creativeAdapter
     */
    public static void onAdHiddenCreativeAdapter(final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.onAdHidden();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Notify the creative adapter the ad is now visible.
     *
     * @param creativeAdapter
     */
    public static void onAdVisibleCreativeAdapter(final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.onAdVisible();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Notify the creative adapter that some of the conditions of "isCloseAllowed" may have changed.
     *
     * @param creativeAdapter
     */
    public static void onCloseAllowedChangedCreativeAdapter(final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.onCloseAllowedChanged();
            }
        };

        runOnUiThread(sSharedHelper, r);    
    }

    /**
     * Request the creative adapter to close its ad.
     *
     * @param creativeAdapter
     */
    public static void requestCloseCreativeAdapter(final CreativeAdapter creativeAdapter) {
        if (creativeAdapter == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.requestClose();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    public static void runOnUiThread(Activity activity, Runnable r) {
        activity.runOnUiThread(r);
    }

    /**
     * A null payload is logged and dropped. The thrown error is caught so a rejected task or Unity
     * failure never reaches the caller.
     */
    public static void sendMessageInBackground(final String message, final JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.w(LOG_TAG, "Not enough information to send Unity message");
            return;
        }

        try {
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(UniZadeAdsObject, message, jsonObject.toString());
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Unable to send Unity message", t);
        }
    }

    /**
     * Shows an ad
     *
     * @param creativeAdapter
     * @param adContainerWrapper
     */
    public static void showAdCreativeAdapter(final CreativeAdapter creativeAdapter, final UniZadeInterstitialAdContainerWrapper adContainerWrapper) {
        // Both the adapter and the container are required; if either is null nothing is shown.
        if (creativeAdapter == null || adContainerWrapper == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                creativeAdapter.showAd(adContainerWrapper.getContainer());
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * Show a confirmation dialog created with createConfirmationDialog(...).
     *
     * @param handle
     */
    public static void showConfirmationDialog(final UniZadeConfirmationDialog handle) {
        if (handle == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                handle.show();
            }
        };

        runOnUiThread(sSharedHelper, r);
    }

    /**
     * show progress dialog
     */
    public static Object showProgressDialog(final Context context, final String progress) {
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() {
                if (mProgressDialog != null) {
                    // Already on the UI thread here, so waitForRunOnUiThread runs the nested
                    // dismissal at once. The unbounded wait inside it therefore does not block.
                    dismissProgressDialog();
                }

                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(progress);
                // Without the dim flag the game behind the dialog stays at full brightness.
                mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Back cannot close it; only dismissProgressDialog() removes it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                return null;
            }
        };
        // Returns null whether the dialog showed or the wait timed out.
        return waitForRunOnUiThread(sSharedHelper, callable, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Use this method to send a runnable to the UI thread, but not return a value.
     *
     * @param activity
     * @param runnable
     * @param timeout
     * @param <T>
     * @return always null
     */
    public static <T> T waitForRunOnUiThread(Activity activity, final Runnable runnable, long timeout) {
        // Wraps the runnable so it goes through the same FutureTask path; the result is always
        // null.
        Callable<T> eventCallable = new Callable<T>() {

            @Override
            public T call() {

                runnable.run();
                return null;
            }
        };
        return waitForRunOnUiThread(activity, eventCallable, timeout);
    }

    /**
     * Wait without a timeout for a value to be returned when scheduling work on the UI thread.
     *
     * @param activity
     * @param eventCallable
     * @param <T>
     * @return the callable's result, or null on error
     */
    public static <T> T waitForRunOnUiThread(Activity activity, Callable<T> eventCallable) {
        return waitForRunOnUiThread(activity, eventCallable, DO_NOT_TIMEOUT);
    }

    /**
     * Wait for a value to be returned when scheduling work on the UI thread. Calling this method will cause a new
     * FutureTask to be created and runOnUiThread(...) to be called internally.
     *
     * @param activity
     * @param eventCallable
     * @param timeout Block the thread for this many milliseconds, 0 waits without a timeout
     * @param <T>
     * @return the callable's result, or null on timeout or error
     */
    public static <T> T waitForRunOnUiThread(Activity activity, Callable<T> eventCallable, long timeout) {
        // Any exception from the callable is stored in the FutureTask and rethrown by get() as
        // ExecutionException. It is then logged and turned into null.
        FutureTask<T> futureTask = new FutureTask<T>(eventCallable);

        // When called from the UI thread this runs the task immediately, so get() below returns
        // without waiting. The shared helper is never attached, so its runOnUiThread always posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            futureTask.run();
        } else {
            activity.runOnUiThread(futureTask);
        }

        try {
            // 0 waits indefinitely; any other value is a limit in milliseconds, for example 300.
            if (timeout == 0) {
                return futureTask.get();
            } else {
                return futureTask.get(timeout, TimeUnit.MILLISECONDS);
            }

        } catch (TimeoutException e) {
            Log.w(LOG_TAG, "Timeout while waiting for future task.", e);
        } catch (Exception e) {
            Log.w(LOG_TAG, "There was an error waiting for future result.", e);
        }

        return null;
    }

    /**
     * Sends a message to a Unity object's method off the calling thread. A failure to send is
     * logged and never reaches the caller.
     */
    public static void sendMessageInBackground(final String objectName, final String method, final String message) {
        try {
            threadPoolExecutor.execute(() -> UnityPlayer.UnitySendMessage(objectName, method, message));
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Unable to send Unity message", t);
        }
    }

    /**
     * Sends an event of a native ad (banner, DAP, full-screen ad) to a Unity object as JSON: the
     * ad's hash code, surface name, impression id, creative type, loaded ad details and info.
     */
    public static void sendNativeAdMessageInBackground(String objectName, String method, int hashCode, String surfaceName,
            String impressionId, String creativeType, LoadedAdDetails loadedAdDetails, String info) {
        JSONObjectBuilder message = new JSONObjectBuilder();
        message.put("hashCode", hashCode);
        message.put("surfaceName", surfaceName);
        message.put("impressionId", impressionId);
        message.put("creativeType", creativeType);
        message.put("loadedAdDetails", loadedAdDetails != null ? loadedAdDetails.toJSONObject() : null);
        message.put("info", info);
        sendMessageInBackground(objectName, method, message.toString());
    }

    public static String serializeUnityCredit(IncentivizedCredit credit) throws JSONException {
        return credit.toJson().toString();
    }

    /**
     * Keeps a granted credit until the game takes it with getPendingCredits.
     */
    public static void saveCredit(String impressionId, IncentivizedCredit credit) {
        UnityPlayer.currentActivity.getSharedPreferences(PENDING_CREDITS_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(impressionId, credit.toString()).commit();
    }

    /**
     * The loaded custom content items by internal id, for the clicks the game reports by id.
     */
    private static final Map<Long, CustomContent> sCustomContent = new ConcurrentHashMap<>();

    /**
     * Keeps the items for clicks by their internal ids and returns what the game gets of them: a
     * JSON array of the items.
     */
    public static String addToCustomContentHashMapAndReturnMessage(List<CustomContent> customContent) {
        JSONArray message = new JSONArray();
        for (CustomContent item : customContent) {
            sCustomContent.put(item.getInternalId(), item);
            message.put(item.toJSONObject());
        }
        return message.toString();
    }

    /**
     * The player clicked a loaded custom content item, named by its internal id: the click is
     * reported and its URL opened. The delegate learns how it went, and of an unknown id.
     */
    public static void handleCustomContentClick(Context context, long internalId, CustomContentDelegate delegate) {
        CustomContent item = sCustomContent.get(internalId);
        if (item == null) {
            delegate.onFailedHandleClick(null, internalId, null, "No custom content with id " + internalId);
        } else {
            item.handleClick(context, MeldelixAdsManager.getInstance().getConfiguration().getReportService(), delegate);
        }
    }
}
