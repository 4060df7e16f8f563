/*
 * Declares the SDK's configuration. It has read-only accessors for ad, retry, event and cache
 * settings, and identity values (app id, client id, player id, snid, zid) that also have setters.
 * Each of the two services has a getter and a setter. start takes the context, the delegate and
 * the start options, like AdReportService.start, and pause, resume and destroy follow it.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

import java.util.List;

/**
 * The SDK's settings and its services: the remote service that selects line items and the report
 * service that records ad events. It is started with the SDK's start options.
 */
public interface AdConfiguration {
    void beginUpdatingConfig();
    void destroy();
    String getAppId();
    int getClientId();
    int getClientSideStorageValueExpiration();
    String getConfigVersion();
    long getDefaultBannerExpirySeconds();
    long getDefaultBannerLoadDelaySeconds();
    int getDefaultBannerRotationInterval();
    long getDefaultBannerTimeoutSeconds();
    int getDefaultDapRotationInterval();
    int getDefaultInterstitialAdFrequency();
    int getDefaultInterstitialCloseDelaySeconds();
    int getDefaultInterstitialTimeoutSeconds();
    int getDefaultPrestitialLoadIntervalSeconds();
    int getEventRecordMax();
    long getEventRetryInterval();
    int getEventRetryLimit();
    long getIncentivizedCreditRetryInterval();
    int getIncentivizedCreditRetryLimit();
    /**
     * This getter and the retry delay base are doubles, as is getSelectAdsRetryDelayMultiplier,
     * while getLoadRetryBackoffExponent is a float. Every other numeric setting is an int or a
     * long.
     */
    double getIncentivizedCreditValidationInitialDelayInSeconds();
    double getIncentivizedCreditValidationRetryDelayBase();
    int getIncentivizedCreditValidationRetryLimit();
    String getLatestZADEVersion();
    float getLoadRetryBackoffExponent();
    long getLoadRetryDurationSeconds();
    long getLoadTimeoutSeconds();
    int getMaxBannerLineItems();
    int getMaxCustomContentLineItems();
    int getMaxInterstitialLineItems();
    String getPlayerId();
    int getPrecacheTTL();
    int getProviderTimeout();
    String getRedirectorHost();
    /**
     * Each service getter has a matching setter, so the instance handed out can be replaced after
     * start.
     */
    AdRemoteService getRemoteService();
    AdReportService getReportService();
    List<String> getSelectAdsCacheBlacklist();
    int getSelectAdsCacheConnectionTimeout();
    long getSelectAdsCacheTTL();
    int getSelectAdsMaxLineItems();
    String getSelectAdsOutputFormat();
    long getSelectAdsRetryDelayInitial();
    double getSelectAdsRetryDelayMultiplier();
    int getSelectAdsRetryMax();
    int getSnid();
    String getStandInPayload();
    String getStandInPayloadType();
    List<Long> getXPromoInstalledGames();
    String getZid();
    boolean isDevelopmentModeEnabled();
    boolean isSelectAdsCacheEnabled();
    void pause();
    void resume();
    /**
     * AdReportService has its own setAdsDelegate, and both start methods also take a delegate.
     */
    void setAdsDelegate(AdsDelegate adsDelegate);
    void setAppId(String mAppId);
    void setClientId(int clientId);
    void setPlayerId(String playerId);
    void setRemoteService(AdRemoteService remoteService);
    void setReportService(AdReportService reportService);
    void setSnid(int snid);
    void setZid(String zid);
    boolean shouldLogMoat();
    boolean shouldReportEvents();
    boolean shouldRetryInterstitialLoad();
    boolean shouldRetryPrestitialLoad();
    boolean shouldRetryRewardedLoad();
    void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions);
}
