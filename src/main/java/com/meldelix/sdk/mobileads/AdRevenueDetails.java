package com.meldelix.sdk.mobileads;

import android.util.Log;

import org.json.JSONObject;

/**
 * Holds the revenue and currency type of an ad.
 * 
 */
public class AdRevenueDetails {
	public static final String LOG_TAG = AdRevenueDetails.class.getSimpleName();
  public static final String KEY_CURRENCY_TYPE = "currencyType";
  public static final String KEY_REVENUE = "revenue";
  public static final String DEFAULT_CURRENCY_TYPE = "USD";

  private Double mRevenue;
  private String mCurrencyType;

	/**
	 * Helper class for containing the revenue and currency type for an ad click
	 * event.
   * @param revenue
   *          Revenue of ad click.
	 */
	public AdRevenueDetails(Double revenue) {
   // A null revenue leaves both fields null, so the currency is null too and toJSONObject returns
   // an empty object.
   if (null == revenue) {
     return;
   }
		
    mRevenue = revenue;
    mCurrencyType = DEFAULT_CURRENCY_TYPE;
	}
	
	/**
	 * JSON Object to string representation.
	 * 
	 * @return String representation of stored Json Object.
	 */
	@Override
	public String toString() {
		return String.valueOf(toJSONObject());
	}
	
	/**
	 * Returns the JSONObject this object represents
	 * 
	 * @return Json Object with revenue and currency type.
	 */
	public JSONObject toJSONObject() {
		
		JSONObject jsonObject = new JSONObject();
		
		try {
      // org.json rejects NaN and infinite revenue. The exception comes before the currency is
      // added, and the empty object is still returned.
      jsonObject.put(KEY_REVENUE, this.mRevenue);
      jsonObject.put(KEY_CURRENCY_TYPE, this.mCurrencyType);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error creating JSON from AdRevenueDetails: " + e.getLocalizedMessage());
		}
		
		return jsonObject;
	}
	
  /**
   * Getter to return the revenue.
   * 
   * @return The Revenue
   */
  public Double getRevenue() {
    return mRevenue;
  }

  /**
   * Getter to return the currencyType.
   * 
   * @return The Currency Type
   */
  public String getCurrencyType() {
    return mCurrencyType;
  }
}
