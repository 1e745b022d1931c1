/*
 * Sends one HTTP request through HttpURLConnection, can hash and AES-encrypt the body first, and
 * gives back the status, headers and body as a return value or through a listener on the main
 * thread. Callers set up an instance with the header, cookie, parameter and timeout setters, then
 * call a requestHttp overload; each overload turns its body into bytes and leads to
 * requestHttp(byte[], listener). That method runs the request on the calling thread or on a new
 * thread. requestHttpInternal then opens the connection through openURLConnection, handles 301/302
 * replies itself, decodes and decrypts the body, and reports through callbackHttpListener. Headers
 * added by the hashed overloads stay in the instance's header map from one call to the next.
 */
package com.daldavel.module.hivepromotion.base;

import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.hivepromotion.ResultAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class HttpClient {
  public static final String TAG = "HttpClient";

  /**
   * Read straight from the field, not from the request snapshot, when choosing GET handling and
   * when logging responses.
   */
  private HttpMethodType httpMethodType = HttpMethodType.POST;
  private String url;
  /**
   * Holds the plain body stored by the String, JSONObject and hashed overloads;
   * requestHttpInternal logs this value, while the bytes written come from its reqContent
   * argument.
   */
  private byte[] httpBodySource;
  /**
   * Both timeouts are in milliseconds and go to setConnectTimeout and setReadTimeout on every
   * connection, including each redirect hop.
   */
  private int httpConnectTimeout = 5000;
  private int httpReadTimeout = 5000;
  /**
   * Only chooses between sending Connection: Keep-Alive and Connection: close.
   */
  private Boolean isKeepalive = false;
  /**
   * When true, turns on the connection's own redirect following and also the manual 301/302 loop
   * in requestHttpInternal.
   */
  private Boolean isHttpRedirect = false;
  /**
   * Each key maps to a list so one header name can be sent more than once; each list value becomes
   * its own addRequestProperty call.
   */
  private Map<String, List<String>> httpHeaders = new HashMap();
  private Map<String, String> httpCookies = new HashMap();
  private Map<String, String> httpParams = new HashMap();
  /**
   * A value equal to NONE, ignoring case, leaves the header out; both start as text/html.
   */
  private String acceptHeader = HttpContentType.TEXT_HTML.getValue();
  private String contentTypeHeader = HttpContentType.TEXT_HTML.getValue();

  /**
   * Unboxed at every log check, so it must not be set to null.
   */
  private Boolean isLogging = Boolean.valueOf(true);

  public HttpClient() {
  }

  public HttpClient(String url) {
    this.url = url;
  }

  public HttpClient(String url, HttpMethodType httpMethodType) {
    this.url = url;
    this.httpMethodType = httpMethodType;
  }

  /**
   * Appends rather than replaces, so adding Hash twice sends two Hash headers; call removeHeader
   * first to replace a value.
   */
  public void addHeader(String key, String value) {
    List list = (List)this.httpHeaders.get(key);
    if (list == null) {
      list = new ArrayList();
    }
    list.add(value);
    this.httpHeaders.put(key, list);
  }

  public void removeHeader(String key) {
    this.httpHeaders.remove(key);
  }

  /**
   * openURLConnection joins all cookies into one Cookie header; adding the same key again replaces
   * its value.
   */
  public void addCookie(String key, String value) {
    this.httpCookies.put(key, value);
  }

  public void removeCookie(String key) {
    this.httpCookies.remove(key);
  }

  /**
   * Parameters are used only for GET, where they are URL-encoded onto the query string; other
   * methods ignore them.
   */
  public void addParam(String key, String value) {
    this.httpParams.put(key, value);
  }

  public void removeParam(String key) {
    this.httpParams.remove(key);
  }

  public Boolean getIsKeepalive() {
    return this.isKeepalive;
  }

  public void setIsKeepalive(Boolean isKeepalive) {
    this.isKeepalive = isKeepalive;
  }

  public Boolean getIsHttpRedirect() {
    return this.isHttpRedirect;
  }

  public void setIsHttpRedirect(Boolean isHttpRedirect) {
    this.isHttpRedirect = isHttpRedirect;
  }

  public int getHttpConnectTimeout() {
    return this.httpConnectTimeout;
  }

  public void setHttpConnectTimeout(int httpConnectTimeout) {
    this.httpConnectTimeout = httpConnectTimeout;
  }

  public int getHttpReadTimeout() {
    return this.httpReadTimeout;
  }

  public void setHttpReadTimeout(int httpReadTimeout) {
    this.httpReadTimeout = httpReadTimeout;
  }

  public String getAcceptHeader() {
    return this.acceptHeader;
  }

  public void setAcceptHeader(String acceptHeader) {
    this.acceptHeader = acceptHeader;
  }

  public String getContentTypeHeader() {
    return this.contentTypeHeader;
  }

  public void setContentTypeHeader(String contentTypeHeader) {
    this.contentTypeHeader = contentTypeHeader;
  }

  public Boolean isLogging() {
    return this.isLogging;
  }

  public void setIsLogging(Boolean isLogging) {
    this.isLogging = isLogging;
  }

  /**
   * Stores the string's bytes, in the platform default charset, as the body source and sends them
   * unencrypted.
   */
  public HttpClientResponse requestHttp(String json, HttpRequestListener httpRequestListener) {
    this.httpBodySource = json.getBytes();
    return requestHttp(this.httpBodySource, httpRequestListener);
  }

  public HttpClientResponse requestHttp(String json, Crypto.CryptoHashType type, HttpRequestListener httpRequestListener)
  {
    this.httpBodySource = json.getBytes();
    return requestHttp(this.httpBodySource, type, httpRequestListener);
  }

  /**
   * Adds integrity headers and encrypts the body before sending. MD5 uses the REQ-AUTHKEY and
   * REQ-TIMESTAMP names and any other type uses Hash and Timestamp; because addHeader appends, a
   * second call on one instance sends both the old and the new values.
   */
  public HttpClientResponse requestHttp(byte[] httpBodySource, Crypto.CryptoHashType type, HttpRequestListener httpRequestListener)
  {
    this.httpBodySource = httpBodySource;

    // Seconds since the epoch as a decimal string, e.g. 12345678 ms becomes "12345"; the same
    // string goes into the timestamp header and into encryptAES.
    String strTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    if (type == Crypto.CryptoHashType.MD5)
    {
      addHeader("REQ-AUTHKEY", Crypto.createHash(type, httpBodySource));
      addHeader("REQ-TIMESTAMP", strTimestamp);
    }
    else
    {
      addHeader("Hash", Crypto.createHash(type, httpBodySource));
      addHeader("Timestamp", strTimestamp);
    }

    // httpBodySource still holds the plain bytes, so the request log shows the unencrypted body
    // while the encrypted bytes are the ones written.
    byte[] encryptedData = Crypto.encryptAES(type, strTimestamp, httpBodySource, 4);

    return requestHttp(encryptedData, httpRequestListener);
  }

  public HttpClientResponse requestHttp(JSONObject json, HttpRequestListener httpRequestListener) {
    this.httpBodySource = json.toString().getBytes();
    return requestHttp(this.httpBodySource, httpRequestListener);
  }

  public HttpClientResponse requestHttp(JSONObject json, Crypto.CryptoHashType type, HttpRequestListener httpRequestListener)
  {
    this.httpBodySource = json.toString().getBytes();
    return requestHttp(this.httpBodySource, type, httpRequestListener);
  }

  /**
   * Runs the request on the calling thread: takes a snapshot of the settings, connects (following
   * redirects), reads and decodes the response, then reports through callbackHttpListener.
   * Failures before the body is read come back as CommonHTTPConnectionException, and failures
   * while reading it as CommonHTTPResponseException.
   */
  private HttpClientResponse requestHttpInternal(byte[] reqContent, final HttpRequestListener httpRequestListener)
  {
    // Scalar settings are copied into locals, but the three maps are the same objects as the
    // fields, not copies.
    String reqUrl = this.url;
    HttpMethodType reqHttpMethod = this.httpMethodType;
    int reqHttpConnectTimeout = this.httpConnectTimeout;
    int reqHttpReadTimeout = this.httpReadTimeout;
    Boolean reqIsKeepAlive = this.isKeepalive;
    Boolean reqIsHttpRedirect = this.isHttpRedirect;
    Map reqHttpHeaders = this.httpHeaders;
    Map reqHttpCookies = this.httpCookies;
    Map reqHttpParams = this.httpParams;
    String reqAcceptHeader = this.acceptHeader;
    String reqContentTypeHeader = this.contentTypeHeader;
    Boolean reqIsLogging = this.isLogging;

    // Set only when no overload stored a body earlier, so callers passing bytes directly still get
    // their body logged.
    if (this.httpBodySource == null) {
      this.httpBodySource = reqContent;
    }
    byte[] content = this.httpBodySource;

    // The instance's hash code, so every request made through the same instance logs under the
    // same id.
    int requestId = hashCode();

    if (reqIsLogging.booleanValue()) {
      Logger.httpRequestLog(requestId, reqHttpMethod.getValue(), reqUrl, reqHttpHeaders, content);
    }
    // Latency is measured from here and covers connecting, redirects, the body transfer and
    // decryption.
    long startTimeInNano = System.nanoTime();

    HttpURLConnection httpUrlConnection = null;
    try
    {
      Boolean isRedirect = Boolean.valueOf(false);
      int redirectCount = 0;
      String inputHttpCookies = null;
      String inputUrl = reqUrl;
      URL url = null;
      // Runs once, plus once for each followed 301/302; the loop stops when the redirect count
      // reaches three, and the body of that last response is then read as it is.
      do
      {
        // Only GET gets the query string, and after a redirect it is appended again to the
        // Location URL, e.g. base becomes base?q=a+b.
        if (this.httpMethodType == HttpMethodType.GET)
        {
          if (reqHttpParams.size() > 0) {
            String urlParam = buildHttpUrlParam(reqHttpParams);
            String requestUrl = inputUrl + "?" + urlParam;
            url = new URL(requestUrl);
          } else {
            url = new URL(inputUrl);
          }
        }
        else {
          url = new URL(inputUrl);
        }

        // Placeholder that openURLConnection fills with its failure result; it is returned only
        // when no connection could be opened.
        HttpClientResponse result = new HttpClientResponse();

        httpUrlConnection = openURLConnection(requestId, inputUrl, url, this.httpMethodType, 
          reqHttpConnectTimeout, reqHttpReadTimeout, reqIsKeepAlive, reqHttpHeaders, reqHttpCookies, reqAcceptHeader, 
          reqContentTypeHeader, result, httpRequestListener);
        // openURLConnection has already reported the failure, so this returns without a second
        // callback.
        if (httpUrlConnection == null) {
          return result;
        }

        // setRequestProperty replaces any Cookie value openURLConnection set, so after a redirect
        // only the received Set-Cookie value is sent.
        if (inputHttpCookies != null) {
          httpUrlConnection.setRequestProperty("Cookie", inputHttpCookies);
        }

        httpUrlConnection.setInstanceFollowRedirects(reqIsHttpRedirect.booleanValue());

        if (this.httpMethodType == HttpMethodType.GET)
        {
          httpUrlConnection.setDoInput(true);
          httpUrlConnection.setDoOutput(false);
          httpUrlConnection.connect();
        }
        else {
          httpUrlConnection.setDoInput(true);
          httpUrlConnection.setDoOutput(true);
          // Non-GET methods need a non-null reqContent; a null throws NullPointerException, which
          // the outer handler reports as CommonHTTPConnectionException. The fixed length lets the
          // connection stream the body without buffering it.
          httpUrlConnection.setFixedLengthStreamingMode(reqContent.length);
          httpUrlConnection.connect();
          OutputStream os = httpUrlConnection.getOutputStream();
          os.write(reqContent);
          os.flush();
          os.close();
        }

        // Blocks until the response headers arrive; failures here go to the outer handler as
        // connection exceptions.
        int responseCode = httpUrlConnection.getResponseCode();
        isRedirect = Boolean.valueOf(false);
        // On a redirect, the next request drops the configured cookies and sends the received Set-Cookie value
        if ((reqIsHttpRedirect.booleanValue()) && 
          ((responseCode == 301) || (responseCode == 302))) {
          isRedirect = Boolean.valueOf(true);
          redirectCount++;
          // Location is used as the next URL unchanged; a relative or missing value makes new URL
          // throw, which ends in the connection-exception path.
          inputUrl = httpUrlConnection.getHeaderField("Location");

          reqHttpCookies = new HashMap();

          inputHttpCookies = httpUrlConnection.getHeaderField("Set-Cookie");
        }

      }

      while ((isRedirect.booleanValue()) && (redirectCount < 3));

      InputStream in = null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try
      {
        // Picks a decoder from Content-Encoding: none or identity is read raw, gzip goes through
        // GZIPInputStream, and deflate through a zlib-wrapped Inflater. Any other value is
        // reported as NOT_SUPPORTED without reading the body.
        if (httpUrlConnection.getContentEncoding() == null)
        {
          in = httpUrlConnection.getInputStream();
        }
        else if ("identity".equalsIgnoreCase(httpUrlConnection.getContentEncoding()))
        {
          in = httpUrlConnection.getInputStream();
        }
        else if ("gzip".equalsIgnoreCase(httpUrlConnection.getContentEncoding()))
        {
          in = new GZIPInputStream(httpUrlConnection.getInputStream());
        }
        else if ("deflate".equalsIgnoreCase(httpUrlConnection.getContentEncoding()))
        {
          in = new InflaterInputStream(httpUrlConnection.getInputStream(), new Inflater(false));
        }
        else {
          return callbackHttpListener(new ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.CommonHTTPContentEncodingNotSupported, "not supported content-encoding (" + httpUrlConnection.getContentEncoding() + ")"), 
            requestId, reqUrl, httpUrlConnection, null, httpRequestListener);
        }

        // Copies the stream in 8096-byte chunks until read returns no bytes; the result becomes a
        // String in the platform default charset before decryption.
        byte[] buf = new byte[8096];
        int count = 0;
        while ((count = in.read(buf)) > 0) {
          bos.write(buf, 0, count);
        }
        String rspContent = bos.toString();
        String timestampHash = null;
        // The response checksum always comes from REQ-AUTHKEY, whichever timestamp header sets the
        // hash type.
        String checksum = httpUrlConnection.getHeaderField("REQ-AUTHKEY");

        // A REQ-TIMESTAMP header selects MD5 mode and a Timestamp header selects SHA1 mode, and
        // its value is the decryption input; with neither header the body passes through unchanged
        // and no checksum is checked.
        timestampHash = httpUrlConnection.getHeaderField("REQ-TIMESTAMP");
        if (timestampHash != null)
        {
          rspContent = Crypto.decryptAES(Crypto.CryptoHashType.MD5, timestampHash, rspContent);
          if (checksum != null)
          {
            // The hash is taken over the decrypted text and compared ignoring case; without
            // REQ-AUTHKEY the check is skipped.
            if (!checksum.equalsIgnoreCase(Crypto.createHash(Crypto.CryptoHashType.MD5, rspContent.getBytes())))
            {
              return callbackHttpListener(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.CommonHTTPInvalidBody, "checksum mismatch"), requestId, reqUrl, httpUrlConnection, null, httpRequestListener);
            }
          }
        }
        else
        {
          timestampHash = httpUrlConnection.getHeaderField("Timestamp");
          if (timestampHash != null)
          {
            rspContent = Crypto.decryptAES(Crypto.CryptoHashType.SHA1, timestampHash, rspContent);
            if (checksum != null)
            {
              if (!checksum.equalsIgnoreCase(Crypto.createHash(Crypto.CryptoHashType.SHA1, rspContent.getBytes())))
              {
                return callbackHttpListener(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.CommonHTTPInvalidBody, "checksum mismatch"), requestId, reqUrl, httpUrlConnection, null, httpRequestListener);
              }
            }
          }
        }

        long endTimeInNano = System.nanoTime();

        // Nanoseconds to milliseconds by integer division, e.g. 2,500,000 ns gives 2 ms.
        long latencyInMilli = (endTimeInNano - startTimeInNano) / 1000000L;

        // A default ResultAPI marks success; only the latency is filled in here.
        ResultAPI resultApi = new ResultAPI();
        resultApi.latencyMs = latencyInMilli;
        return callbackHttpListener(resultApi, requestId, reqUrl, httpUrlConnection, rspContent, httpRequestListener);
      }
      catch (Exception e) {
        // Covers stream, decoding and decryption failures once a response code has arrived; the
        // finally block closes the streams and disconnects after the result is built.
        return callbackHttpListener(new ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPResponseException, e.getMessage()), requestId, reqUrl, httpUrlConnection, null, httpRequestListener); } finally {
        if (bos != null) {
          try {
            bos.close();
          } catch (Exception ignored) {
          }
        }
        if (in != null) {
          try {
            in.close();
          } catch (Exception ignored) {
          }
        }
        if (httpUrlConnection != null)
          try {
            httpUrlConnection.disconnect();
          } catch (Exception ignored) {
          }
      }
    }
    catch (Exception e) {
      // Reached for URL, connect, write or response-code failures, including exceptions thrown
      // while building the request.
      HttpClientResponse result = callbackHttpListener(new ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPConnectionException, e.getMessage()), requestId, reqUrl, httpUrlConnection, null, httpRequestListener);

      if (httpUrlConnection != null) {
        try {
          httpUrlConnection.disconnect();
        }
        catch (Exception ignored) {
        }
      }
      return result;
    }
  }

  /**
   * With a listener, the request runs on a new thread and null is returned at once, and the
   * listener later gets the result on the main looper. Without one, the request runs on the
   * caller's thread and the response is returned.
   */
  public HttpClientResponse requestHttp(byte[] reqContent, final HttpRequestListener httpRequestListener)
  {
    if (httpRequestListener != null)
    {
      Thread t = new Thread(new Runnable()
      {
        public void run() {
          HttpClient.this.requestHttpInternal(reqContent, httpRequestListener);
        }

      });
      t.start();
      return null;
    }
    return requestHttpInternal(reqContent, httpRequestListener);
  }

  /**
   * Creates and configures the connection but does not connect it. On any exception it reports the
   * failure through callbackHttpListener, copies that synchronous result into result so the caller
   * can return it, disconnects, and returns null.
   */
  private HttpURLConnection openURLConnection(int requestId, String reqUrl, URL url, HttpMethodType reqHttpMethod, int reqHttpConnectTimeout, int reqHttpReadTimeout, Boolean reqIsKeepAlive, Map<String, List<String>> reqHttpHeaders, Map<String, String> reqHttpCookies, String reqAcceptHeader, String reqContentTypeHeader, HttpClientResponse result, HttpRequestListener httpRequestListener)
  {
    HttpURLConnection httpUrlConnection = null;
    try {
      httpUrlConnection = (HttpURLConnection)url.openConnection();

      // The verifier hands every check to the platform's default verifier, so hostname checks
      // behave as they would without it.
      if ((httpUrlConnection instanceof HttpsURLConnection)) {
        ((HttpsURLConnection)httpUrlConnection).setHostnameVerifier(new HostnameVerifier() {
          public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
          }
        });
      }

      httpUrlConnection.setRequestMethod(reqHttpMethod.getValue());
      httpUrlConnection.setConnectTimeout(reqHttpConnectTimeout);
      httpUrlConnection.setReadTimeout(reqHttpReadTimeout);
      httpUrlConnection.setUseCaches(false);

      if (reqIsKeepAlive.booleanValue())
        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
      else {
        httpUrlConnection.setRequestProperty("Connection", "close");
      }

      // addRequestProperty keeps earlier values, so a header with two values in its list is sent
      // twice.
      Set hearderKeys = reqHttpHeaders.keySet();
      for (Iterator headerIterator = hearderKeys.iterator(); headerIterator.hasNext(); ) { String key = (String)headerIterator.next();
        List values = (List)reqHttpHeaders.get(key);
        for (Object value : values) {
          httpUrlConnection.addRequestProperty(key, value.toString());
        }

      }

      // Builds "key=value; " for each entry, e.g. a=1 and b=null give "a=1; b=; " in HashMap
      // order, with a trailing separator.
      List<String> cookies = new ArrayList();
      Set cookieKeys = reqHttpCookies.keySet();
      for (Iterator cookieIterator = cookieKeys.iterator(); cookieIterator.hasNext(); ) { String key = (String)cookieIterator.next();
        String value = (String)reqHttpCookies.get(key);
        if (value == null) {
          value = new String();
        }
        cookies.add(key + "=" + value);
      }
      StringBuilder cookie = new StringBuilder();
      for (String item : cookies) {
        cookie.append(item.concat("; "));
      }

      String c = cookie.toString();
      // An empty cookie map gives an empty string, so no Cookie header is set.
      if ((c != null) && (c.length() > 0)) {
        httpUrlConnection.setRequestProperty("Cookie", c);
      }

      if (!HttpContentType.NONE.getValue().equalsIgnoreCase(reqAcceptHeader)) {
        httpUrlConnection.setRequestProperty("Accept", reqAcceptHeader);
      }

      if (!HttpContentType.NONE.getValue().equalsIgnoreCase(reqContentTypeHeader)) {
        httpUrlConnection.setRequestProperty("Content-Type", reqContentTypeHeader);
      }

      // Adds a fixed suffix to the http.agent system property; if that property is unset, the
      // string starts with the text null.
      String userAgent = System.getProperties().getProperty("http.agent") + " HiveSDK_v2";

      httpUrlConnection.setRequestProperty("User-Agent", userAgent);

      return httpUrlConnection;
    }
    catch (Exception ie) {
      HttpClientResponse failResult = callbackHttpListener(new ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPConnectionOpenException, ie.getMessage()), requestId, reqUrl, httpUrlConnection, null, httpRequestListener);
      // In listener mode callbackHttpListener returns null, so result keeps its default
      // INVALID_PARAM status.
      if (result != null && failResult != null) {
        result.resultApi = failResult.resultApi;
        result.code = failResult.code;
        result.message = failResult.message;
        result.headerFields = failResult.headerFields;
        result.content = failResult.content;
      }

      if (httpUrlConnection != null) {
        try {
          httpUrlConnection.disconnect();
        }
        catch (Exception ignored) {
        }
      }
    }
    return null;
  }

  /**
   * Joins the parameters as URL-encoded key=value pairs separated by & in HashMap order, e.g. q="a
   * b" gives "q=a+b". Entries with null values fail the instanceof check and are skipped, and a
   * null or empty map gives "". The one-argument encode uses the platform default charset.
   */
  public static String buildHttpUrlParam(Map<String, String> httpParams)
  {
    if ((httpParams == null) || (httpParams.size() == 0)) {
      return "";
    }
    StringBuilder urlParam = new StringBuilder();
    boolean isFirst = true;
    for (String key : httpParams.keySet()) {
      Object value = httpParams.get(key);
      if ((value instanceof String)) {
        if (isFirst)
          isFirst = false;
        else {
          urlParam.append("&");
        }
        urlParam.append(URLEncoder.encode(key) + "=" + URLEncoder.encode((String)httpParams.get(key)));
      }
    }
    return urlParam.toString();
  }

  /**
   * Turns an outcome into an HttpClientResponse. With a listener, the work is posted to the main
   * looper and null is returned, and status, message and headers are read from the connection on
   * that thread. Without one, the response is built at once with resultApi attached. A null
   * connection gives code 0 with no headers or content.
   */
  private HttpClientResponse callbackHttpListener(ResultAPI resultApi, final int requestId, final String reqUrl, final HttpURLConnection httpURLConnection, final String responseContent, final HttpRequestListener httpRequestListener)
  {
    if (httpRequestListener != null) {
      Handler handler = new Handler(Looper.getMainLooper());
      Runnable runnable = new Runnable() {
        public void run() {
          if (httpURLConnection == null) {
            if (HttpClient.this.isLogging.booleanValue())
            {
              Logger.httpResponseFailLog(requestId, HttpClient.this.httpMethodType.getValue(), reqUrl, "");
            }

            // In listener mode the status travels as the separate resultApi argument, so
            // result.resultApi stays null here.
            HttpClientResponse result = new HttpClientResponse(0, null, null, null);
            httpRequestListener.onHttpRequest(resultApi, result);
          } else {
            try {
              int rspCode = httpURLConnection.getResponseCode();
              String rspMessage = httpURLConnection.getResponseMessage();
              Map reshttpHeaders = httpURLConnection.getHeaderFields();
              if (HttpClient.this.isLogging.booleanValue()) {
                Logger.httpResponseSuccessLog(requestId, HttpClient.this.httpMethodType.getValue(), reqUrl, responseContent);
              }

              HttpClientResponse result = new HttpClientResponse(rspCode, rspMessage, reshttpHeaders, responseContent);
              httpRequestListener.onHttpRequest(resultApi, result);
            } catch (IOException e) {
              if (HttpClient.this.isLogging.booleanValue())
              {
                Logger.httpResponseFailLog(requestId, HttpClient.this.httpMethodType.getValue(), reqUrl, "");
              }

              HttpClientResponse result = new HttpClientResponse(0, null, null, null);

              httpRequestListener.onHttpRequest(new ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + e.getMessage()), result);
            }
          }
        }
      };
      handler.post(runnable);
      return null;
    }if (httpURLConnection == null) {
      if (this.isLogging.booleanValue())
      {
        Logger.httpResponseFailLog(requestId, this.httpMethodType.getValue(), reqUrl, "");
      }
      HttpClientResponse result = new HttpClientResponse(0, null, null, null);
      result.resultApi = resultApi;
      return result;
    }
    try
    {
      int rspCode = httpURLConnection.getResponseCode();

      String rspMessage = httpURLConnection.getResponseMessage();
      Map resHttpHeaders = httpURLConnection.getHeaderFields();

      if (this.isLogging.booleanValue()) {
        Logger.httpResponseSuccessLog(requestId, this.httpMethodType.getValue(), reqUrl, responseContent);
      }

      HttpClientResponse result = null;
      result = new HttpClientResponse(rspCode, rspMessage, resHttpHeaders, responseContent);
      result.resultApi = resultApi;
      return result;
    } catch (Exception ie) {
      if (this.isLogging.booleanValue())
      {
        Logger.httpResponseFailLog(requestId, this.httpMethodType.getValue(), reqUrl, "");
      }
      HttpClientResponse result = new HttpClientResponse(0, null, null, null);

      result.resultApi = new ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + ie.getMessage());
      return result;
    }
  }

  /**
   * Holds one request's outcome: resultApi is the library status, and code, message, headerFields
   * and content come from the HTTP exchange; code 0 means no response was read.
   */
  public static class HttpClientResponse
  {
    public ResultAPI resultApi;

    public int code;
    public String message;
    public Map<String, List<String>> headerFields;

    public String content;

    /**
     * The status stays INVALID_PARAM until a real result replaces it; this is the placeholder that
     * openURLConnection fills.
     */
    protected HttpClientResponse()
    {
      this.resultApi = new ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.CommonHTTPResponseException, "INVALID_PARAM");
      this.code = 0;
    }

    protected HttpClientResponse(int code, String message, Map<String, List<String>> headerFields, String content) {
      this.code = code;
      this.message = message;
      this.headerFields = headerFields;
      this.content = content;
    }

    /**
     * Multi-line dump with one indented line per header; headerFields prints as empty when it is
     * null.
     */
    public String toString()
    {
      String headerValue = "";
      if (this.headerFields != null) {
        StringBuffer strBuf = new StringBuffer("{ \n");
        for (String key : this.headerFields.keySet()) {
          strBuf.append("        " + key + " = " + this.headerFields.get(key) + "\n");
        }

        strBuf.append("    }");
        headerValue = strBuf.toString();
      }

      return new StringBuffer("HttpClientResponse { \n").append("    code = " + this.code).append("\n").append("    message = " + this.message).append("\n").append("    headerFields = " + headerValue).append("\n").append("    content = " + this.content).append("\n").append("}\n").toString();
    }
  }

  /**
   * MIME values for the Accept and Content-Type headers; NONE is a marker that leaves the header
   * out.
   */
  public static enum HttpContentType
  {
    TEXT_HTML("text/html"), 
    TEXT_PLAIN("text/plain"), 
    URL_ENCODING("application/x-www-form-urlencoded"), 
    JSON("application/json"), 
    GZIP("gzip"), 
    ALL("*/*"), 
    NONE("none");

    private String value;

    private HttpContentType(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  /**
   * getValue goes to setRequestMethod; GET sends no body and gets the query string, while every
   * other method streams the body.
   */
  public static enum HttpMethodType
  {
    GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

    private String value;

    private HttpMethodType(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  /**
   * Called on the main thread through a Handler on the main looper; check resultApi before using
   * response, which may have code 0 and null fields.
   */
  public static abstract interface HttpRequestListener
  {
    public abstract void onHttpRequest(ResultAPI resultApi, HttpClient.HttpClientResponse response);
  }
}
