/*
 * Describes one JSON POST to the ad service and runs it off the calling thread. A subclass
 * supplies the body through getParameters and turns the raw response into its result type through
 * createResult. The base class builds the endpoint URL, the headers from an optional token, and
 * the request itself. execute hands a block to an executor and returns the request object at once.
 * On the executor's thread the block builds the body and headers, sends the request synchronously,
 * creates the result and passes it to postExecute.
 */
package com.meldelix.sdk.mobileads.service;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.mobileads.execution.AsyncExecutionBlock;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCall<Result extends ApiResult>
{
  private static final String LOG_TAG = ApiCall.class.getSimpleName();

  private static final String MELDELIX_API_URL = "https://api.adsdk.example/";
  /**
   * Each constructor reads this, so changing it affects only calls created afterwards.
   */
  private static String DEFAULT_URL = MELDELIX_API_URL;
  private static final String HTTP_METHOD = "POST";
  private static final String CONTENT_TYPE = "application/json; charset=utf-8";
  private String mURL;
  private final String mPlugin;
  private final String mMethod;
  private final String mVersion;
  private int mConnectionTimeoutOverride;
  private String mOverrideAppId;
  private ApiToken mToken;

  public ApiCall(String plugin, String method)
  {
    this(plugin, method, null);
  }

  public ApiCall(String plugin, String method, String version)
  {
    this.mURL = DEFAULT_URL;
    this.mPlugin = plugin;
    this.mMethod = method;
    this.mVersion = version;

    // The plugin is appended with no separator, so the base URL must end in a slash. Example:
    // plugin "ads", version "v2", method "select" gives base + "ads/v2/select"; with no version it
    // gives base + "ads/select".
    this.mURL += this.mPlugin;
    if (this.mVersion != null) this.mURL += "/" + version;
    this.mURL += "/" + method;
  }

  public static String getDefaultURL()
  {
    return DEFAULT_URL;
  }

  public static void setDefaultURL(String defaultUrl)
  {
    // Empty or null values are ignored and the previous base URL stays.
    if (!TextUtils.isEmpty(defaultUrl)) {
      DEFAULT_URL = defaultUrl;
    }
  }

  protected byte[] buildRequestBody()
    throws JSONException, UnsupportedEncodingException
  {
    JSONObject jsonParameters = getParameters();
    // A null parameter object still sends an empty JSON object as the body.
    String postBody = jsonParameters != null ? jsonParameters.toString() : "{}";
    return postBody.getBytes("UTF-8");
  }

  protected Map<String, String> buildRequestHeader()
  {
    Map<String, String> headerMap = new HashMap<>();
    headerMap.put(Header.Accept_Encoding, "gzip");
    headerMap.put(Header.Content_Type, CONTENT_TYPE);
    // Without a token only the encoding and content-type headers are sent.
    if (this.mToken == null) {
      return headerMap;
    }
    headerMap.put(Header.Authorization, this.mToken.getAuthToken());
    // An override app id, when set, replaces the token's app id; the network id is the token's
    // snid as decimal text.
    headerMap.put(Header.App_Id, this.mOverrideAppId == null ? this.mToken.getAppId() : this.mOverrideAppId);
    headerMap.put(Header.Network_Id, String.valueOf(this.mToken.getSnid()));
    return headerMap;
  }

  public abstract Result createResult(SimpleHttpResponse httpResponse);

  public SimpleHttpRequest execute(CompletionBlock<Result> completionBlock)
  {
    Executor executor = ServiceThreadPoolExecutor.getSharedThreadPool();
    return execute(executor, completionBlock);
  }

  public SimpleHttpRequest execute(Executor executor, CompletionBlock<Result> completionBlock) {
    final SimpleHttpRequest httpRequest = new SimpleHttpRequest(this.mURL, HTTP_METHOD);
    executor.execute(new AsyncExecutionBlock<Result>(completionBlock)
    {
      protected Result execute()
      {
        SimpleHttpResponse response;
        try
        {
          byte[] postBody = buildRequestBody();
          httpRequest.setBody(postBody);
          Map<String, String> headerMap = buildRequestHeader();
          httpRequest.setHeaderMap(headerMap);
          // Zero, the default, or a negative value leaves the request's own connection timeout in
          // place.
          if (mConnectionTimeoutOverride > 0)
          {
            httpRequest.setConnectionTimeout(mConnectionTimeoutOverride);
          }
          response = httpRequest.executeSynchronously();
        }
        catch (Exception e)
        {
          // Any failure while building or sending becomes an error response, so createResult
          // always receives a response rather than an exception.
          Log.w(LOG_TAG, "Exception creating httpRequest for call " + mPlugin + "." + mMethod, e);
          response = new SimpleHttpResponse(e);
        }
        Result apiResult = createResult(response);
        // postExecute sees the result before it is returned from the block.
        postExecute(apiResult);
        return apiResult;
      }
    });
    return httpRequest;
  }

  public String getMethod() {
    return this.mMethod;
  }

  public abstract JSONObject getParameters()
    throws JSONException;

  public String getPlugin()
  {
    return this.mPlugin;
  }

  public ApiToken getToken() {
    return this.mToken;
  }

  public String getURL() {
    return this.mURL;
  }

  protected void postExecute(Result result)
  {
  }

  public void setConnectionTimeout(int connectionTimeoutMS)
  {
    this.mConnectionTimeoutOverride = connectionTimeoutMS;
  }

  public void setOverrideAppId(String overrideAppId)
  {
    this.mOverrideAppId = overrideAppId;
  }

  public void setToken(ApiToken token) {
    this.mToken = token;
  }

  public void setURL(String url) {
    this.mURL = url;
  }

  interface Header
  {
    public static final String Accept_Encoding = "Accept-Encoding";
    public static final String Content_Type = "Content-Type";
    public static final String Authorization = "Authorization";
    public static final String App_Id = "App-Id";
    public static final String Network_Id = "Network-Id";
  }
}
