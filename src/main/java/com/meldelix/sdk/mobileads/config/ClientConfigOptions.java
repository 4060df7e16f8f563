package com.meldelix.sdk.mobileads.config;

import com.meldelix.sdk.mobileads.eos.EOSAssignment;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's start options, as the game sets them: the ad server's address, the app and player
 * identities, the auth token, and the experiment assignments (keyed by experiment name) that carry
 * the SDK's settings.
 */
public class ClientConfigOptions {
    private String mApiUrl;
    private String mAppId;
    private int mClientId;
    private int mSnid;
    private String mZid;
    private String mPlayerId;
    private String mAlternatePlayerId;
    private String mAuthToken;
    private final Map<String, EOSAssignment> mEOSAssignments = new HashMap<>();

    public String getApiUrl() {
        return mApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    public int getSnid() {
        return mSnid;
    }

    public void setSnid(int snid) {
        mSnid = snid;
    }

    public String getZid() {
        return mZid;
    }

    public void setZid(String zid) {
        mZid = zid;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public String getAlternatePlayerId() {
        return mAlternatePlayerId;
    }

    public void setAlternatePlayerId(String alternatePlayerId) {
        mAlternatePlayerId = alternatePlayerId;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void addEOSAssignment(EOSAssignment assignment) {
        mEOSAssignments.put(assignment.getExperiment(), assignment);
    }

    /**
     * The assignment of the named experiment, or null when the game gave none.
     */
    public EOSAssignment getEOSAssignment(String experiment) {
        return mEOSAssignments.get(experiment);
    }
}
