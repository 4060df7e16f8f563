/*
 * Holds the SDK's settings in one JSON object, mValues, which starts as the parsed defaults and is
 * rebuilt whenever beginUpdatingConfig runs. start copies the identities from the options, builds
 * the remote and report services, starts the report service and then reads the assignment values.
 * getAssignmentJson and the lifecycle methods dereference fields that start sets, so start must
 * run first. Each typed getter reads one key of mValues with an org.json opt call, so it never
 * throws on a missing or mistyped value.
 */
package com.meldelix.sdk.mobileads.config;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdRemoteService;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.service.ApiToken;
import com.meldelix.sdk.mobileads.service.MeldelixRemoteService;
import com.meldelix.sdk.mobileads.service.MeldelixReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native SDK's configuration: the identities of the start options, and the values of the
 * zade_config assignment's JSON (variable "json", keys named as the getters, e.g.
 * "defaultBannerRotationInterval"), with the defaults below where it has none. It owns the remote
 * service, which selects line items, and the report service, which reports events and starts the
 * session; both talk to the ad server.
 */
public class MeldelixConfiguration implements AdConfiguration {
    /**
     * This is lenient JSON, with unquoted keys and single-quoted strings, which org.json's parser
     * accepts. latestZADEVersion, redirectorHost, standInPayload and standInPayloadType are
     * absent, so their getters return null unless the assignment supplies them.
     */
    private static final String DEFAULTS = "{clientSideStorageValueExpiration:86400, configVersion:'1',"
            + " defaultBannerExpirySeconds:3600, defaultBannerLoadDelaySeconds:0, defaultBannerRotationInterval:30,"
            + " defaultBannerTimeoutSeconds:10, defaultDapRotationInterval:60, defaultInterstitialAdFrequency:1,"
            + " defaultInterstitialCloseDelaySeconds:5, defaultInterstitialTimeoutSeconds:10,"
            + " defaultPrestitialLoadIntervalSeconds:300, eventRecordMax:100, eventRetryInterval:30, eventRetryLimit:3,"
            + " incentivizedCreditRetryInterval:30, incentivizedCreditRetryLimit:3,"
            + " incentivizedCreditValidationInitialDelayInSeconds:1, incentivizedCreditValidationRetryDelayBase:2,"
            + " incentivizedCreditValidationRetryLimit:3, loadRetryBackoffExponent:2, loadRetryDurationSeconds:60,"
            + " loadTimeoutSeconds:30, maxBannerLineItems:5, maxCustomContentLineItems:10, maxInterstitialLineItems:5,"
            + " precacheTTL:3600, providerTimeout:10, selectAdsCacheBlacklist:[], selectAdsCacheConnectionTimeout:5000,"
            + " selectAdsCacheTTL:0, selectAdsMaxLineItems:10, selectAdsOutputFormat:'json', selectAdsRetryDelayInitial:1,"
            + " selectAdsRetryDelayMultiplier:2, selectAdsRetryMax:3, developmentModeEnabled:false,"
            + " selectAdsCacheEnabled:false, shouldLogMoat:false, shouldReportEvents:true,"
            + " shouldRetryInterstitialLoad:true, shouldRetryPrestitialLoad:true, shouldRetryRewardedLoad:true}";

    /**
     * Set by start and read only by getXPromoInstalledGames.
     */
    private Context mContext;
    /**
     * Null until start; getAssignmentJson calls it directly, so it throws NullPointerException if
     * used before start.
     */
    private ClientConfigOptions mOptions;
    /**
     * Parsed at construction so the getters return defaults even before start. It is replaced as a
     * whole, never edited in place.
     */
    private JSONObject mValues = defaults();
    private AdRemoteService mRemoteService;
    private AdReportService mReportService;
    /**
     * These identity copies can be changed by the setters independently of the options.
     */
    private String mAppId;
    private int mClientId;
    private String mPlayerId;
    private int mSnid;
    private String mZid;

    /**
     * Takes the identities of the options, creates the services, starts the report service (which
     * starts the session) and reads the configuration values.
     */
    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions options) {
        mContext = context;
        mOptions = options;
        mAppId = options.getAppId();
        mClientId = options.getClientId();
        mPlayerId = options.getPlayerId();
        mSnid = options.getSnid();
        mZid = options.getZid();
        // The token is built from the options' values at start, so a later setAppId or setSnid
        // does not change it.
        ApiToken token = new ApiToken(options.getAuthToken(), options.getAppId(), options.getSnid());
        mRemoteService = new MeldelixRemoteService(this, token);
        mReportService = new MeldelixReportService(this);
        mReportService.start(context, adsDelegate, options);
        // This must follow the report service's creation because getAssignmentJson hands
        // mReportService to the parser to report a bad JSON; called earlier, it would receive
        // null.
        beginUpdatingConfig();
    }

    /**
     * The JSON in the variable of an experiment's assignment, or the default when the game gave no
     * such assignment or variable. A JSON that does not parse is reported and the default used.
     */
    public JSONObject getAssignmentJson(String experiment, String variable, String defaultJson) {
        EOSAssignment assignment = mOptions.getEOSAssignment(experiment);
        // A missing assignment is replaced by one with this experiment name and null values, so
        // every case goes through the same getJsonFromKey path with the default.
        if (assignment == null) {
            assignment = new EOSAssignment(experiment, null, null);
        }
        JSONObject json = EOSAssignment.getJsonFromKey(assignment, variable, defaultJson, mReportService, new AdValidation());
        // A null result becomes an empty object, so callers never need a null check.
        return json != null ? json : new JSONObject();
    }

    /**
     * Reads the values again from the zade_config assignment.
     */
    @Override
    public void beginUpdatingConfig() {
        // The merge starts from a freshly parsed defaults object each time, so a key dropped from
        // the assignment returns to its default instead of keeping the value from the previous
        // read.
        JSONObject values = defaults();
        JSONObjectBuilder.copyJSON(getAssignmentJson(EOSConstants.CONFIG_ASSIGNMENT_KEY, EOSConstants.JSON_VARIABLE, "{}"), values);
        // Assigned only after the merge is complete, so no getter in this thread reads a
        // half-merged object.
        mValues = values;
    }

    private static JSONObject defaults() {
        try {
            // Parsing can fail only if the constant itself is malformed. The exception is rethrown
            // unchecked, so the failure shows up when the object is constructed.
            return new JSONObject(DEFAULTS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void destroy() {
        // The lifecycle calls are passed straight to the report service, so before start (or
        // setReportService) they throw NullPointerException.
        mReportService.destroy();
    }

    @Override
    public void pause() {
        mReportService.pause();
    }

    @Override
    public void resume() {
        mReportService.resume();
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
        mReportService.setAdsDelegate(adsDelegate);
    }

    @Override public String getAppId() { return mAppId; }
    @Override public void setAppId(String appId) { mAppId = appId; }
    @Override public int getClientId() { return mClientId; }
    @Override public void setClientId(int clientId) { mClientId = clientId; }
    @Override public String getPlayerId() { return mPlayerId; }
    @Override public void setPlayerId(String playerId) { mPlayerId = playerId; }
    @Override public int getSnid() { return mSnid; }
    @Override public void setSnid(int snid) { mSnid = snid; }
    @Override public String getZid() { return mZid; }
    @Override public void setZid(String zid) { mZid = zid; }
    @Override public AdRemoteService getRemoteService() { return mRemoteService; }
    /**
     * Swapping the report service also changes where getAssignmentJson reports parse errors.
     */
    @Override public void setRemoteService(AdRemoteService remoteService) { mRemoteService = remoteService; }
    @Override public AdReportService getReportService() { return mReportService; }
    @Override public void setReportService(AdReportService reportService) { mReportService = reportService; }

    /**
     * The maker's other games installed on this device, as saved on it.
     */
    @Override
    public List<Long> getXPromoInstalledGames() {
        JSONArray games = ConfigHelper.getXPromoInstalledGames(mContext);
        List<Long> gameIds = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            // optLong turns a numeric string into its number and anything else into 0: ["12", "x"]
            // gives [12, 0].
            gameIds.add(games.optLong(i));
        }
        return gameIds;
    }

    @Override
    public List<String> getSelectAdsCacheBlacklist() {
        JSONArray slots = mValues.optJSONArray("selectAdsCacheBlacklist");
        List<String> blacklist = new ArrayList<>();
        // The loop condition checks slots for null before each pass, so a missing or non-array key
        // yields an empty list. optString turns a non-string entry such as 5 into "5".
        for (int i = 0; slots != null && i < slots.length(); i++) {
            blacklist.add(slots.optString(i));
        }
        return blacklist;
    }

    /**
     * Each opt call returns 0, false or "" for a missing key. A value of the wrong type, such as
     * "abc" for an int key, reads as 0.
     */
    @Override public int getClientSideStorageValueExpiration() { return mValues.optInt("clientSideStorageValueExpiration"); }
    @Override public String getConfigVersion() { return mValues.optString("configVersion"); }
    @Override public long getDefaultBannerExpirySeconds() { return mValues.optLong("defaultBannerExpirySeconds"); }
    @Override public long getDefaultBannerLoadDelaySeconds() { return mValues.optLong("defaultBannerLoadDelaySeconds"); }
    @Override public int getDefaultBannerRotationInterval() { return mValues.optInt("defaultBannerRotationInterval"); }
    @Override public long getDefaultBannerTimeoutSeconds() { return mValues.optLong("defaultBannerTimeoutSeconds"); }
    @Override public int getDefaultDapRotationInterval() { return mValues.optInt("defaultDapRotationInterval"); }
    @Override public int getDefaultInterstitialAdFrequency() { return mValues.optInt("defaultInterstitialAdFrequency"); }
    @Override public int getDefaultInterstitialCloseDelaySeconds() { return mValues.optInt("defaultInterstitialCloseDelaySeconds"); }
    @Override public int getDefaultInterstitialTimeoutSeconds() { return mValues.optInt("defaultInterstitialTimeoutSeconds"); }
    /**
     * Seconds; PrestitialController multiplies this by 1000 to compare against uptime
     * milliseconds.
     */
    @Override public int getDefaultPrestitialLoadIntervalSeconds() { return mValues.optInt("defaultPrestitialLoadIntervalSeconds"); }
    @Override public int getEventRecordMax() { return mValues.optInt("eventRecordMax"); }
    @Override public long getEventRetryInterval() { return mValues.optLong("eventRetryInterval"); }
    @Override public int getEventRetryLimit() { return mValues.optInt("eventRetryLimit"); }
    @Override public long getIncentivizedCreditRetryInterval() { return mValues.optLong("incentivizedCreditRetryInterval"); }
    @Override public int getIncentivizedCreditRetryLimit() { return mValues.optInt("incentivizedCreditRetryLimit"); }
    /**
     * optDouble returns NaN instead of 0 when the value is missing or not numeric.
     */
    @Override public double getIncentivizedCreditValidationInitialDelayInSeconds() { return mValues.optDouble("incentivizedCreditValidationInitialDelayInSeconds"); }
    @Override public double getIncentivizedCreditValidationRetryDelayBase() { return mValues.optDouble("incentivizedCreditValidationRetryDelayBase"); }
    @Override public int getIncentivizedCreditValidationRetryLimit() { return mValues.optInt("incentivizedCreditValidationRetryLimit"); }
    /**
     * The explicit null fallback lets callers tell an unset key apart from an empty string.
     */
    @Override public String getLatestZADEVersion() { return mValues.optString("latestZADEVersion", null); }
    /**
     * The double is narrowed to float, so the default 2 becomes 2.0f.
     */
    @Override public float getLoadRetryBackoffExponent() { return (float) mValues.optDouble("loadRetryBackoffExponent"); }
    @Override public long getLoadRetryDurationSeconds() { return mValues.optLong("loadRetryDurationSeconds"); }
    @Override public long getLoadTimeoutSeconds() { return mValues.optLong("loadTimeoutSeconds"); }
    @Override public int getMaxBannerLineItems() { return mValues.optInt("maxBannerLineItems"); }
    @Override public int getMaxCustomContentLineItems() { return mValues.optInt("maxCustomContentLineItems"); }
    @Override public int getMaxInterstitialLineItems() { return mValues.optInt("maxInterstitialLineItems"); }
    @Override public int getPrecacheTTL() { return mValues.optInt("precacheTTL"); }
    @Override public int getProviderTimeout() { return mValues.optInt("providerTimeout"); }
    @Override public String getRedirectorHost() { return mValues.optString("redirectorHost", null); }
    @Override public int getSelectAdsCacheConnectionTimeout() { return mValues.optInt("selectAdsCacheConnectionTimeout"); }
    @Override public long getSelectAdsCacheTTL() { return mValues.optLong("selectAdsCacheTTL"); }
    @Override public int getSelectAdsMaxLineItems() { return mValues.optInt("selectAdsMaxLineItems"); }
    @Override public String getSelectAdsOutputFormat() { return mValues.optString("selectAdsOutputFormat"); }
    @Override public long getSelectAdsRetryDelayInitial() { return mValues.optLong("selectAdsRetryDelayInitial"); }
    @Override public double getSelectAdsRetryDelayMultiplier() { return mValues.optDouble("selectAdsRetryDelayMultiplier"); }
    @Override public int getSelectAdsRetryMax() { return mValues.optInt("selectAdsRetryMax"); }
    @Override public String getStandInPayload() { return mValues.optString("standInPayload", null); }
    @Override public String getStandInPayloadType() { return mValues.optString("standInPayloadType", null); }
    /**
     * optBoolean also accepts the strings "true" and "false", and falls back to false for anything
     * else.
     */
    @Override public boolean isDevelopmentModeEnabled() { return mValues.optBoolean("developmentModeEnabled"); }
    @Override public boolean isSelectAdsCacheEnabled() { return mValues.optBoolean("selectAdsCacheEnabled"); }
    @Override public boolean shouldLogMoat() { return mValues.optBoolean("shouldLogMoat"); }
    @Override public boolean shouldReportEvents() { return mValues.optBoolean("shouldReportEvents"); }
    @Override public boolean shouldRetryInterstitialLoad() { return mValues.optBoolean("shouldRetryInterstitialLoad"); }
    @Override public boolean shouldRetryPrestitialLoad() { return mValues.optBoolean("shouldRetryPrestitialLoad"); }
    @Override public boolean shouldRetryRewardedLoad() { return mValues.optBoolean("shouldRetryRewardedLoad"); }
}
