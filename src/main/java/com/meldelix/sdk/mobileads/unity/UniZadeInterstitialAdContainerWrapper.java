package com.meldelix.sdk.mobileads.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.InterstitialActivity;
import com.meldelix.sdk.mobileads.InterstitialAdContainerDelegate;
import com.meldelix.sdk.mobileads.InterstitialAdContainerDelegateProvider;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Unity's handle on a full-screen container: it opens an InterstitialActivity that finds this
 * wrapper as its delegate, and tells Unity what happens to the container, with this wrapper's
 * hashCode.
 */
public class UniZadeInterstitialAdContainerWrapper implements InterstitialAdContainerDelegate, UniZadeUnityNativeInterface {
    private final int mDelegateId;
    private AdContainer mContainer;
    private boolean mCloseRequested;

    public UniZadeInterstitialAdContainerWrapper(Context context) {
        mDelegateId = InterstitialAdContainerDelegateProvider.register(this);
        Intent intent = new Intent(context, InterstitialActivity.class)
                .putExtra(InterstitialActivity.INTENT_EXTRA_DELEGATE_ID, mDelegateId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The container, once created (OnAdContainerCreated); null before.
     */
    public AdContainer getContainer() {
        return mContainer;
    }

    /**
     * Closes the container, or, when it is not created yet, closes it as soon as it is.
     */
    public void closeAd() {
        if (mContainer != null) {
            mContainer.closeAd();
        } else {
            mCloseRequested = true;
        }
    }

    @Override
    public void onAdContainerCreated(AdContainer container) {
        mContainer = container;
        send("OnAdContainerCreated");
        if (mCloseRequested) {
            container.closeAd();
        }
    }

    @Override
    public void onAdContainerDestroyed(AdContainer container) {
        InterstitialAdContainerDelegateProvider.unregister(mDelegateId);
        mContainer = null;
        send("OnAdContainerDestroyed");
    }

    @Override
    public void onAdContainerHidden(AdContainer container) {
        send("OnAdContainerHidden");
    }

    @Override
    public void onAdContainerVisible(AdContainer container) {
        send("OnAdContainerVisible");
    }

    @Override
    public void onUserRequestedClose(AdContainer container) {
        send("OnAdContainerUserRequestedClose");
    }

    private void send(String message) {
        UniZadeUnityHelper.sendMessageInBackground(message, new JSONObject(Collections.singletonMap("hashCode", hashCode())));
    }
}
