/*
 * Sends adult-authentication requests to a switchable gateway and returns the outcome to a
 * listener. requestNetworkTask runs on a new thread: basePostBody adds the app, device and user
 * fields to the request, post sends it as an HTTP POST, and the JSON reply is parsed. The outcome
 * is then handed to the main-thread Looper, so the listener always runs on the UI thread.
 * setStaging picks the gateway through the static GATEWAY_TARGET_SERVER field, and a request reads
 * that field only when its worker thread starts posting.
 */
package com.daldavel.module.hiveauth.adult;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

class HiveAdultAuthNetwork {

    static final Logger logger = LoggerGroup.createLogger(Constants.TAG);

    /**
     * A mutable copy of the gateway address, separate from the constant in Constants, so that
     * setStaging can redirect all later requests.
     */
    protected static String GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;

    /**
     * Receives the API that was called, the result code, the message and the auth URL; on failure
     * the result is "F" and the auth URL is null.
     */
    protected interface OnRequestNetworkTaskListener {
        public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, String result, String resultMessage, String auth_url);
    }

    /**
     * LIVE_SERVER and any unlisted state both select the live gateway.
     */
    protected static void setStaging(ModuleManager.SERVER_STATE state) {

        switch (state) {
            case STAGING_SERVER:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_STAGING_SERVER;
                break;
            case SANDBOX_SERVER:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER;
                break;
            case LIVE_SERVER:
            default:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;
                break;
        }
    }

    protected static void requestNetworkTask(final Context context, final Constants.Network.Gateway.REQUEST_NETWORK_API api, final HiveIAPUser user, final JSONObject subData, final OnRequestNetworkTaskListener listener) {
        logger.i("[HiveAdultAuth] requestNetworkTask: " + api + ", subdata: " + subData);

        // The handler is bound to the main Looper, so the callback is posted to the UI thread
        // whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {

            @Override
            public void run() {

                JSONObject basePostBody;
                String JSONResponseData = null;
                JSONObject response = null;
                String result = "F";
                String resultMessage = null;
                String auth_url = null;
                // The hash of this Runnable tags every log line and error message, so the lines of
                // one request can be told apart from those of concurrent ones.
                int requestCode = this.hashCode();

                try {
                    basePostBody = basePostBody(context, api, user, subData);
                    // Failures from post arrive in different branches below: a bad URL or null
                    // body arrives as IllegalArgumentException, while a non-200 status or I/O
                    // error is wrapped by post and reaches the generic Exception branch.
                    JSONResponseData = post(requestCode, GATEWAY_TARGET_SERVER, basePostBody);
                    response = new JSONObject(JSONResponseData);
                    // optString returns an empty string for a missing key, so a reply without
                    // "result" gives an empty result rather than "F".
                    result = response.optString("result");
                    resultMessage = response.optString("result_msg");
                    auth_url = response.optString("auth_url");
                } catch (JSONException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post JSONException: " + e.toString());
                    resultMessage = "[HiveAdultAuth] [" + requestCode + "] post JSONException: " + e.toString();
                } catch (IllegalArgumentException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post IllegalArgumentException: " + e.toString());
                    resultMessage = "[HiveAdultAuth] [" + requestCode + "] post IllegalArgumentException: " + e.toString();
                } catch (IOException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post IOException: " + e.toString());
                    resultMessage = "[HiveAdultAuth] [" + requestCode + "] post IOException: " + e.toString();
                } catch (Exception e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post Exception: " + e.toString());
                    resultMessage = "[HiveAdultAuth] [" + requestCode + "] post Exception: " + e.toString();
                }

                final String _result;
                final String _resultMessage;
                final String _auth_url;
                // response stays null whenever building, posting or parsing failed, so the result
                // is forced to "F"; resultMessage then holds the caught exception text.
                if (response != null) {
                    _result = result;
                    _resultMessage = resultMessage;
                    _auth_url = auth_url;
                } else {
                    _result = "F";
                    _resultMessage = resultMessage;
                    _auth_url = null;
                }

                // The listener is invoked without a null check, so callers must always supply one.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestNetworkTaskListener(api, _result, _resultMessage, _auth_url);
                    }
                });
            }
        }).start();
    }

    /**
     * Null or empty strings become JSONObject.NULL, so the key is still sent but with a JSON null
     * value.
     */
    private static Object checkNull(String str) {
        return TextUtils.isEmpty(str) ? JSONObject.NULL : str;
    }

    static JSONObject basePostBody(Context context, Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPUser user, JSONObject subData) throws JSONException {
        logger.i("[HiveAdultAuth] basePostBody");

        // A non-null subData is filled in place, so the caller's object gains these keys and any
        // same-named keys it already held are overwritten.
        JSONObject data = subData == null ? new JSONObject() : subData;
        data.put("api", api.getValue());
        data.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
        data.put("appversion", checkNull(ModuleData.getInstance(context).getAppVersion()));
        data.put("did", checkNull(ModuleData.getInstance(context).getDID()));
        data.put("country", checkNull(ModuleData.getInstance(context).getCountry()));
        data.put("language", checkNull(ModuleData.getInstance(context).getLanguage()));
        data.put("game_language", checkNull(HiveAdultAuthorization.gameLanguage));
        data.put("mcc", checkNull(ModuleData.getInstance(context).getMobileCountryCode()));
        data.put("mnc", checkNull(ModuleData.getInstance(context).getMobileNetworkCode()));

        // The user's id and session-key fields are added only when a user is given; without one,
        // the body carries the app and device fields only.
        if (user != null) {
            data.put("vid", checkNull(user.getVid()));
            data.put("uid", checkNull(user.getUid()));
            data.put("vid_sessionkey", checkNull(user.getVidSessionkey()));
            data.put("uid_sessionkey", checkNull(user.getUidSessionkey()));
        }

        return data;
    }

    /**
     * Returns the raw response body as a string. Argument problems are thrown as
     * IllegalArgumentException before any connection is made, and every failure after the
     * connection opens is rethrown as a plain Exception carrying the original text.
     */
    static String post(final int requestCode, final String endpoint, final JSONObject params) throws IOException, IllegalArgumentException, Exception {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("[HiveAdultAuth] [" + requestCode + "] invalid url: " + endpoint);
        }

        if (params == null) {
            throw new IllegalArgumentException("[HiveAdultAuth] [" + requestCode + "] invalid params: " + params);
        }

        String JSONBody = params.toString();
        logger.v("[HiveAdultAuth] [" + requestCode + "] Posting to " + url);

        byte[] body = JSONBody.getBytes();
        String bodyString = null;
        HttpURLConnection conn = null;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            conn = (HttpURLConnection) url.openConnection();

            if(conn instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {

                        logger.d("[HiveAdultAuth] [" + requestCode + "] hostname: " + hostname);
                        logger.d("[HiveAdultAuth] [" + requestCode + "] session: " + session.isValid());

                        // The connection is accepted only when the TLS session is still valid and
                        // the platform's default hostname verifier also accepts the host.
                        return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the exact byte count of the body and avoids buffering
            // the whole request inside the connection.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html");
            conn.setRequestProperty("Accept", "text/html");
            conn.setConnectTimeout(Constants.Network.TIMEOUT);
            conn.setReadTimeout(Constants.Network.TIMEOUT);

            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            String msg = conn.getResponseMessage();
            logger.i("[HiveAdultAuth] [" + requestCode + "] Post Response Message : " + msg);

            // Any status other than 200 throws here; the catch below then wraps it with the status
            // code kept in the message.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("[HiveAdultAuth] [" + requestCode + "] Post failed with error code " + status);
            }

            in = conn.getInputStream();
            byte buffer[] = new byte[8096];
            int bytesRead = 0;

            // Reads in chunks until read returns -1 at end of stream, appending each chunk to the
            // in-memory buffer.
            while ((bytesRead = in.read(buffer)) > 0) {
                bao.write(buffer, 0, bytesRead);
            }
            bodyString = bao.toString();
            logger.i("[HiveAdultAuth] [" + requestCode + "] Post Response data : " + bodyString);
        } catch (Exception e) {
            throw new Exception("[HiveAdultAuth] [" + requestCode + "] Post failed with exception: " + e.toString());
        } finally {
            // Each close runs in its own try block, so a failure closing one resource does not
            // keep the others from being released.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return bodyString;
    }

}
