package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.mediator.MediatorType;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the metrics logged when we load ads.
 *
 */
public class AdsNetworkInfo  {
	public static final String MEDIATOR = "mediator";
  public static final String INITIALIZATION_DURATION = "initializationDuration";
  public static final String EOS_ASSIGNMENTS = "eosAssignments";
  public static final String NETWORKS = "networks";

  // Ad network details.
  private MediatorType mediator;
  private String initializationDuration;
  private Map<String, String> networks;

  /**
   * Default constructor.
   */
  public AdsNetworkInfo() {
    // networks starts empty, so getNetworks never returns null.
    networks = new HashMap<String, String>();
  }

  /**
   * Method for setting ad network details, e.g. network name, bid and adCode.
   * 
   * @param bidAdCode Map for network bid and adCode.
   * @param initDuration Initialization duration.
   * @param mediator Mediator.
   * 
   */
  public void initialize(Map<String, String> bidAdCode, Long initDuration, MediatorType mediator) {
    // Null arguments are skipped and earlier values are kept. An initDuration of 1500 is stored as
    // "1500". The map is kept by reference, so later changes by the caller show through.
    if (initDuration != null) {
      this.initializationDuration = initDuration.toString();
    }

    if (mediator != null) {
      this.mediator = mediator;
    }

    if (bidAdCode != null) {
      this.networks = bidAdCode;
    }
  }

  /**
   * Method to get Mediator.
   * 
   * @return String representation of Mediator.
   * 
   */
  public String getMediator() {
    // Requires a non-null mediator from initialize; until then this throws NullPointerException.
    return mediator.toString();
  }

  /**
   * Method to get initializationDuration.
   * 
   * @return String representation of initializationDuration.
   * 
   */
  public String getInitializationDuration() {
    return initializationDuration;
  }

  /**
   * Method to get networks details.
   * 
   * @return Map representation of networks.
   * 
   */
  public Map<String, String> getNetworks() {
    return this.networks;
  }
}
