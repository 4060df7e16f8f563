/*
 * Stand-in for Chartboost Mediation's (Helium's) SDK (an ad service, not rebuilt here). It starts
 * for an app that apps.json beside it lists, with that app's signature; the partner networks that
 * bid on the app's placements start with it. Every answer comes on the main thread. It keeps the
 * user's id and privacy flags, loads full-screen ads, runs each placement's auction (the highest
 * bid wins) and sends each impression's revenue data (ILRD) to its subscribers.
 */
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeliumSdk {
    public interface HeliumSdkListener {
        /**
         * The start's result: null, or why the SDK did not start.
         */
        void didInitialize(ChartboostMediationError error);
    }

    private static final List<HeliumIlrdObserver> sIlrdObservers = new CopyOnWriteArrayList<>();
    /** The started app's settings; null until the SDK has started. */
    private static JSONObject sApp;
    private static String sCountry;
    private static String sUserIdentifier;
    private static boolean sUserHasGivenConsent;
    private static boolean sCCPAConsent;

    public static void start(Context context, String appId, String appSignature, HeliumSdkListener listener) {
        sApp = null;
        sCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        JSONObject app = readApps().optJSONObject(String.valueOf(appId));
        ChartboostMediationError error = app == null || !app.optString("signature").equals(appSignature)
                ? new ChartboostMediationError(ChartboostMediationError.NOT_STARTED, "Unknown app id or wrong signature: " + appId)
                : null;
        post(() -> {
            sApp = error == null ? app : null;
            listener.didInitialize(error);
        });
    }

    /**
     * The partner networks started with the SDK, by their names: those that bid on the app's
     * placements.
     */
    public static List<String> getInitializedPartners() {
        TreeSet<String> partners = new TreeSet<>();
        JSONObject placements = sApp == null ? new JSONObject() : sApp.optJSONObject("placements");
        for (Iterator<String> names = placements.keys(); names.hasNext(); ) {
            for (Iterator<String> bids = placements.optJSONObject(names.next()).optJSONObject("bids").keys(); bids.hasNext(); ) {
                partners.add(bids.next());
            }
        }
        return new ArrayList<>(partners);
    }

    public static void setUserIdentifier(String userIdentifier) {
        sUserIdentifier = userIdentifier;
    }

    public static String getUserIdentifier() {
        return sUserIdentifier;
    }

    public static void setUserHasGivenConsent(boolean userHasGivenConsent) {
        sUserHasGivenConsent = userHasGivenConsent;
    }

    public static boolean getUserHasGivenConsent() {
        return sUserHasGivenConsent;
    }

    public static void setCCPAConsent(boolean ccpaConsent) {
        sCCPAConsent = ccpaConsent;
    }

    public static boolean getCCPAConsent() {
        return sCCPAConsent;
    }

    /**
     * The observer gets the revenue data of every impression from now on.
     */
    public static void subscribeIlrd(HeliumIlrdObserver observer) {
        sIlrdObservers.add(observer);
    }

    /**
     * Loads an ad for an interstitial or rewarded placement: its auction's winner, or an error.
     */
    public static void loadFullscreenAdFromJava(Context context, ChartboostMediationAdLoadRequest request,
                                                ChartboostMediationFullscreenAdListener listener,
                                                ChartboostMediationFullscreenAdLoadListener loadListener) {
        String placement = request.getPlacementName();
        post(() -> {
            String loadId = UUID.randomUUID().toString();
            try {
                boolean rewarded = format(placement, "interstitial", "rewarded").equals("rewarded");
                ChartboostMediationFullscreenAd ad = new ChartboostMediationFullscreenAd(placement, rewarded, auction(placement), listener);
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(ad, loadId, null));
            } catch (ChartboostMediationAdException e) {
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(null, loadId, e.getChartboostMediationError()));
            }
        });
    }

    /**
     * The stand-in's own, for its ads: the format of a placement of the started app, which must be
     * one of those given.
     */
    public static String format(String placement, String... formats) throws ChartboostMediationAdException {
        if (sApp == null) {
            throw error(ChartboostMediationError.NOT_STARTED, "The SDK has not started");
        }
        JSONObject settings = sApp.optJSONObject("placements").optJSONObject(String.valueOf(placement));
        if (settings == null || !Arrays.asList(formats).contains(settings.optString("format"))) {
            throw error(ChartboostMediationError.NO_PLACEMENT, "No " + Arrays.toString(formats) + " placement " + placement);
        }
        return settings.optString("format");
    }

    /**
     * The stand-in's own, for its ads: a placement's auction, whose winner is the partner with the
     * highest bid (eCPM). Gives the winning bid's info.
     */
    public static Map<String, String> auction(String placement) throws ChartboostMediationAdException {
        JSONObject bids = sApp.optJSONObject("placements").optJSONObject(placement).optJSONObject("bids");
        String winner = null;
        for (Iterator<String> partners = bids.keys(); partners.hasNext(); ) {
            String partner = partners.next();
            if (winner == null || bids.optDouble(partner) > bids.optDouble(winner)) {
                winner = partner;
            }
        }
        if (winner == null) {
            throw error(ChartboostMediationError.NO_FILL, "No bid for placement " + placement);
        }
        Map<String, String> winningBid = new HashMap<>();
        winningBid.put("partner_id", winner);
        winningBid.put("line_item_id", winner + ":" + placement);
        winningBid.put("line_item_name", winner + " bidding " + placement);
        winningBid.put("price", String.valueOf(bids.optDouble(winner)));
        winningBid.put("auction-id", UUID.randomUUID().toString());
        return winningBid;
    }

    /**
     * The stand-in's own, for its ads: an impression of the auction's winner, whose revenue data
     * (the bid's price per impression) goes to the subscribers.
     */
    public static void impression(String placement, Map<String, String> winningBid) {
        Map<String, Object> ilrd = new HashMap<>();
        ilrd.put("placement_name", placement);
        ilrd.put("network_name", winningBid.get("partner_id"));
        ilrd.put("line_item_id", winningBid.get("line_item_id"));
        ilrd.put("line_item_name", winningBid.get("line_item_name"));
        ilrd.put("ad_revenue", Double.parseDouble(winningBid.get("price")) / 1000);
        ilrd.put("precision", "exact");
        ilrd.put("country", sCountry);
        HeliumImpressionData data = new HeliumImpressionData(placement, new JSONObject(ilrd));
        for (HeliumIlrdObserver observer : sIlrdObservers) {
            observer.onImpression(data);
        }
    }

    private static ChartboostMediationAdException error(int code, String message) {
        return new ChartboostMediationAdException(new ChartboostMediationError(code, message));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static JSONObject readApps() {
        try (InputStream in = HeliumSdk.class.getResourceAsStream("apps.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in's apps.json cannot be read", e);
        }
    }
}
