package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Handles the credit that a line item's ad grants (see LineItem.getIncentivizedCredit()).
 */
public interface IncentivizedCreditDelegate {
    void onIncentivizedCredit(IncentivizedCredit credit);
}
