package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Controls AppLovin network disable switch.
 *
 */
public class AppLovinAdNetworkDisableSwitch {
    public static final String DISABLED_SUCCESSFULLY_ERROR_MESSAGE = "Initialization failed: Network Initialization disabled by ZADE";

  /**
   * Disables SDK initialization, when the network in question is inserted in the disable list by ZADE.
   *
   * @return if is disabled or not.
   */
  public static boolean isBlockedByZade(String className) {
    // Returns false for every class name until the mediator has loaded its disable list. Only
    // disabled networks are logged.
    boolean isDisabled = AppLovinMediator.isMediationAdapterDisabled(className);
    if (isDisabled) {
      AdLog.i(className, DISABLED_SUCCESSFULLY_ERROR_MESSAGE);
    }
    return isDisabled;
  }
}
