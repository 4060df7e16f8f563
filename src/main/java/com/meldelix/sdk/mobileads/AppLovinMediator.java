package com.meldelix.sdk.mobileads;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.meldelix.sdk.mobileads.mediator.BaseMediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppLovinMediator implementation.
 *
 */
public class AppLovinMediator extends BaseMediator {
  private static final String LOG_TAG = AppLovinMediator.class.getSimpleName();
  private static final String SDK_KEY = "sdk_key";
    /**
     * Static, so one set is shared by every instance and rebuilt on each SDK initialization.
     */
    private static final Set<String> networkDisableList = new HashSet<>();
  private static String countryCode;
  private String sdkKey;

  private enum MediationAdapter {
      APS("aps", "AmazonAdMarketplaceMediationAdapter"),
      BIDMACHINE("bidmachine","BidMachineMediationAdapter"),
      CHARTBOOST("chartboost", "ChartboostMediationAdapter"),
      META("meta", "FacebookMediationAdapter"),
      FYBER("fyber", "InneractiveMediationAdapter"),
      GAM("gam", "GoogleAdManagerMediationAdapter"),
      GOOGLE("google", "GoogleMediationAdapter"),
      INMOBI("inmobi", "InMobiMediationAdapter"),
      IRONSOURCE("ironsource", "IronSourceMediationAdapter"),
      MINTEGRAL("mintegral", "MintegralMediationAdapter"),
      UNITYADS("unityads", "UnityAdsMediationAdapter"),
      VUNGLE("vungle", "VungleMediationAdapter");

      private final String eosValue;
      private final String className;
      MediationAdapter(String eosValue, String className) {
          this.eosValue = eosValue;
          this.className = className;
      }

      public String className() {
          return this.className;
      }

      public String eosValue() {
          return this.eosValue;
      }

      /**
       * Matching ignores case, so "META" finds META. A null or unknown value returns null.
       */
      public static MediationAdapter findByEosValue(String eosValue) {
          for (MediationAdapter adapter : MediationAdapter.values()) {
              if (adapter.eosValue.equalsIgnoreCase(eosValue)) return adapter;
          }
          return null;
      }
  }

    /**
     * The set is cleared first, so a null or empty input leaves every adapter enabled. Unknown
     * values are dropped.
     */
    private static void setNetworkDisableList(List<String> eosAdaptersDisableList) {
        networkDisableList.clear();
        if (eosAdaptersDisableList == null || eosAdaptersDisableList.isEmpty()) return;
        for (String adapterString : eosAdaptersDisableList) {
            MediationAdapter adapter = MediationAdapter.findByEosValue(adapterString);
            if (adapter != null) networkDisableList.add(adapter.className());
        }
    }

    /**
     * Check if the ad network specific initialization and loading, should be blocked because 
     * the network is disabled by EOS.
     * 
     * @param className The Networks canonical name.
     * @return boolean whether the network should be blocked.
     */
    public static boolean isMediationAdapterDisabled(String className) {
        // Compares case-sensitively against adapter class names such as
        // "FacebookMediationAdapter", not against the EOS values.
        return networkDisableList.contains(className);
    }

  /**
   * Method to initialize the AppLovin mediation SDK.
   */
  @Override
  public void initializeSdkIfNecessary() {
    // populate sdkKey from mediator context
      setSdkKey();

      // The builder takes sdkKey, so setSdkKey must run before it.
      AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
              .setMediationProvider("max")
              .build();
      // Pass AlternatePlayerID to AppLovinMediators set AlternatePlayerID
      setPlayerIdentifier(MeldelixAdsManager.getInstance().getAlternatePlayerId());
      // Player id, disable list and privacy flags are set before initialize so they apply when the
      // SDK starts. Consent starts false until setGDPRConsent.
      setNetworkDisableList(MeldelixAdsManager.INSTANCE.getNetworkDisableList());
      setHasUserConsent(false);
      setDoNotSell();
      setIsAgeRestrictedUser();
      // countryCode is set only in this callback.
      AppLovinSdk.getInstance(context).initialize(initConfig, configuration -> {
          AdLog.d(LOG_TAG, "AppLovin SDK Initialized.");
          if (adsDelegate != null) {
              adsDelegate.mediatorSdkInitializationFinished(MediatorType.APPLOVIN.toString(), "Mediator initialized.");
          }
          // populate countryCode
          countryCode = configuration.getCountryCode();
      });
  }

  /**
   * Update GDPR consent for network to start serving personalized ads.
   */
  @Override
  public void setGDPRConsent() {
      setHasUserConsent(true);
  }

  /**
   * Overloaded method to update various consents (check PrivacyConsent Interface)
   * required by ad Mediators, in the compliance of Child Privacy Laws.
   * @param networksConsent map containing network specific consent values.
   * @param forChildren whether the user is child or not.
   */

  @Override
  public void setGDPRConsent(Map<String, Boolean> networksConsent, boolean forChildren) {
      // A missing or null entry counts as no consent. networksConsent must not be null, and
      // forChildren is not used.
      Boolean hasUserConsent = networksConsent.get("applovin_max_mediation");
      setHasUserConsent(Boolean.TRUE.equals(hasUserConsent));
  }

    private void setHasUserConsent(boolean consent) {
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
        AdLog.d(LOG_TAG, "setHasUserConsent: " + consent);
    }
    private void setDoNotSell() {
        // Do-not-sell is the inverse of the player's CCPA consent.
        boolean doNotSell = !PrivacyConsent.getInstance().isPlayerCCPAConsent();
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context);
        AdLog.d(LOG_TAG, "setDoNotSell: " + doNotSell);
    }
    private void setIsAgeRestrictedUser(){
        // Age restricted users are always set to false.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AdLog.d(LOG_TAG, "setIsAgeRestrictedUser: " + false);
    }
  @Override
  public void setPlayerIdentifier(String playerId) {
    AppLovinSdk.getInstance(context)
        .getSettings()
        .setUserIdentifier(playerId);
  }

  @Override
  public boolean showMediationDebugger() {
    AppLovinSdk.getInstance(context).showMediationDebugger();
    return true;
  }

  /**
   * Getter to return country code.
   * 
   * @return Country code.
   * 
   */
  public static String getCountryCode() {
    // Null until the initialization callback has run.
    return countryCode;
  }

  private void setSdkKey() {
    // On a null context, a parse error, or a missing APPLOVIN entry or sdk_key (getString throws),
    // the error is logged and sdkKey keeps its previous value.
    try {
        JSONObject mediatorContextJSON = mediatorContext.getContextJSONObject();
        if (null == mediatorContextJSON) {
          AdLog.e(LOG_TAG, "Empty AppLovin context json string");
          return;
        }
        String networkSpecificContextStr = mediatorContextJSON.getString(MediatorType.APPLOVIN.toString());
        // If there is no network-specific context or the context is an empty JSON,
        // there is nothing to parse.
        if (null == networkSpecificContextStr || networkSpecificContextStr.equalsIgnoreCase("{}")) {
          return;
        }
        // Only the exact text "{}" is skipped above. Braces with whitespace inside still reach the
        // parser.
        JSONObject networkSpecificContext = new JSONObject(networkSpecificContextStr);
        sdkKey = networkSpecificContext.getString(SDK_KEY);
    } catch (JSONException jsonException) {
      AdLog.e(LOG_TAG, "AppLovin context json parsing error: " + jsonException.getLocalizedMessage(), jsonException);
    }
  }
}
