/*
 * Relays creative-adapter callbacks to the Unity side as named messages, each carrying a JSON
 * payload with the adapter's hashCode. SetHandle binds one adapter. The load, click, close-request
 * and load-failure callbacks pass the adapter they concern and are forwarded only when it is that
 * same instance. The other relayed callbacks carry no adapter and are always forwarded.
 * isCloseAllowed reports a flag set from outside through isCloseAllowedUpdate, and URLs open in a
 * browser using the stored activity context.
 */
package com.meldelix.sdk.mobileads.unity;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UniZadeCreativeAdapterDelegate implements CreativeAdapterDelegate, UniZadeUnityNativeInterface
{
	private static final String TAG = UniZadeCreativeAdapterDelegate.class.getSimpleName();
	private CreativeAdapter mCreativeAdapter;	
	/**
	 * Starts false, so close is refused until isCloseAllowedUpdate sets it.
	 */
	private boolean mCloseAllowed;
	private Context mActivityContext;
	
	public UniZadeCreativeAdapterDelegate(Context activityContext){
		mActivityContext = activityContext;
		mCloseAllowed = false;
	}
	
	/**
	 * Returns null when no adapter is bound, so messages sent before SetHandle carry a null
	 * payload.
	 */
	private JSONObject buildJsonWithHashCode(){
		if(mCreativeAdapter == null)
			return null;
				
		JSONObject json = new JSONObject();
		try {
			json.put("hashCode", mCreativeAdapter.hashCode());
		} catch (JSONException e) {
			// On a put failure the object, still empty, is returned and sent.
			Log.w(TAG, "Failure creating JSON for onAdContainterWrapper callback", e);
		}

		return json;
	}
	
	public void SetHandle(CreativeAdapter adapter){		
		mCreativeAdapter = adapter;
	}
	
	@Override
	public float getVolumeForAd() {
		// Constant 1.0, so this delegate never lowers ad volume.
		return 1.0f;
	}

	@Override
	public void handleSerialW2EProceed() {}

	@Override
	public boolean isCloseAllowed() {
		return mCloseAllowed;
	}
	
	public void isCloseAllowedUpdate(boolean closeAllowed)	{
		mCloseAllowed = closeAllowed;
	}	

	@Override
	public void onAdCollapsed() {
		// Not filtered by adapter, since this callback names none; the bound adapter's hashCode is
		// sent.
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterAdCollapsed", buildJsonWithHashCode());		
	}

	@Override
	public void onAdResized() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterAdResized", buildJsonWithHashCode());		
	}

	@Override
	public void onClickedAd(CreativeAdapter adapter) {
		// Reference comparison: callbacks from any adapter other than the bound one are dropped
		// silently, including every callback that arrives before SetHandle.
		if(mCreativeAdapter == adapter)
			UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterAdClicked", buildJsonWithHashCode());
	}

	@Override
	public void onCreatedView(View view, CreativeAdapter adapter) {
	}

	@Override
	public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
		if(mCreativeAdapter == adapter)
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterRequestClose", buildJsonWithHashCode());		
	}

	@Override
	public void onDirectAdClosed(CreativeAdapter adapter) {
	}

	@Override
	public void onDisplayedDirectAd(CreativeAdapter adapter) {
	}

	@Override
	public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
	}

	@Override
	public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorCode) {
		// Uses the same identity filter; the payload adds the error code under failedMessage next
		// to hashCode.
		if(mCreativeAdapter == creativeAdapter)	{
			JSONObject json = new JSONObject();
			try {
				json.put("hashCode", mCreativeAdapter.hashCode());
				json.put("failedMessage", errorCode);
			} catch (JSONException e) {
				Log.w(TAG, "Failure creating JSON for onAdContainterWrapper callback", e);
			}
			
			UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterAdFailedToLoad", json);		
		}
	}

	@Override
	public void onIncentivizedAdCredit() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterIncentivizedAdCredit", buildJsonWithHashCode());		
	}
	
	@Override
	public void onLoadedAd(CreativeAdapter adapter){
		if(mCreativeAdapter == adapter)
			UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterAdLoaded", buildJsonWithHashCode());
	}

	@Override
	public void onReceivedIlrd() {
	}

	@Override
	public boolean openFullscreenAd() {
		// Returns false: this delegate opens no fullscreen ad itself.
		return false;
	}

	@Override
	public boolean openURL(String absoluteUrl) {
		// The result is whatever the browser launch reports.
		return IntentHelper.launchBrowser(mActivityContext, absoluteUrl);		
	}

	/**
	 * The three close-delay timer calls only notify Unity; no timer is kept on this side.
	 */
	@Override
	public void pauseCloseDelayTimer() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterPauseCloseDelay", buildJsonWithHashCode());		
	}

	@Override
	public void restartCloseDelay() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterRestartCloseDelay", buildJsonWithHashCode());		
	}

	@Override
	public void resumeCloseDelayTimer() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterResumeCloseDelay", buildJsonWithHashCode());		
	}

	/**
	 * Only notifies; it does not change mCloseAllowed, which only isCloseAllowedUpdate sets.
	 */
	@Override
	public void setCloseAllowed() {
		UniZadeUnityHelper.sendMessageInBackground("OnCreativeAdapterSetCloseAllowed", buildJsonWithHashCode());		
	}
}
