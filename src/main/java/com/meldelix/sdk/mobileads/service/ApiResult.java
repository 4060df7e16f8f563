/*
 * Wraps an HTTP response from the ad service as either parsed JSON data or an error type and
 * message. The error type can come from response headers, from a parse exception's class name, or
 * be passed in directly. It is matched case-insensitively against two auth error codes to set
 * flags that never change afterwards.
 */
package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult
{
  private final SimpleHttpResponse mHttpResponse;
  private Object mData;
  private String mErrorType;
  private String mErrorMessage;
  private final boolean mAuthException;
  private final boolean mSessionExpired;
  static final String OK_STATUS_MESSAGE = "OK";
  static final String NO_RESPONSE_ERROR_TYPE = "NoResponseBody";

  public ApiResult(SimpleHttpResponse httpResponse)
  {
    this.mHttpResponse = httpResponse;
    JSONObject obj;
    try {
      obj = httpResponse.getBodyAsJSONObject("UTF-8");
      if (obj == null) {
        handleNoData();
      } else {
        this.mData = obj;
      }
    } catch (JSONException | UnsupportedEncodingException e) {
      // A malformed or undecodable body leaves mData null and records the exception's simple class
      // name as the error type.
      this.mErrorType = e.getClass().getSimpleName();
      this.mErrorMessage = e.getMessage();
    }
    // Computed after any error branch has run, so the flags see the final error type; a null type
    // gives false for both.
    this.mAuthException = isCoreAuthException(this.mErrorType);
    this.mSessionExpired = isAuthSessionExpired(this.mErrorType);
  }

  public ApiResult(Object data, String errorType, String errorMessage)
  {
    this.mData = data;
    this.mErrorType = errorType;
    this.mErrorMessage = errorMessage;
    this.mAuthException = isCoreAuthException(errorType);
    this.mSessionExpired = isAuthSessionExpired(errorType);

    // With data, a synthetic 200 OK response with no headers or body is attached; otherwise one is
    // built from the error type.
    if (data != null) {
      this.mHttpResponse = new SimpleHttpResponse(HttpURLConnection.HTTP_OK, OK_STATUS_MESSAGE, null, null);
    }
    else
      this.mHttpResponse = new SimpleHttpResponse(errorType);
  }

  /**
   * Returns only the first value of a repeated header, or null when the header is absent.
   */
  private String getHeaderValue(String key)
  {
    List<String> values = this.mHttpResponse.getHeaderField(key);
    if ((values == null) || (values.isEmpty())) {
      return null;
    }
    return values.get(0);
  }

  public static boolean isAuthSessionExpired(String errorType)
  {
    return ApiError.AuthSessionExpired.equalsIgnoreCase(errorType);
  }

  public static boolean isCoreAuthException(String errorType)
  {
    return ApiError.CoreAuthException.equalsIgnoreCase(errorType);
  }

  public Object getData() {
    return this.mData;
  }

  public String getErrorMessage() {
    return this.mErrorMessage;
  }

  public String getErrorType() {
    return this.mErrorType;
  }

  public SimpleHttpResponse getHttpResponse()
  {
    return this.mHttpResponse;
  }

  /**
   * Called from the constructor, so an override runs before a subclass's own fields are
   * initialised.
   */
  protected void handleNoData()
  {
    this.mErrorType = getHeaderValue("Error-Category");
    this.mErrorMessage = getHeaderValue("Error-Message");
    // Header values take precedence. Only when both are missing does the status line become the
    // message, e.g. "HttpResponse 500 Internal Server Error".
    if ((this.mErrorType == null) && (this.mErrorMessage == null))
    {
      this.mErrorType = NO_RESPONSE_ERROR_TYPE;
      this.mErrorMessage = ("HttpResponse " + this.mHttpResponse.getStatusCode() + " " + this.mHttpResponse.getStatusMessage());
    }
  }

  public boolean hasAuthSessionExpiredError()
  {
    return this.mSessionExpired;
  }

  public boolean hasCoreAuthExceptionError()
  {
    return this.mAuthException;
  }

  public boolean hasData()
  {
    return this.mData != null;
  }

  interface ApiError
  {
    public static final String CoreAuthException = "core.authException";
    public static final String AuthSessionExpired = "auth.sessionExpired";
  }
}
