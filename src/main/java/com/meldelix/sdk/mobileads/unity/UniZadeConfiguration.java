/*
 * Supplies an ad configuration whose only working part is a remote-service delegate. The delegate
 * is created once in the constructor and is handed a creative adapter through SetHandle. Every
 * other getter returns a fixed zero, false or null, and every setter and lifecycle method ignores
 * its input, so values passed to setAppId, setSnid and the like are never read back. Code calling
 * into this configuration gets the same answers regardless of what was set or started.
 */
package com.meldelix.sdk.mobileads.unity;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdRemoteService;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

import java.util.List;

public class UniZadeConfiguration implements AdConfiguration
{
	/**
	 * Never replaced after construction; setRemoteService below does not change it.
	 */
	private UniZadeAdRemoteServiceDelegate mAdRemoteService;

	public UniZadeConfiguration() {
		mAdRemoteService = new UniZadeAdRemoteServiceDelegate();
	}
	
	/**
	 * Passes the adapter straight to the delegate; this class keeps no reference of its own.
	 */
	public void SetHandle(CreativeAdapter creativeAdapter){
		mAdRemoteService.SetHandle(creativeAdapter);
	}	
	
	/**
	 * Lifecycle calls here, like pause, resume and start below, have no effect, so no
	 * configuration is fetched or updated.
	 */
	@Override
	public void beginUpdatingConfig() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getAppId() {
		// Null even after setAppId, which discards its argument.
		return null;
	}

	@Override
	public int getClientId() {
		// Zero does not reflect setClientId, which is ignored.
		return 0;
	}

	@Override
	public int getClientSideStorageValueExpiration() {
		return 0;
	}

	@Override
	public String getConfigVersion() {
		return null;
	}

	/**
	 * All default banner and interstitial timings below are zero.
	 */
	@Override
	public long getDefaultBannerExpirySeconds() {
		return 0;
	}

	@Override
	public long getDefaultBannerLoadDelaySeconds() {
		return 0;
	}

	@Override
	public int getDefaultBannerRotationInterval() {
		return 0;
	}

	@Override
	public long getDefaultBannerTimeoutSeconds() {
		return 0;
	}

	@Override
	public int getDefaultDapRotationInterval() {
		return 0;
	}

	@Override
	public int getDefaultInterstitialAdFrequency() {
		return 0;
	}

	@Override
	public int getDefaultInterstitialCloseDelaySeconds() {
		return 0;
	}

	@Override
	public int getDefaultInterstitialTimeoutSeconds() {
		return 0;
	}

	@Override
	public int getDefaultPrestitialLoadIntervalSeconds() {
		return 0;
	}

	@Override
	public int getEventRecordMax() {
		return 0;
	}

	/**
	 * Event and incentivized-credit retry limits and intervals are all zero.
	 */
	@Override
	public long getEventRetryInterval() {
		return 0;
	}

	@Override
	public int getEventRetryLimit() {
		return 0;
	}

	@Override
	public long getIncentivizedCreditRetryInterval() {
		return 0;
	}

	@Override
	public int getIncentivizedCreditRetryLimit() {
		return 0;
	}

	@Override
	public double getIncentivizedCreditValidationInitialDelayInSeconds() {
		return 0;
	}

	@Override
	public double getIncentivizedCreditValidationRetryDelayBase() {
		return 0;
	}

	@Override
	public int getIncentivizedCreditValidationRetryLimit() {
		return 0;
	}

	@Override
	public String getLatestZADEVersion() {
		return null;
	}

	/**
	 * Load retry and timeout values are zero as well.
	 */
	@Override
	public float getLoadRetryBackoffExponent() {
		return 0;
	}

	@Override
	public long getLoadRetryDurationSeconds() {
		return 0;
	}

	@Override
	public long getLoadTimeoutSeconds() {
		return 0;
	}

	/**
	 * Line-item maximums here and for select-ads are zero.
	 */
	@Override
	public int getMaxBannerLineItems() {
		return 0;
	}

	@Override
	public int getMaxCustomContentLineItems() {
		return 0;
	}

	@Override
	public int getMaxInterstitialLineItems() {
		return 0;
	}

	@Override
	public String getPlayerId() {
		return null;
	}

	@Override
	public int getPrecacheTTL() {
		return 0;
	}

	@Override
	public int getProviderTimeout() {
		return 0;
	}

	@Override
	public String getRedirectorHost() {
		return null;
	}

	@Override
	public AdRemoteService getRemoteService() {
		// The one getter backed by real state: it returns the same delegate instance on every
		// call.
		return mAdRemoteService;
	}

	@Override
	public AdReportService getReportService() {
		// No report service is provided, and setReportService does not add one.
		return null;
	}

	@Override
	public List<String> getSelectAdsCacheBlacklist() {
		// Null rather than an empty list, so callers iterating it must check for null.
		return null;
	}

	@Override
	public int getSelectAdsCacheConnectionTimeout() {
		return 0;
	}

	@Override
	public long getSelectAdsCacheTTL() {
		return 0;
	}

	@Override
	public int getSelectAdsMaxLineItems() {
		return 0;
	}

	@Override
	public String getSelectAdsOutputFormat() {
		return null;
	}

	@Override
	public long getSelectAdsRetryDelayInitial() {
		return 0;
	}

	@Override
	public double getSelectAdsRetryDelayMultiplier() {
		return 0;
	}

	@Override
	public int getSelectAdsRetryMax() {
		return 0;
	}

	@Override
	public int getSnid() {
		// Zero regardless of setSnid.
		return 0;
	}

	@Override
	public String getStandInPayload() {
		return null;
	}

	@Override
	public String getStandInPayloadType() {
		return null;
	}

	@Override
	public List<Long> getXPromoInstalledGames() {
		return null;
	}

	@Override
	public String getZid() {
		return null;
	}

	/**
	 * Every boolean feature and retry flag here and below is false.
	 */
	@Override
	public boolean isDevelopmentModeEnabled() {
		return false;
	}

	@Override
	public boolean isSelectAdsCacheEnabled() {
		return false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void setAdsDelegate(AdsDelegate adsDelegate) {
	}

	@Override
	public void setAppId(String mAppId) {
	}

	@Override
	public void setClientId(int clientId) {
	}

	@Override
	public void setPlayerId(String playerId) {
	}

	/**
	 * Ignores the argument; getRemoteService keeps returning the constructor's delegate.
	 */
	@Override
	public void setRemoteService(AdRemoteService remoteService) {
	}

	@Override
	public void setReportService(AdReportService reportService) {
	}

	@Override
	public void setSnid(int snid) {
	}

	@Override
	public void setZid(String zid) {
	}

	@Override
	public boolean shouldLogMoat() {
		return false;
	}

	@Override
	public boolean shouldReportEvents() {
		return false;
	}

	@Override
	public boolean shouldRetryInterstitialLoad() {
		return false;
	}

	@Override
	public boolean shouldRetryPrestitialLoad() {
		return false;
	}

	@Override
	public boolean shouldRetryRewardedLoad() {
		return false;
	}

	/**
	 * Does nothing with the context, delegate or options.
	 */
	@Override
	public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions) {
	}
}
