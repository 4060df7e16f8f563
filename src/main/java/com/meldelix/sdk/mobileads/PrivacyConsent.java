package com.meldelix.sdk.mobileads;

/**
 * The player's privacy choices as the game sets them: the GDPR consent status and the CCPA
 * consent (to the sale of personal data).
 */
public class PrivacyConsent {
    public enum Status {
        Unknown,
        Yes,
        No
    }

    private static final PrivacyConsent INSTANCE = new PrivacyConsent();

    private Status mStatus = Status.Unknown;
    private boolean mPlayerCCPAConsent;

    public static PrivacyConsent getInstance() {
        return INSTANCE;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public boolean isPlayerCCPAConsent() {
        return mPlayerCCPAConsent;
    }

    public void setPlayerCCPAConsent(boolean playerCCPAConsent) {
        mPlayerCCPAConsent = playerCCPAConsent;
    }
}
