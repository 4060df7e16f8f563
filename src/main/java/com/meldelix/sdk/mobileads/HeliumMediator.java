package com.meldelix.sdk.mobileads;

import android.os.SystemClock;

import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.mediator.BaseMediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chartboost Mediation (Helium) mediator: starts the SDK with the app id and signature of its
 * mediator context and passes on the player's id and consent. Once started, the partner networks
 * that started are kept in its AdsNetworkInfo and reported.
 */
public class HeliumMediator extends BaseMediator {
    private static final String LOG_TAG = HeliumMediator.class.getSimpleName();
    private static final String CONSENT_KEY = "chartboost_mediation";

    /**
     * The Helium partners: their names at Helium and the EOS names of their networks.
     */
    public enum Partner {
        ADMOB("admob", "google"),
        AMAZON("amazon_aps", "aps"),
        APPLOVIN("applovin", "applovin"),
        BIDMACHINE("bidmachine", "bidmachine"),
        CHARTBOOST("chartboost", "chartboost"),
        META("facebook", "meta"),
        FYBER("fyber", "fyber"),
        GAM("google_ad_manager", "gam"),
        INMOBI("inmobi", "inmobi"),
        IRONSOURCE("ironsource", "ironsource"),
        MINTEGRAL("mintegral", "mintegral"),
        UNITYADS("unity", "unityads"),
        VUNGLE("vungle", "vungle");

        private final String heliumValue;
        private final String eosValue;

        Partner(String heliumValue, String eosValue) {
            this.heliumValue = heliumValue;
            this.eosValue = eosValue;
        }

        /**
         * Matching ignores case, so "Facebook" gives "meta". A null or unknown value returns null.
         */
        public static String getEosNameByHeliumValue(String heliumValue) {
            for (Partner partner : Partner.values()) {
                if (partner.heliumValue.equalsIgnoreCase(heliumValue)) return partner.eosValue;
            }
            return null;
        }
    }

    /**
     * Starts the Helium SDK; Unity hears how it went. The player id and privacy flags are set
     * before the start, consent false until setGDPRConsent.
     */
    @Override
    public void initializeSdkIfNecessary() {
        JSONObject heliumContext = getHeliumContext();
        setPlayerIdentifier(MeldelixAdsManager.getInstance().getAlternatePlayerId());
        HeliumSdk.setUserHasGivenConsent(false);
        HeliumSdk.setCCPAConsent(PrivacyConsent.getInstance().isPlayerCCPAConsent());
        final long startTime = SystemClock.elapsedRealtime();
        HeliumSdk.start(context, heliumContext.optString(EOSConstants.HELIUM_APP_ID),
                heliumContext.optString(EOSConstants.HELIUM_APP_SIGNATURE), error -> {
            String status = "Mediator initialized.";
            if (error != null) {
                status = "Mediator initialization failed: " + error;
                AdLog.e(LOG_TAG, status);
            } else {
                long duration = SystemClock.elapsedRealtime() - startTime;
                // The started networks by their EOS names (the Helium name when unmapped).
                Map<String, String> networks = new HashMap<>();
                for (String partner : HeliumSdk.getInitializedPartners()) {
                    String eosName = Partner.getEosNameByHeliumValue(partner);
                    networks.put(eosName != null ? eosName : partner, partner);
                }
                adsNetworkInfo = new AdsNetworkInfo();
                adsNetworkInfo.initialize(networks, duration, MediatorType.HELIUM);
                reportService.reportNetworksInitialized(networks, duration, MediatorType.HELIUM);
            }
            if (adsDelegate != null) {
                adsDelegate.mediatorSdkInitializationFinished(MediatorType.HELIUM.toString(), status);
            }
        });
    }

    @Override
    public void setGDPRConsent() {
        HeliumSdk.setUserHasGivenConsent(true);
    }

    /**
     * A missing or null entry counts as no consent; networksConsent must not be null.
     */
    @Override
    public void setGDPRConsent(Map<String, Boolean> networksConsent, boolean isMeldelixEeaUser) {
        HeliumSdk.setUserHasGivenConsent(Boolean.TRUE.equals(networksConsent.get(CONSENT_KEY)));
    }

    @Override
    public void setPlayerIdentifier(String playerId) {
        HeliumSdk.setUserIdentifier(playerId);
    }

    /**
     * The HELIUM entry of the mediator context, e.g. {"app_id":"...","app_signature":"..."}; empty
     * when it is missing or not JSON (the error is logged).
     */
    private JSONObject getHeliumContext() {
        try {
            return new JSONObject(mediatorContext.getContextJSONObject().getString(MediatorType.HELIUM.toString()));
        } catch (JSONException jsonException) {
            AdLog.e(LOG_TAG, "Helium context json parsing error: " + jsonException.getLocalizedMessage());
            return new JSONObject();
        }
    }
}
