/*
 * Groups the string keys used to read experiment assignments and their variables: device fields,
 * the mediation assignment names with their JSON variable keys and defaults, feature toggle keys
 * and app credential keys. Each value is a key matched against assignment data, so changing one
 * breaks any lookup of that name.
 */
package com.meldelix.sdk.mobileads.eos;

public final class EOSConstants {
    // Private constructor to prevent instantiation
    private EOSConstants() {
    }

    public static final String AMAZON_APP_KEY = "amazon_app_key";

    // EOS Variable keys
    public static final String VERSION_TEXT = "version";
    /**
     * Prefix shared by every device.* key below it.
     */
    public static final String DEVICE_TEXT = "device.";
    public static final String OS_TEXT = "device.os";
    public static final String OS_VERSION_TEXT = "device.osVersion";
    public static final String ANDROID_TEXT = "Android";
    public static final String LOCALE_TEXT = "device.locale";
    public static final String COUNTRY_TEXT = "device.country";
    public static final String MANUFACTURER_TEXT = "device.manufacturer";
    public static final String MODEL_TEXT = "device.model";

    // Mediation EOS variable
    public static final String JSON_VARIABLE = "json";
    public static final String MEDIATOR_VARIABLE_KEY = "mediator";
    /**
     * An empty JSON object, which parses without error and so suits the default string passed to
     * getJsonFromKey.
     */
    public static final String MEDIATOR_DEFAULT_CONTEXT = "{}";
    // Mediation EOS assignments
    public static final String MEDIATOR_ASSIGNMENT_KEY = "zade_mediator";
    public static final String AMAZON_PREBID_ASSIGNMENT_KEY = "zade_amazon";
    public static final String EAGER_RELOAD_EXPIRED_ADS_ASSIGNMENT_KEY = "zade_expiredads_retry";
    public static final String CONFIG_ASSIGNMENT_KEY = "zade_config";
    public static final String BANNER_ASSIGNMENT_KEY = "zade_banner";
    public static final String ZADE_ILRD_ONLOADED_ASSIGNMENT_KEY = "zade_ilrd_onloaded";
    public static final String NETWORK_INIT_ASSIGNMENT_KEY = "zade_network_init";

    public static final String CONTEXT_KEY = "context";
    /**
     * Read by EOSAssignment.eosAssignmentEnabled; its value must be "true", in any letter case, to
     * enable.
     */
    public static final String ENABLED_KEY = "enabled";
    public static final String EAGER_RELOAD_EXPIRED_ADS_ENABLED_KEY = "eagerReloadExpiredAdsEnabled";
    public static final String ILRD_ONLOADED_ENABLED_KEY = "ilrdOnLoadedEnabled";
    public static final String NETWORK_INIT_ISADQUALITY_KEY = "ISAdQuality";
    /**
     * Parses to an empty JSON object when the network init assignment has no usable JSON.
     */
    public static final String NETWORK_INIT_DEFAULT_JSON = "{}";

    public static final String CONTEXT_PREFIX = "zade_";
    public static final String BANNER_HIDDEN_LOAD_ENABLED_KEY = "bannerHiddenLoadEnabled";
    public static final String BANNER_SIDE_LOAD_ENABLED_KEY = "bannerSideLoadEnabled";
    public static final String ADAPTIVE_BANNER_ROTATE_ENABLED_KEY = "adaptiveBannerRotateEnabled";
    public static final String DESTROY_HELIUM_BANNERS_DISABLED_KEY = "destroyHeliumBannersDisabled";
    public static final String HELIUM_SUPER_BANNER_ENABLED = "heliumSuperBannerEnabled";
    public static final String USE_BLOCKING_UI_THREAD_ENABLED_KEY = "useBlockingUiThread";

    public static final String HELIUM_APP_ID = "app_id";
    public static final String HELIUM_APP_SIGNATURE = "app_signature";
}
