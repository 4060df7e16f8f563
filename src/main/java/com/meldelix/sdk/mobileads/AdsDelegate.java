/*
 * Every method is a one-way notification that returns nothing, so the game can react to these
 * events but cannot change the SDK's flow through a return value; session start and fetch each
 * have a failure and a success callback.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * The game's side of the SDK: session, mediator, impression and credit events.
 */
public interface AdsDelegate {
    void authSessionFetchFailure(String result);
    void authSessionFetchSuccessful(String sessionId);
    void didTrackImpression(MeldelixImpressionData thirdPartyData);
    void didTrackImpressionData(MeldelixImpressionData data);
    void mediatorSdkInitializationFinished(String mediatorType, String status);
    void processCredit(IncentivizedCredit credit);
    void sessionStartFailure(String error, String uid);
    void sessionStartSuccessful(String error, String uid);
}
