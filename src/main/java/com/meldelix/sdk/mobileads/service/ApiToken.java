/*
 * Holds the auth token, app id and snid that an API call sends, fixed when the token is built. The
 * getters are package-private, so only this package's service code reads them.
 */
package com.meldelix.sdk.mobileads.service;

/**
 * The credentials an API call sends in its headers.
 */
public class ApiToken
{
  private final String mAuthToken;
  private final String mAppId;
  private final int mSnid;

  public ApiToken(String authToken, String appId, int snid)
  {
    mAuthToken = authToken;
    mAppId = appId;
    mSnid = snid;
  }

  String getAuthToken()
  {
    return mAuthToken;
  }

  String getAppId()
  {
    return mAppId;
  }

  int getSnid()
  {
    return mSnid;
  }
}
