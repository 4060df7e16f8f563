package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.MediatorContext;
import com.meldelix.sdk.mobileads.config.MeldelixConfiguration;
import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.mediator.Mediator;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * The native SDK's start and hub. Unity starts it with the game's activity, an AdsDelegate and the
 * start options: it points the API calls at the options' address, starts the configuration (with
 * its report and remote services), reads the experiment assignments and starts the mediator that
 * zade_mediator names. The game's consent goes through it to PrivacyConsent and the mediator.
 */
public class MeldelixAdsManager {
    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName();

    public static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();

    private MeldelixConfiguration mConfiguration;
    private Mediator mMediator;
    private String mAlternatePlayerId;
    private List<String> mNetworkDisableList = Collections.emptyList();
    private boolean mAmazonPrebidEnabled;
    private JSONObject mBannerFlags = new JSONObject();
    private AdsDelegate mAdsDelegate;

    public static MeldelixAdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK's start, as Unity calls it. Starting again starts everything anew with the new
     * options.
     */
    public static void start(Activity activity, AdsDelegate adsDelegate, ClientConfigOptions options) {
        INSTANCE.startInternal(activity, adsDelegate, options);
    }

    private void startInternal(Activity activity, AdsDelegate adsDelegate, ClientConfigOptions options) {
        ApiCall.setDefaultURL(options.getApiUrl());
        mAlternatePlayerId = options.getAlternatePlayerId();
        mAdsDelegate = adsDelegate;
        mConfiguration = new MeldelixConfiguration();
        mConfiguration.start(activity, adsDelegate, options);

        EOSAssignment amazon = options.getEOSAssignment(EOSConstants.AMAZON_PREBID_ASSIGNMENT_KEY);
        mAmazonPrebidEnabled = amazon != null && amazon.eosAssignmentEnabled();
        mBannerFlags = mConfiguration.getAssignmentJson(EOSConstants.BANNER_ASSIGNMENT_KEY, EOSConstants.JSON_VARIABLE, "{}");
        // zade_network_init maps network names to whether they initialize, e.g. {"meta":false}.
        JSONObject networkInit = mConfiguration.getAssignmentJson(EOSConstants.NETWORK_INIT_ASSIGNMENT_KEY,
                EOSConstants.JSON_VARIABLE, EOSConstants.NETWORK_INIT_DEFAULT_JSON);
        List<String> disabled = new ArrayList<>();
        for (Iterator<String> networks = networkInit.keys(); networks.hasNext(); ) {
            String network = networks.next();
            if (!networkInit.optBoolean(network, true)) {
                disabled.add(network);
            }
        }
        mNetworkDisableList = disabled;
        startMediator(activity, adsDelegate, options.getEOSAssignment(EOSConstants.MEDIATOR_ASSIGNMENT_KEY));
    }

    /**
     * Creates, initializes and starts the mediator the assignment names, then passes it a consent
     * the game gave before. A missing, unknown or unavailable mediator is logged and skipped.
     */
    private void startMediator(Activity activity, AdsDelegate adsDelegate, EOSAssignment assignment) {
        mMediator = null;
        String name = assignment != null ? assignment.getVariable(EOSConstants.MEDIATOR_VARIABLE_KEY) : null;
        Mediator mediator = createMediator(name);
        if (mediator == null) {
            AdLog.w(LOG_TAG, "No mediator started for " + EOSConstants.MEDIATOR_ASSIGNMENT_KEY + " mediator " + name);
            return;
        }
        JSONObject context = mConfiguration.getAssignmentJson(EOSConstants.MEDIATOR_ASSIGNMENT_KEY,
                EOSConstants.CONTEXT_KEY, EOSConstants.MEDIATOR_DEFAULT_CONTEXT);
        mediator.initialize(activity, adsDelegate, mConfiguration.getReportService(), new MediatorContext(context));
        mMediator = mediator;
        mediator.initializeSdkIfNecessary();
        if (PrivacyConsent.getInstance().getStatus() == PrivacyConsent.Status.Yes) {
            mediator.setGDPRConsent();
        }
    }

    private static Mediator createMediator(String name) {
        MediatorType type;
        try {
            type = MediatorType.valueOf(String.valueOf(name).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (type) {
            case APPLOVIN:
                return new AppLovinMediator();
            case HELIUM:
                return new HeliumMediator();
            default:
                return null;
        }
    }

    /**
     * The player's GDPR consent as the game gives it: kept in PrivacyConsent and passed to the
     * mediator, now or when it starts. Withdrawn, no network keeps consent.
     */
    public static void setGDPRConsent(boolean consent) {
        PrivacyConsent.getInstance().setStatus(consent ? PrivacyConsent.Status.Yes : PrivacyConsent.Status.No);
        Mediator mediator = INSTANCE.mMediator;
        if (mediator != null && consent) {
            mediator.setGDPRConsent();
        } else if (mediator != null) {
            mediator.setGDPRConsent(Collections.<String, Boolean>emptyMap(), false);
        }
    }

    /**
     * The configuration the SDK started with; its remote and report services talk to the ad
     * server. Null before the start.
     */
    public AdConfiguration getConfiguration() {
        return mConfiguration;
    }

    public String getAlternatePlayerId() {
        return mAlternatePlayerId;
    }

    /**
     * The networks whose initialization zade_network_init disables, by their EOS names.
     */
    public List<String> getNetworkDisableList() {
        return mNetworkDisableList;
    }

    /**
     * Opens the mediator's mediation debugger; false when no mediator has one.
     */
    public static boolean showMediationDebugger() {
        Mediator mediator = INSTANCE.mMediator;
        return mediator != null && mediator.showMediationDebugger();
    }

    public static boolean isAmazonPrebidEnabled() {
        return INSTANCE.mAmazonPrebidEnabled;
    }

    public static boolean isBannerHiddenLoadEnabled() {
        return INSTANCE.mBannerFlags.optBoolean(EOSConstants.BANNER_HIDDEN_LOAD_ENABLED_KEY);
    }

    public static boolean isAdaptiveBannerRotateEnabled() {
        return INSTANCE.mBannerFlags.optBoolean(EOSConstants.ADAPTIVE_BANNER_ROTATE_ENABLED_KEY);
    }

    public static boolean isHeliumSuperBannerEnabled() {
        return INSTANCE.mBannerFlags.optBoolean(EOSConstants.HELIUM_SUPER_BANNER_ENABLED);
    }

    public static boolean isDestroyHeliumBannersBeforeLoadDisabled() {
        return INSTANCE.mBannerFlags.optBoolean(EOSConstants.DESTROY_HELIUM_BANNERS_DISABLED_KEY);
    }

    /**
     * Loads a slot's custom content for the game: the slot's custom-content line items, at most
     * the configured number, selected at the ad server. The delegate gets the items, or the error
     * when the selection failed or found none.
     */
    public static void loadCustomContent(final String adSlotName, final CustomContentDelegate delegate) {
        final AdConfiguration configuration = INSTANCE.mConfiguration;
        configuration.getRemoteService().selectAds(adSlotName, LineItem.AdSlotType.CustomContent, null, result -> {
            List<CustomContent> items = CustomContent.getCustomContent(result.ads, configuration.getMaxCustomContentLineItems());
            if (items.isEmpty()) {
                delegate.onFailedLoadCustomContent(result.requestId,
                        result.errorMessage != null ? result.errorMessage : "No custom content for slot " + adSlotName);
            } else {
                delegate.onLoadedCustomContent(items, result.requestId);
            }
        });
    }

    /**
     * Creates the banner view of an ad slot with its BannerController. Unity sets its delegate and
     * targeting, and adds it to the layout on the main thread: the first ad loads once it is visible.
     */
    public static BannerView createBannerView(Activity activity, String adSlotName) {
        BannerView bannerView = new BannerView(activity);
        bannerView.initialize(new BannerController(activity, new BannerControllerParameters(adSlotName, bannerView)));
        return bannerView;
    }

    /**
     * The AdsDelegate the SDK started with: it processes the credits that rewarded ads grant.
     */
    AdsDelegate getAdsDelegate() {
        return mAdsDelegate;
    }

    /**
     * The full-screen controllers, one per slot and kind, that the slot's surfacing points share.
     */
    private final Map<String, FullScreenController<?>> mFullScreenControllers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T extends FullScreenController<?>> T getFullScreenController(LineItem.AdSlotType type, String adSlotName,
            Function<String, T> create) {
        return (T) INSTANCE.mFullScreenControllers.computeIfAbsent(type.getKey() + ":" + adSlotName, key -> create.apply(adSlotName));
    }

    static void removeFullScreenController(FullScreenController<?> controller) {
        INSTANCE.mFullScreenControllers.values().remove(controller);
    }

    /**
     * The slot's interstitial controller, shared by Unity's interstitial ads and the DAP icons of
     * the slot.
     */
    static InterstitialController createInterstitialControllerInternal(Activity activity, String adSlotName) {
        return getFullScreenController(LineItem.AdSlotType.Interstitial, adSlotName, slot -> new InterstitialController(activity, slot));
    }

    static RewardedController createRewardedControllerInternal(Activity activity, String adSlotName) {
        return getFullScreenController(LineItem.AdSlotType.Rewarded, adSlotName, slot -> new RewardedController(activity, slot));
    }

    /**
     * Unity's interstitial ad of a slot; Unity sets its delegate, loads and shows it on the main
     * thread. The same holds for the rewarded and prestitial ads below.
     */
    public static InterstitialAd getInterstitialAd(Activity activity, String adSlotName) {
        return new InterstitialAd(createInterstitialControllerInternal(activity, adSlotName));
    }

    public static RewardedAd getRewardedAd(Activity activity, String adSlotName) {
        return new RewardedAd(createRewardedControllerInternal(activity, adSlotName));
    }

    public static PrestitialAd getPrestitialAd(Activity activity, String adSlotName) {
        return new PrestitialAd(getFullScreenController(LineItem.AdSlotType.Prestitial, adSlotName,
                slot -> new PrestitialController(activity, slot)));
    }

    /**
     * Creates the DAP icon view of an ad slot with its DAPController. Unity sets its delegate and
     * precaches it (the icon loads hidden, with its full-screen ad), then shows it on a surface with
     * showDAPIcon, on the main thread.
     */
    public static DAPView createDAPView(Activity activity, String adSlotName) {
        DAPView dapView = new DAPView(activity);
        dapView.initialize(new DAPController(activity, new BannerControllerParameters(adSlotName, dapView)));
        return dapView;
    }
}
