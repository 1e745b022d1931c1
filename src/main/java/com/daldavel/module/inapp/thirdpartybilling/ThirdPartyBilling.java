/*
 * Runs an in-app purchase through a web billing page, then polls a server until it reports the
 * result. A buy stores the order fields through propertyUtil, opens a WebView dialog that POSTs
 * them to the page, and starts a background thread that ticks once a second, polls on some ticks,
 * and updates a progress dialog through a UI-thread Handler. The thread reports the outcome
 * through resultPostInApp. Because the order key and elapsed ticks are stored, iapStoreStart can
 * resume checking an unfinished order. Dialogs, the polling thread and the billing flags are
 * static, so all instances share one purchase in progress.
 */
package com.daldavel.module.inapp.thirdpartybilling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;

//! A ThirdPartyBilling class.
/*! 
 Inapp > ThirdPartyBilling
 */
public class ThirdPartyBilling extends DefaultBilling {
    /**
     * Copied into the inherited VERSION field by the constructor.
     */
    public static final String Ver = "2.10.0";

    /**
     * Holds the WebView billing dialog; the progress handler cancels it when the check times out.
     */
    private static Dialog billingDialog = null; /*!< Used for Dialog */
    /**
     * Shared by progressThread, which creates it, the billing dialog's cancel listener, which
     * shows it again, and the handler, which sets its progress; null until the first
     * progressThread call.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Cleared only by cancelling the progress dialog; the polling loop checks it on each tick, and
     * progressThread sets it back to true.
     */
    private static boolean isProgressThreadAlive = true;

    /**
     * The polling thread most recently started; a new progressThread call interrupts it if it is
     * still alive.
     */
    private static Thread progressThread = null;

    /**
     * Ticks between polls once the fast phase, ticks under 120 polled every 5, is over.
     */
    private static int resultCheckDelay = 10;
    /**
     * Times ten gives the tick limit of 180, about three minutes of one-second sleeps; it also
     * scales ticks to the 0-100 progress bar.
     */
    private static int resultCheckLimitDelayNum = 18;

    /**
     * User-facing texts; setLanguage replaces them when the game language is "kr".
     */
    private String Toast_BillingViewClose = "Checking buy item...";
    private String Toast_ProgressDialogCanceled = "Item buy canceled.";
    private String Toast_ProgressBuySuccess = "Item buy Success.";
    private String Toast_ProgressStoreStart = "Found previous progress.";
    private String Toast_ProgressClose = "Check progress timeout.";
    private String Toast_RestoreItemSuccess = "Item Restored.";

    private String Progress_Message = "Waiting for check buy item...";
    private String Progress_WebViewLoading = "Loading...";
    
    /**
     * Static and starts true, so until isBilling() refreshes it from the stored order key,
     * iapBuyItem takes the previous-progress path.
     */
    private static boolean isBilling = true;

    /**
     * Assigned later on the UI thread by the Runnable the constructor posts, so it stays null
     * until that runs; the polling thread sends its tick messages here.
     */
    Handler progressHandler = null;

    /*! Creates the billing module and its progress handler on the UI thread.
	 @param activity host activity
     */
    public ThirdPartyBilling(Activity activity) {
        super(activity);
        VERSION = Ver;
        
        // The Handler is built inside runOnUiThread so that it binds to the main looper and may
        // touch the dialogs; handleMessage runs there for each tick the polling thread sends.
        activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
			   progressHandler = new Handler() {
			        public void handleMessage( Message msg ) {
			            Bundle bundle = msg.getData();
			            int temp = bundle.getInt("progressTime");
			            LogI("progressTime : " + temp);

			            // Messages that arrive before a progress dialog exists are dropped.
			            if(progressDialog == null)
			            {
			            	return;
			            }
			            progressDialog.setProgress(temp);
			            
			            // Progress reaches the maximum of 100 only at the final tick, 180 * 10 /
			            // 18 = 100, so this is the timeout: the billing page is closed and the
			            // user is told.
			            if( temp >= progressDialog.getMax() ) {
			            	if (billingDialog != null && billingDialog.isShowing()) {
			            		billingDialog.cancel();
			            	}
			                Toast.makeText(activity, Toast_ProgressClose, Toast.LENGTH_SHORT).show();
			            }
			                
			        }
			   };
			}
        }	);
    }

    /*! 
     @brief This methods to check and set value for C2SNDK lib/app side.
     @param err_string not used.
     @param pubkey application id sent to the billing server.
     @param autoVerify stored, not used in ThirdParty module.
     @param newCallBackRef CallBack Pointer needed.
     @return always 1.
     */
    protected int iapInitialize( String[] err_string, String pubkey, boolean autoVerify, int newCallBackRef ) {
        // The stored appid is sent with every buy request and every result check.
        appid = pubkey;
        this.autoVerify = autoVerify;
        CallBackRef = newCallBackRef;
        // Texts are chosen here, so dialogs built before initialization use the English defaults.
        setLanguage();
        		
        return 1;
    }

    /*! 
    @brief This method resets the callback reference and the application id.
    */
    protected void iapUninitialize() {
        CallBackRef = 0;
        appid = "";
    }

    /*! 
    @brief This method checks if the last purchase that was checked is finished.
    */
    protected void iapStoreStart() {

        if( !checkNetworkState() ) return ;

        // isBilling() refreshes the shared flag from the stored order key. A non-empty key means a
        // purchase was started but never reached a final result, and progressThread resumes
        // polling from the stored tick count.
        if( isBilling() ) {
            showPreviousProgressInfoDialog(activity, new Runnable() {
                public void run(  ) {
                    progressThread();
                }
            });
        }

    }

    /*! 
    @brief This method only logs the store end.
    */
    protected void iapStoreEnd() {
        LogI("StoreEnd");
    }

    /*! 
    @brief This method requests the purchased items of the user from the server and restores them.
     @param uid user specified identifiers 
    */
    protected void iapRestoreItem( final String uid ) {

        LogI("RestoreItem");

        if( !checkNetworkState() ) return ;

        // Only one restore runs at a time; a second call while one is in flight only shows a
        // toast. The worker clears the flag on both its success path and its JSON-failure path.
        if( useRestoring ) {
        	activity.runOnUiThread( new Runnable() {
				public void run() {
			        Toast.makeText(activity, "Now being restored...", Toast.LENGTH_SHORT).show();
				}
			});
            return ;
        }
        else {
            useRestoring = true;
        }

        new Thread( new Runnable() {
            public void run() {
                // Index 4, or 5 for the test server, picks the restore endpoint from
                // Utility.getString.
                int targetServer = 4;
                if (isUseTestServer) {
                    targetServer = 5;
                }

                // Only uid is given, so the body carries only udid and uid. The network call runs
                // on this worker, not on the UI thread.
                String responseStr = sendToPostStr(strPostDataBuilder(null, -1, uid, null, null), Utility.getString(targetServer));
                LogI("iapRestoreItem, responseStr : " + responseStr);

                JSONArray jArray = null;
                try {
                    // The reply must be a JSON array of objects with itemcode, quantity and
                    // orderkey; each entry is reported with code 5 and a success value holding its
                    // order key. A network error returns "500", which is not an array, so it lands
                    // in the catch.
                    jArray = new JSONArray(responseStr);
                    int size = jArray.length();
                    
                    for (int ndx = 0; ndx < size; ndx++) {
                        resultPostInApp(5,
                                jArray.getJSONObject(ndx).getString("itemcode"),
                                jArray.getJSONObject(ndx).getInt("quantity"),
                                uid,
                                jArray.getJSONObject(ndx).getString("orderkey"),
                                makeSuccessStateValue(jArray.getJSONObject(ndx).getString("orderkey")));
                    }

                    activity.runOnUiThread( new Runnable() {
                        public void run() {
                            Toast.makeText(activity, Toast_RestoreItemSuccess, Toast.LENGTH_SHORT).show();
                        }
                    });

                    useRestoring = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogI("RestoreItem Failed" + responseStr);
                    useRestoring = false;
                }
            }
        }).start();

    }

    /*! 
    @brief This method opens the billing page for the item and starts checking the purchase result.
     @param pid indicate the product key value
     @param quantity item quantity sent to the billing page
     @param uid user specified identifiers
     @param additionalInfo order key of the purchase
    */
    protected void iapBuyItem( final String pid, final int quantity, final String uid, final String additionalInfo ) {
        LogI("BuyItem");

        if( !checkNetworkState() ) return ;

        // Another order is pending, so no new page opens; the user sees the previous-progress
        // dialog, whose Runnable re-checks through iapStoreStart.
        if( isBilling ) {
            LogI("Found previous progress.");
            showPreviousProgressInfoDialog(activity, new Runnable() {
                public void run() {
                    iapStoreStart();
                }
            });
            return ;
        }

        // The order is stored before the page opens, with the tick count at 0, so a restart can
        // resume the check; additionalInfo is the order key that isBilling() tests.
        propertyUtil.setProperty("pid", pid);
        propertyUtil.setProperty("quantity", String.valueOf(quantity));
        propertyUtil.setProperty("uid", uid);
        propertyUtil.setProperty("additionalInfo", additionalInfo);
        propertyUtil.setProperty("progressTime", "0");
        propertyUtil.storeProperty(null);

        activity.runOnUiThread( new Runnable() {
            public void run() {
                // Builds the page dialog, which WebViewCallBack shows once the page finishes
                // loading, starts polling at once, then hides the progress dialog it just showed
                // so only the page is visible. Cancelling the page dialog shows the progress
                // dialog again.
                billingDialog = onCreateBillingDialog(createBillingView(strPostDataBuilder(pid, quantity, uid, additionalInfo, appid)));
                progressThread();
                progressDialog.hide();
            }
        });
    }

    protected void iapBuyFinish() {

    }

    /*! 
    @brief This method there's no need to do any own implementation for pause event
     */
    protected void pause() {
    }

    /*! 
    @brief This method there's no need to do any own implementation for resume event
     */
    protected void resume() {
    }

    /**
     * Reads the stored order, creates and shows the progress dialog, and starts a thread that
     * polls for the result for up to 180 one-second ticks. It creates a dialog, so it runs on a
     * looper thread such as the UI thread, as iapBuyItem does.
     */
    private void progressThread() {
        isProgressThreadAlive = true;
        String pid = propertyUtil.getProperty("pid");

        String quantityString = propertyUtil.getProperty("quantity");
        final int quantity;
        // A missing or empty stored quantity becomes 0; a non-numeric value would throw
        // NumberFormatException.
        if ((quantityString == null) || (quantityString.equals(""))) {
            quantity = 0;
        }
        else {
            quantity = Integer.valueOf(quantityString);
        }

        final String uid = propertyUtil.getProperty("uid");
        final String additionalInfo = propertyUtil.getProperty("additionalInfo");

        LogI("progressThread pid : " + pid);
        LogI("progressThread quantity : " + quantityString);
        LogI("progressThread uid : " + uid);
        LogI("progressThread additionalInfo : " + additionalInfo);

        progressDialog = onCreateProgressDialog(pid, quantity, uid, additionalInfo);
        progressDialog.show();

        if(progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }

        progressThread = new Thread(new Runnable(){
            public void run(){
                String responeTmp = "WAIT";

                Bundle bundle = new Bundle();
                // Resuming from the stored tick keeps the overall limit: a check restarted at tick
                // 100 has 80 ticks left.
                String progresstimeString = propertyUtil.getProperty("progressTime");
                int loopCnt = 0;
                if ((progresstimeString == null) || (progresstimeString.equals(""))) {
                    loopCnt = 0;
                }
                else {
                    loopCnt = Integer.valueOf(progresstimeString);
                }

                // Built once; the same fields are posted on every poll.
                Map<String, String> list = listPostDataBuilder(pid, -1, uid, additionalInfo, appid);

                // Stops on the first reply not starting with WAIT, including the "500" the post
                // helpers return on errors, at tick 180, or when the user cancels the progress
                // dialog.
                while(responeTmp.startsWith("WAIT") &&
                        loopCnt < (resultCheckLimitDelayNum * 10) &&
                        isProgressThreadAlive){

                    loopCnt++;
                    LogI("loopCnt : " + loopCnt);
                    // Saved on every tick so a resumed check continues from here.
                    propertyUtil.setProperty("progressTime", String.valueOf(loopCnt));
                    propertyUtil.storeProperty(null);

                    // Poll schedule: ticks 5, 10, ..., 115 in the first phase, then 120, 130, ...,
                    // 180 through the else branch; other ticks only sleep. The else branch never
                    // fires below 120, since any multiple of 10 is also a multiple of 5.
                    if ( loopCnt < 120 && (loopCnt % 5) == 0) {
                        if (isUseTestServer) {
                            // Index 3 is the test-server variant of result endpoint 2.
                            responeTmp = sendToPostList(list, Utility.getString(3));
                        }
                        else {
                            responeTmp = sendToPostList(list, Utility.getString(2));
                        }
                        LogI("progressThread responeTmp : " + responeTmp);
                    }
                    else if( (loopCnt % resultCheckDelay) == 0) {
                        if (isUseTestServer) {
                            responeTmp = sendToPostList(list, Utility.getString(3));
                        }
                        else {
                            responeTmp = sendToPostList(list, Utility.getString(2));
                        }
                        LogI("progressThread responeTmp : " + responeTmp);
                    }

                      try {
                        Thread.sleep(1000);
                        // Converts the tick to percent of the bar: tick 90 gives 90 * 10 / 18 =
                        // 50.
                        bundle.putInt("progressTime", loopCnt * 10 / resultCheckLimitDelayNum);
                        Message msg = progressHandler.obtainMessage();
                        msg.setData(bundle);
                        progressHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogI("Thread Sleep Failed");
                    }
                }

                progressDialog.dismiss();

                // A reply still at WAIT after the loop means a timeout or a user cancel: the
                // stored order is cleared and code 4 is reported with BUY_CANCELED.
                if (responeTmp.startsWith("WAIT")) {
                    LogI("BUY_CANCELED");
                    propertyUtil.setProperty("pid", "");
                    propertyUtil.setProperty("quantity", "0");
                    propertyUtil.setProperty("uid", "");
                    propertyUtil.setProperty("additionalInfo", "");
                    propertyUtil.setProperty("progressTime", "0");
                    propertyUtil.storeProperty(null);
                    isBilling = false;
                    resultPostInApp(4, pid, quantity, uid, additionalInfo , "BUY_CANCELED");
                }
                else if (responeTmp.startsWith("OK")) {
                    LogI("BUY_SUCCESS");
                    propertyUtil.setProperty("pid", "");
                    propertyUtil.setProperty("quantity", "0");
                    propertyUtil.setProperty("uid", "");
                    propertyUtil.setProperty("additionalInfo", "");
                    propertyUtil.setProperty("progressTime", "0");
                    propertyUtil.storeProperty(null);
                    isBilling = false;

                    
                    resultPostInApp(2, pid, quantity, uid, additionalInfo , makeSuccessStateValue(additionalInfo));

                    activity.runOnUiThread( new Runnable() {
                        public void run() {
                        	Toast.makeText(activity, Toast_ProgressBuySuccess, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (responeTmp.startsWith("FAIL")) {
                    LogI("BUY_FAILED");
                    propertyUtil.setProperty("pid", "");
                    propertyUtil.setProperty("quantity", "0");
                    propertyUtil.setProperty("uid", "");
                    propertyUtil.setProperty("additionalInfo", "");
                    propertyUtil.setProperty("progressTime", "0");
                    propertyUtil.storeProperty(null);
                    isBilling = false;
                    
                    InAppCallback.ErrorStateValue vError = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
                    resultPostInApp(3, pid, quantity, uid, additionalInfo , vError);

                }
                else if (responeTmp.startsWith("RESTORE")) {
                    LogI("RESTORE_SUCCESS");
                    propertyUtil.setProperty("pid", "");
                    propertyUtil.setProperty("quantity", "0");
                    propertyUtil.setProperty("uid", "");
                    propertyUtil.setProperty("additionalInfo", "");
                    propertyUtil.setProperty("progressTime", "0");
                    propertyUtil.storeProperty(null);
                    isBilling = false;

                    resultPostInApp(5, pid, quantity, uid, additionalInfo , makeSuccessStateValue(additionalInfo));
                }
                else {
                    LogI("Wrong Return Value : " + responeTmp);
                }
            }
        });
        progressThread.start();
    }

    /**
     * Max 100 matches the percent the polling loop sends. Cancelling the dialog stops the loop at
     * its next tick, and the reply, still WAIT, is then reported as BUY_CANCELED.
     */
    private ProgressDialog onCreateProgressDialog(final String gameItemID, final int count, final String uid, final String serial_number){
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(Progress_Message);
        dialog.setCancelable(true);
        dialog.setMax(100);
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                LogI("ProgressDialog Canceled");
                isProgressThreadAlive = false;
                Toast.makeText(activity, Toast_ProgressDialogCanceled, Toast.LENGTH_SHORT).show();
            }
        });

        return dialog;
    }

    private Dialog onCreateBillingDialog(View webView) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Closing the page dialog does not end the purchase: the progress dialog that iapBuyItem
        // hid is shown again while polling goes on. progressThread sets progressDialog before this
        // listener can run.
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                Toast.makeText(activity, Toast_BillingViewClose, Toast.LENGTH_SHORT).show();
                progressDialog.show();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        // With a null view the dialog has no content.
        if (webView != null) {
            dialog.setContentView(webView, layoutParams);
        }
        return dialog;
    }

    /**
     * POSTs the form body as UTF-8 to the billing page, index 0 or 1 for the test server, with
     * JavaScript enabled for the page. UTF-8 is always supported, so the catch is not reached in
     * practice.
     */
    private View createBillingView(final String postBody) {
        WebView view;
        view = new WebView(activity);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setUseWideViewPort(true);
        // Scale 0 leaves the zoom to the WebView's default for a wide viewport.
        view.setInitialScale(0);
        view.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(layoutParams);

        try {
            byte[] postData = postBody.getBytes("UTF-8");
            view.setWebViewClient(new WebViewCallBack());
            view.getSettings().setJavaScriptEnabled(true);
            if (isUseTestServer) {
                view.postUrl(Utility.getString(1), postData);
            }
            else {
                view.postUrl(Utility.getString(0), postData);
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /* parameters of the purchase result check */
    private Map<String, String> listPostDataBuilder(String itemCode, int quantity, String uid, String orderkey, String appid) {
        // TreeMap sorts its keys, so the body always lists appid, itemcode, orderkey, udid and uid
        // in that order. GetUDID is called again on each build.
        Map<String, String> list = new TreeMap<String, String>();
        list.put("udid", GetUDID().toString());
        list.put("itemcode", itemCode);
        list.put("uid", uid);
        list.put("orderkey", orderkey);
        list.put("appid", appid);

        return list;
    }

    /**
     * Builds a form body from the non-null parts only, and udid is added together with uid.
     * Example: ("P1", 2, "u", "k", "a") gives
     * itemcode=P1&quantity=2&udid=<GetUDID()>&uid=u&orderkey=k&appid=a. Values are appended as
     * given.
     */
    private String strPostDataBuilder(String itemCode, int quantity, String uid, String orderKey, String appid) {
        StringBuffer buffer = new StringBuffer();
        if (itemCode != null) {
            buffer.append("itemcode=");
            buffer.append(itemCode);
        }

        // A quantity of 0 or -1 leaves the field out.
        if (quantity > 0) {
            buffer.append("&quantity=");
            buffer.append(Integer.toString(quantity));
        }

        if (uid != null) {
            buffer.append("&udid=");
            buffer.append(GetUDID().toString());
            buffer.append("&uid=");
            buffer.append(uid);
        }

        if (orderKey != null) {
            buffer.append("&orderkey=");
            buffer.append(orderKey);
        }

        if (appid != null) {
            buffer.append("&appid=");
            buffer.append(appid);
        }
        LogI("postDataBuilder : " + buffer.toString());
        return buffer.toString();
    }

    /**
     * Joins the map as key=value pairs separated by &, with none trailing, POSTs it, and returns
     * the whole reply as text. Any IOException or RuntimeException yields "500"; this includes
     * connect and read timeouts and HTTP error statuses thrown by getInputStream.
     */
    private String sendToPostList(Map<String, String> param, String postUrl) {
        StringBuilder postBody = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> iterator = param.entrySet()
                .iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> param2 = iterator.next();
            postBody.append(param2.getKey()).append('=')
                    .append(param2.getValue());
            if (iterator.hasNext()) {
                postBody.append('&');
            }
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(postUrl);
            connection = (HttpURLConnection) url.openConnection();
            // A call may block about 10 s to connect and 10 s per read, so a polling tick lasts
            // that long plus its 1 s sleep.
            connection.setConnectTimeout(10000);

            connection.setReadTimeout(10000);

            if( connection instanceof HttpsURLConnection ) {
                HttpsURLConnection _temp = (HttpsURLConnection) connection;
                // Delegates each hostname check to the platform default verifier.
                _temp.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            // getBytes uses the platform default charset.
            os.write(postBody.toString().getBytes());
            os.close();

            InputStream input = connection.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8096];

            // Reads until read returns -1 at end of stream; the reply is decoded with the platform
            // default charset.
            for (; ; ) {
                int cnt = input.read(buf);
                if(cnt <= 0)
                    break;

                baos.write(buf, 0, cnt);
            }

            String result = baos.toString();

            if(result != null) {
                LogI("sendToPost RESPONSE : " + result);
                return result;
            } else {
                return "100";
            }

        } catch(RuntimeException e) {
            LogI("RuntimeException : " + e.toString());
            return "500";
        } catch (IOException e) {
            LogI("IOException : " + e.toString());
            return "500";
        } finally {
            if(connection != null) {
                LogI("connection is not null. so try to disconnect.");
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the same request as sendToPostList, but with a body already built by
     * strPostDataBuilder; the restore request uses it.
     */
    private String sendToPostStr(String body, String postUrl) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(postUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);

            connection.setReadTimeout(10000);

            if( connection instanceof HttpsURLConnection ) {
                HttpsURLConnection _temp = (HttpsURLConnection) connection;
                _temp.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes());
            os.close();

            InputStream input = connection.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8096];

            for (; ; ) {
                int cnt = input.read(buf);
                if(cnt <= 0)
                    break;

                baos.write(buf, 0, cnt);
            }

            String result = baos.toString();

            if(result != null) {
                LogI("sendToPost RESPONSE : " + result);
                return result;
            } else {
                return "100";
            }

        } catch(RuntimeException e) {
            LogI("RuntimeException : " + e.toString());
            return "500";
        } catch (IOException e) {
            LogI("IOException : " + e.toString());
            return "500";
        } finally {
            if(connection != null) {
                LogI("connection is not null. so try to disconnect.");
                connection.disconnect();
            }
        }
    }

    /**
     * True only when the stored order key is non-empty; a missing or empty key means no pending
     * purchase. Either way the static isBilling flag is set to match.
     */
    private boolean isBilling() {
        String additionalInfo = propertyUtil.getProperty("additionalInfo");
        if (additionalInfo == null) {
            LogI("isBilling : false");
            isBilling = false;
            return false;
        }
        if (additionalInfo.equals("")) {
            LogI("isBilling : false");
            isBilling = false;
            return false;
        }
        else {
            LogI("isBilling : true");
            isBilling = true;
            return true;
        }
    }

    /**
     * Shows a non-cancelable loading dialog on the first resource request and, once the page
     * finishes, swaps it for the billing dialog. The loading dialog is created only once and is no
     * longer showing after that, so later page loads in the same view do not show billingDialog
     * again.
     */
    class WebViewCallBack extends WebViewClient {

        ProgressDialog webProgressDialog = null;
        @Override
        public void onLoadResource(WebView view, String url) {
            if (webProgressDialog == null) {
                webProgressDialog = new ProgressDialog(activity);
                webProgressDialog.setMessage(Progress_WebViewLoading);
                webProgressDialog.setCancelable(false);
                webProgressDialog.show();
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogI("url : " + url);
            if (webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
                billingDialog.show();
            }
        }
    }

    /**
     * Success value for resultPostInApp: 42 slots with only 0, 1 and 9 filled and the rest null;
     * slot 9 carries the order key.
     */
    private String[] makeSuccessStateValue(String orderID) {
        String[] _SuccessValue = new String[42];
        _SuccessValue[0] = String.valueOf(5);
        _SuccessValue[1] = "ThirdParty";
        _SuccessValue[9] = orderID; //OrderKey

        return _SuccessValue; 
    }
    
    /**
     * Only "kr" switches the texts, including the inherited network message; any other language
     * keeps the English defaults set when the fields were initialized.
     */
    private void setLanguage()
    {
    	String lang = moduleData.getGameLanguage();
    	
    	if("kr".equals(lang))
    	{
    		Toast_BillingViewClose = "구매 아이템 확인중...";
    		Toast_ProgressDialogCanceled = "구매가 취소되었습니다.";
    	    Toast_ProgressBuySuccess = "구매에 성공하였습니다.";
    	    Toast_ProgressStoreStart = "이전에 완료하지 못한 구매결과를 조회합니다.";
    	    Toast_ProgressClose = "구매 시간이 종료되었습니다.";
    	    Toast_RestoreItemSuccess = "아이템이 복구되었습니다.";
    	    
    	    Toast_NetworkInactive = "네트워크가 활성화되어있지 않습니다.";
    	    
    	    Progress_Message = "구매한 아이템 확인중...";
    	    Progress_WebViewLoading = "로딩 중...";
    	}
    }
}
