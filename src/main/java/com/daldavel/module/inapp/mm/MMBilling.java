/*
 * Connects the in-app store hooks of DefaultBilling to the purchase SDK in mm.purchasesdk, and
 * keeps each purchase outcome in a local BillingDatabase so it survives restarts. A purchase
 * request fills the shared billingData bundle and goes to the inner MMBillingView, which calls the
 * SDK on the UI thread. The SDK's result callbacks write one row to the purchase table through
 * setDB, then showDialog starts processPurchasedData. That worker reads the first stored row and
 * turns its state column into a resultPostInApp callback. iapBuyFinish moves a finished row into
 * the log table, and sendLog posts each log row to a server, deleting rows the server accepts;
 * rows left over are resumed at store start or before the next purchase.
 */
package com.daldavel.module.inapp.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All working state is held in static fields, so every MMBilling instance shares one view, one
 * data bundle, one progress dialog and one worker thread of each kind; a second constructor call
 * replaces the view that the first one built.
 */
public class MMBilling extends DefaultBilling
{

    /**
     * Copied into the inherited VERSION field by the constructor, and then sent to the server as
     * "libver" in every post payload.
     */
    public static final String Ver = "2.11.0";  // MMBilling 작업파일 버전
    /**
     * Replaced by a new dialog on each ProgressDialogShow, so ProgressDialogDismiss only closes
     * the most recently created one.
     */
    private static ProgressDialog progressDialog; // 구매, 유효성체크 등 백그라운드 작업 수행 중 사용자 이벤트 차단위한 Dialog
    /**
     * Built in the constructor and set to null by iapUninitialize, so a new MMBilling must be
     * constructed before buying again after uninitialize.
     */
    private static MMBillingView billingView; // MM 결제 작업 수행 View
    /**
     * Created only in iapInitialize, so iapBuyItem depends on initialize having run first; the
     * same Bundle object is then handed to the view, which keeps the reference and reads it back
     * in setDB.
     */
    private static Bundle billingData; // 결제 진행시 필요한 데이터 등록
    /**
     * Guards processPurchasedData, so that only one worker at a time reads and resolves the
     * purchase table.
     */
    private static Thread sendThread; // 서버 전송 Thread
    /**
     * Guards sendLog in the same way, so that two workers never post and delete the same log rows
     * at once.
     */
    private static Thread logThread; // Log 전송 Thread

    public MMBilling(Activity parentActivity)
    {
        super(parentActivity);
        VERSION = Ver;
        // The view's constructor posts a UI-thread task that fetches the SDK version, so its
        // SDKVersion stays null until that task has run.
        billingView = new MMBillingView(parentActivity);
    }

    /**
     * Parses option as "appid|appkey" and starts SDK setup. Returning 1 means only that parsing
     * worked; whether the SDK itself is ready arrives later through MMBillingView.onInitFinish.
     */
    @Override
    protected int iapInitialize(String[] productIdList, String option, boolean autoVerify,
            int nInAppCallbackRef)
    {
        LogI("initialize");

        // Get property
        this.autoVerify = autoVerify;
        CallBackRef = nInAppCallbackRef;

        // Set bundle
        billingData = new Bundle();

        // Parsing appID, appKey
        try
        {
            // For example, "A1|K9" gives appid "A1" and key "K9". An option with no "|" makes the
            // second nextToken throw NoSuchElementException, and a null option throws from the
            // tokenizer; the catch below turns both cases into a return of 0 with an empty appid.
            StringTokenizer st = new StringTokenizer(option, "|");
            appid = st.nextToken();

            String appKey = st.nextToken();

            LogI("appid : " + appid);

            // 결제관련 작업을 수행 만들어진 MMBillingView 초기화
            billingView.initializeView(appid, appKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            appid = "";
            return 0; // Module manager에 false 값을 리턴
        }

        return 1; // Module manager에 true 값을 리턴
    }

    /**
     * Clears the callback references and drops the view and the data bundle; a later iapBuyItem
     * would then find both of them null.
     */
    @Override
    protected void iapUninitialize()
    {
        LogI("uninitialize");

        CallBackRef = 0;
        LicenseCallbackRef = 0;
        licenseCallback = null;
        appid = "";
        billingView = null;
        billingData = null;
    }

    /**
     * A pending purchase row takes priority over pending logs, so logs are not posted here when a
     * row is waiting; they go out later through iapBuyFinish or iapStoreEnd.
     */
    @Override
    protected void iapStoreStart()
    {
        LogI("StoreStart");

        // 게임 시작 시 이전 작업 진행한게 있는지 체크 처리
        BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
        String[][] purchasedData = db.getPurchaseData();
        String[][] logData = db.getLogData();
        // Both tables are read before closing, so the connection is not held open while the dialog
        // waits for the user.
        db.close();
        if (purchasedData != null && purchasedData.length > 0)
        {
            LogI("StoreStart - Found previous progress.");
            // Hands processPurchasedData to the inherited dialog helper as the action that settles
            // the stored row.
            showPreviousProgressInfoDialog(activity, new Runnable()
            {
                @Override
                public void run()
                {
                    processPurchasedData();
                }
            });
        }
        else if (logData != null && logData.length > 0) // 서버로 전송할 log 처리
        {
            sendLog();
        }
    }

    /**
     * Flushes any log rows left when the store closes, for example rows that onError processing
     * queued without sending.
     */
    @Override
    protected void iapStoreEnd()
    {
        LogI("StoreEnd");

        BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
        String[][] logData = db.getLogData();
        db.close();
        if (logData != null && logData.length > 0)
        {
            sendLog();
        }
    }

    @Override
    protected void iapRestoreItem(String productId)
    {
        LogI("RestoreItem");
    }

    /**
     * Requires a network connection first. An unresolved row left from an earlier purchase blocks
     * a new one and is replayed instead, so at most one purchase is in flight through the purchase
     * table at a time.
     */
    @Override
    protected void iapBuyItem(final String productId, final int nQuantity,
            final String developerPayload, final String additionalInfo)
    {
        LogI("BuyItem");

        // 네트워크 체크 처리
        if (!checkNetworkState()) return;

        BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
        String[][] purchasedData = db.getPurchaseData();
        db.close();
        if (purchasedData != null && purchasedData.length > 0)
        {
            LogI("Found previous progress.");
            showPreviousProgressInfoDialog(activity, new Runnable()
            {
                @Override
                public void run()
                {
                    processPurchasedData();
                }
            });
        }
        else
        {
            try
            {
                ProgressDialogShow();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Quantity is stored twice: as an int, which requestPurchaseItem reads to
                        // pick the SDK order overload, and as a string, which setDB writes into
                        // the purchase row. The "addtionalInfo" key must keep this spelling,
                        // because setDB and the view's defaults read it under the same name.
                        billingData.putString("pid", productId);
                        billingData.putInt("intQuantity", nQuantity);
                        billingData.putString("quantity", String.valueOf(nQuantity));
                        billingData.putString("uid", developerPayload);
                        billingData.putString("addtionalInfo", additionalInfo);

                        // Runs inside the UI-thread task, so the SDK order call and any early
                        // error dialog in requestPurchaseItem also run on the UI thread.
                        billingView.requestPurchaseItem(billingData);
                    }
                });
            }
            finally
            {
                ProgressDialogDismiss();
            }
        }
    }

    /**
     * Called after the game has consumed a successful purchase. Only the first row is converted:
     * it becomes a command-2 JSON payload stored in the log table, keyed by the payload's hash,
     * and the row is removed from the purchase table before sendLog posts it. A null or empty
     * table only closes the database.
     */
    @Override
    protected void iapBuyFinish()
    {
        LogI("BuyFinish, Send Log");
        // 결제가 완료되면 Log 테이블로 데이터를 복사하고 서버로 전송 처리
        BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
        String[][] purchasedData = db.getPurchaseData();
        try
        {
            if (purchasedData != null)
            {
                if (purchasedData.length > 0)
                {
                    // The payload's state field is 1 only when column 5 is "onResultPurchase", so
                    // a success row is logged as a completed purchase.
                    String payload = strPostDataBuilder(2, purchasedData[0]);
                    db.updateLogData(makeHash(payload), payload);
                    db.deletePurchase(purchasedData[0][0]);
                    db.close();
                    sendLog();
                }
            }
        }
        finally
        {
            db.close();
        }
    }

    @Override
    protected void iapAuthorizeLicense()
    {
        LogI("AuthorizeLicense");
    }

    @Override
    protected void pause()
    {
        LogI("pause");
    }

    @Override
    protected void resume()
    {
        LogI("resume");
    }

    /**
     * DB에서 데이터를 읽어서 상태값을 확인후 처리하는 Thread
     */
    private void processPurchasedData()
    {
        LogI("processPurchasedData");

        // A call made while the worker is still alive is dropped, not queued; any row left in the
        // table stays there until the next call, at store start or before a purchase.
        if ((sendThread == null) || (!sendThread.isAlive()))
        {
            sendThread = new Thread(new Runnable()
            {
                public void run()
                {
                    BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
                    try
                    {
                        // The spinner stays up while the row is read, and every branch below
                        // dismisses it before calling back.
                        ProgressDialogShow();

                        // Local DB에 저장된 아이템이 있다면 처리 수행
                        final String[][] purchasedData = db.getPurchaseData();
                        // Rows come back in the order setDB writes its arguments: 0 key, 1 product
                        // id, 2 quantity, 3 uid, 4 additional info, 5 state, 6 order id, 7 SDK
                        // code, 8 reason, 9 purchase date, 10 always null. Only row 0 is acted on;
                        // the loop below just logs every row, and it would throw on a row with
                        // fewer than eleven columns.
                        if (purchasedData != null && purchasedData.length > 0)
                        {
                            LogI("processPurchasedData - autoVerify : " + autoVerify);

                            for (int i=0; i<purchasedData.length; i++)
                            {
                                LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0]);
                                LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1]);
                                LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2]);
                                LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3]);
                                LogI("purchasedData[" + i + "][4] : " + purchasedData[i][4]);
                                LogI("purchasedData[" + i + "][5] : " + purchasedData[i][5]);
                                LogI("purchasedData[" + i + "][6] : " + purchasedData[i][6]);
                                LogI("purchasedData[" + i + "][7] : " + purchasedData[i][7]);
                                LogI("purchasedData[" + i + "][8] : " + purchasedData[i][8]);
                                LogI("purchasedData[" + i + "][9] : " + purchasedData[i][9]);
                                LogI("purchasedData[" + i + "][10] : " + purchasedData[i][10]);
                            }

                            // The state column written by setDB selects the callback:
                            // "onResultPurchase" gives 2, "onRestore" gives 5, "onError" gives 3
                            // with the SDK code and reason, "onPurchaseCancel" gives 4, and any
                            // other state gives 3 with error "c2s"/"7".
                            if ("onResultPurchase".compareTo(purchasedData[0][5]) == 0)
                            {
                                // All item & Subscription - 성공
                                LogI("onResultPurchase");
                                if (autoVerify)
                                {
                                    switch (0)
                                    {
                                    // The success path leaves the row in the purchase table, so it
                                    // is replayed on every start until iapBuyFinish moves it to
                                    // the log table; the game must call BuyFinish after granting
                                    // the item.
                                    case 0: // success
                                        db.close();
                                        ProgressDialogDismiss();

                                        // Column 2 holds a quantity written with String.valueOf,
                                        // for example "3", which parses back to 3; a non-numeric
                                        // value would make Integer.valueOf throw
                                        // NumberFormatException out of the worker.
                                        resultPostInApp(2,
                                                purchasedData[0][1],
                                                Integer.valueOf(purchasedData[0][2]),
                                                purchasedData[0][3], purchasedData[0][4],
                                                makeSuccessStateValue(purchasedData[0]));
                                        return;
                                    case 1:
                                        db.deletePurchase(purchasedData[0][0]);
                                        db.close();
                                        ProgressDialogDismiss();

                                        InAppCallback.ErrorStateValue esv1 = new InAppCallback.ErrorStateValue(
                                                "c2s",
                                                "1",
                                                "Verification failed.");
                                        resultPostInApp(3,
                                                purchasedData[0][1],
                                                Integer.valueOf(purchasedData[0][2]),
                                                purchasedData[0][3], purchasedData[0][4], esv1);

                                        return;
                                    case 2:
                                        db.updatePurchase(purchasedData[0][0],
                                                purchasedData[0][1], purchasedData[0][2],
                                                purchasedData[0][3], purchasedData[0][4],
                                                purchasedData[0][5], purchasedData[0][6],
                                                purchasedData[0][7], purchasedData[0][8],
                                                purchasedData[0][9], null);
                                        db.close();
                                        ProgressDialogDismiss();

                                        InAppCallback.ErrorStateValue esv2 = new InAppCallback.ErrorStateValue(
                                                "c2s",
                                                "2",
                                                "System is being checked. Please try again later.");
                                        resultPostInApp(3,
                                                purchasedData[0][1],
                                                Integer.valueOf(purchasedData[0][2]),
                                                purchasedData[0][3], purchasedData[0][4], esv2);

                                        return;
                                    default:
                                        db.updatePurchase(purchasedData[0][0],
                                                purchasedData[0][1], purchasedData[0][2],
                                                purchasedData[0][3], purchasedData[0][4],
                                                purchasedData[0][5], purchasedData[0][6],
                                                purchasedData[0][7], purchasedData[0][8],
                                                purchasedData[0][9], null);
                                        db.close();
                                        ProgressDialogDismiss();

                                        InAppCallback.ErrorStateValue esv3 = new InAppCallback.ErrorStateValue(
                                                "c2s",
                                                "3",
                                                "System is being checked.");
                                        resultPostInApp(3,
                                                purchasedData[0][1],
                                                Integer.valueOf(purchasedData[0][2]),
                                                purchasedData[0][3], purchasedData[0][4], esv3);

                                        return;
                                    }
                                }
                                else
                                {
                                    // DB에 결제 성공으로 등록된 값은 결제 성공으로 취급하여 후처리를 실행한다.
                                    db.close();
                                    ProgressDialogDismiss();

                                    // With autoVerify off, the stored success is reported as it
                                    // is, with the same result code 2 and the row again kept until
                                    // iapBuyFinish.
                                    resultPostInApp(2,
                                            purchasedData[0][1],
                                            Integer.valueOf(purchasedData[0][2]),
                                            purchasedData[0][3], purchasedData[0][4],
                                            makeSuccessStateValue(purchasedData[0]));

                                    return;
                                }
                            }
                            else if ("onRestore".compareTo(purchasedData[0][5]) == 0)
                            {
                                // All item & Subscription - 성공
                                LogI("onRestore");

                                // Restore rows are deleted before the callback, so each restore is
                                // reported only once and never reaches the log table.
                                db.deletePurchase(purchasedData[0][0]);
                                db.close();
                                ProgressDialogDismiss();

                                if (autoVerify)
                                {
                                    resultPostInApp(5,
                                            purchasedData[0][1],
                                            Integer.valueOf(purchasedData[0][2]),
                                            purchasedData[0][3], purchasedData[0][4],
                                            makeSuccessStateValue(purchasedData[0]));
                                }
                                else
                                {
                                    resultPostInApp(5,
                                            purchasedData[0][1],
                                            Integer.valueOf(purchasedData[0][2]),
                                            purchasedData[0][3], purchasedData[0][4],
                                            makeSuccessStateValue(purchasedData[0]));
                                }
                            }
                            else if ("onError".compareTo(purchasedData[0][5]) == 0)
                            {
                                LogI("onError");
                                LogI("errorName : " + purchasedData[0][7] + ", errorMsg : " + purchasedData[0][8]);

                                // Error rows are copied into the log table before deletion, for
                                // the later sendLog. Because column 5 is not "onResultPurchase",
                                // the payload carries state 2 and "marketerror" set to column 7,
                                // the SDK code.
                                String payload = strPostDataBuilder(2, purchasedData[0]);
                                db.updateLogData(makeHash(payload), payload);
                                db.deletePurchase(purchasedData[0][0]);
                                db.close();
                                ProgressDialogDismiss();

                                // Column 7, the SDK code as text, becomes the error name; the
                                // middle field is left empty and column 8, the SDK reason, is the
                                // message.
                                InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue(purchasedData[0][7], "", purchasedData[0][8]);
                                resultPostInApp(3,
                                        purchasedData[0][1],
                                        Integer.valueOf(purchasedData[0][2]),
                                        purchasedData[0][3], purchasedData[0][4], esv);
                            }
                            else if ("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0)
                            {
                                // The state "onPurchaseCancel" has no writer in this file; setDB
                                // is passed only "onResultPurchase", "onRestore" and "onError", so
                                // any such row would come from elsewhere.
                                db.deletePurchase(purchasedData[0][0]);
                                db.close();
                                ProgressDialogDismiss();

                                resultPostInApp(4,
                                        purchasedData[0][1],
                                        Integer.valueOf(purchasedData[0][2]),
                                        purchasedData[0][3], purchasedData[0][4],
                                        "User Canceled.");
                            }
                            else
                            {
                                // Any unknown state is dropped from the table and reported as a
                                // generic failure, so a bad row cannot block later purchases.
                                db.deletePurchase(purchasedData[0][0]);
                                db.close();
                                ProgressDialogDismiss();

                                InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
                                resultPostInApp(3,
                                        purchasedData[0][1],
                                        Integer.valueOf(purchasedData[0][2]),
                                        purchasedData[0][3], purchasedData[0][4], esv);
                            }
                        }
                        else
                        {
                            // An empty table is normal after a dialog for a result that wrote no
                            // row, such as query code 101.
                            LogI("processPurchasedData is nothing");
                            db.close();
                            ProgressDialogDismiss();
                        }
                    }
                    finally
                    {
                        // Runs after every branch, including the early returns, so the database is
                        // closed and the spinner dismissed even if a parse throws.
                        db.close();
                        ProgressDialogDismiss();
                    }
                }
            });
            sendThread.start();
        }
    }

    /**
     * 서버로 로그 전송하는 Thread
     */
    private void sendLog()
    {
        LogI("sendLog");

        // As with sendThread, a request made while a post is still running is dropped; rows it
        // would have sent stay in the log table for the next call.
        if ((logThread == null) || (!logThread.isAlive()))
        {
            logThread = new Thread(new Runnable()
            {
                public void run()
                {
                    BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
                    try
                    {
                        // Each log row holds the hash key at index 0 and the JSON payload at index
                        // 1, as written by updateLogData.
                        String[][] logData = db.getLogData();
                        for (int i=0; i<logData.length; i++)
                        {
                            LogI("logData[" + i + "][0] : " + logData[i][0]);
                            LogI("logData[" + i + "][1] : " + logData[i][1]);
                        }

                        String strUrl = null;

                        if (logData != null)
                        {
                            // The target URL follows the ModuleManager server state: sandbox,
                            // staging, or any other state, which uses the runtime address. Each
                            // one is read from the Utility string table by its index.
                            if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
                            {
                                strUrl = Utility.getString(22);
                            }
                            else if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER)
                            {
                                strUrl = Utility.getString(6);
                            }
                            else
                            {
                                strUrl = Utility.getString(5); // real runtime
                            }

                            // result 값으로 0, 2값을 리턴받으면 로컬 디비 데이터를 삭제함.

                            for (int i=0; i<logData.length; i++)
                            {
                                // Starts at -1 so that a null response, a reply that is not JSON,
                                // or a reply without "result" keeps the row; getInt throws
                                // JSONException when the key is missing, and that exception is
                                // caught below.
                                int result = -1;

                                String responseStr = sendToServer(logData[i][1], strUrl);

                                try
                                {
                                    if (responseStr != null)
                                    {
                                        JSONObject receivedObject = new JSONObject(responseStr);
                                        result = receivedObject.getInt("result");
                                        LogI("ErrorMsg : " + receivedObject.optString("errormsg"));
                                    }
                                    else
                                    {
                                        LogI("responseStr is null");
                                    }
                                }
                                catch (JSONException e1)
                                {
                                    e1.printStackTrace();
                                }

                                // Only results 0 and 2 delete the row; any other value, including
                                // -1, keeps it, so the same payload is posted again on the next
                                // sendLog.
                                switch (result)
                                {
                                case 0:
                                    // 전송한 Log에 대해 로컬 디비에서 데이터를 삭제
                                    db.deleteLogData(logData[i][0]);
                                    break;
                                case 2:
                                    // 전송한 Log에 대해 로컬 디비에서 데이터를 삭제
                                    db.deleteLogData(logData[i][0]);
                                    break;
                                }
                            }
                        }
                    }
                    finally
                    {
                        db.close();
                    }
                }
            });
            logThread.start();
        }
    }

    /**
     * The spinner can be cancelled with the back key, so the user can dismiss it even if a worker
     * never reaches ProgressDialogDismiss.
     */
    private ProgressDialog onCreateProgressDialog()
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Checking your billing information...");
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * The isShowing check runs on the calling thread, while creation is posted to the UI thread; a
     * call from a worker thread therefore returns before the dialog exists. Exceptions while
     * showing are only printed, so a show that fails leaves the flow running without a spinner.
     */
    private synchronized void ProgressDialogShow()
    {
        LogI("Show Dialog");

        if (progressDialog != null)
        {
            if (progressDialog.isShowing()) return;
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    progressDialog = onCreateProgressDialog();
                    progressDialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posted to the UI thread, so it queues after any pending show from the same thread and closes
     * whichever dialog progressDialog refers to when the task runs.
     */
    private synchronized void ProgressDialogDismiss()
    {
        LogI("Dismiss Dialog");

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Post 전송용 데이터 생성
     * @param command : 전송 정보 종류(1:구매시작 2:구매완료)
     * @param purchasedData : 구매 아이템 정보
     * @return JSON 형식의 String 값 리턴
     */
    private String strPostDataBuilder(int command, String[] purchasedData)
    {
        // Builds a JSON object of common device and app fields, adds network data, then adds
        // command-specific fields. Command 1 adds pid and orderid; command 2 adds pid,
        // purchasedate, state, orderid and, for failures, marketerror. Any other command gets only
        // the common fields.
        JSONObject jsonObjectPostData = new JSONObject();

        String mdn = Android.getMobileDeviceNumber(activity);
        String mac = moduleData.getMacAddress();

        // For example, an "onError" row with code "401" in column 7 gives state 2 and
        // "marketerror":"401", while an "onResultPurchase" row gives state 1 and no marketerror.
        int purchasestate;
        if ("onResultPurchase".compareTo(purchasedData[5]) == 0)
        {
            // 결제 성공
            purchasestate = 1;
        }
        else
        {
            // 결제 실패
            purchasestate = 2;
        }

        // 공통
        try
        {
            jsonObjectPostData.put("market", "mm");
            jsonObjectPostData.put("appid", moduleData.getAppID());
            jsonObjectPostData.put("appversion", moduleData.getAppVersion());
            jsonObjectPostData.put("device", moduleData.getDeviceModel());
            jsonObjectPostData.put("udid", GetUDID());
            jsonObjectPostData.put("osversion", moduleData.getOSVersion());
            jsonObjectPostData.put("country", moduleData.getCountry());
            jsonObjectPostData.put("language", moduleData.getLanguage());
            // Missing MAC or device-number values are left out of the payload rather than sent as
            // null.
            if (mac != null)
            {
                jsonObjectPostData.put("mac", mac);
            }
            if (mdn != null)
            {
                jsonObjectPostData.put("mdn", mdn);
            }
            jsonObjectPostData.put("androidid", moduleData.getDeviceID());
            jsonObjectPostData.put("uid", purchasedData[3]);
            jsonObjectPostData.put("did", moduleData.getDID());
            jsonObjectPostData.put("libver", VERSION);
            jsonObjectPostData.put("vid", getVID()); // Version ID
            jsonObjectPostData.put("addtionalInfo", purchasedData[4]);

            // addNetworkDataFromJson returns the object that is used from here on, so the command
            // fields below are added to its result.
            jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);

            switch (command)
            {
            case 1:
                // '구매시작'일 경우 정보
                jsonObjectPostData.put("pid", purchasedData[1]);
                jsonObjectPostData.put("orderid", purchasedData[6]);
                break;
            case 2:
                // '구매완료' 정보
                jsonObjectPostData.put("pid", purchasedData[1]);
                jsonObjectPostData.put("purchasedate", purchasedData[9]);
                jsonObjectPostData.put("state", purchasestate);
                jsonObjectPostData.put("orderid", purchasedData[6]);
                if (purchasestate != 1)
                {
                    // 실패로 보내야 되는 케이스에만 marketerror를 입력
                    jsonObjectPostData.put("marketerror", purchasedData[7]);
                }
                break;
            }
        }
        catch (Exception e)
        {
            // A failure partway through only prints the stack trace; the object built up to that
            // point is still serialized and returned.
            e.printStackTrace();
        }

        LogI("jsonObjectPostData : " + jsonObjectPostData.toString());

        return jsonObjectPostData.toString();
    }

    /**
     * 구매가 성공된 아이템에 대해 성공값을 리턴하는 값을 생성
     * @param itemData : 구매 아이템 정보
     */
    private String[] makeSuccessStateValue(String[] itemData)
    {
        // Only slots 0, 1, 27 and 28 are filled; the other 38 slots stay null. Slot 27 takes the
        // order id from column 6 and slot 28 the GMT date from column 9.
        String[] resultValue = new String[42];
        resultValue[0] = String.valueOf(12); // 12 : MM Market
        resultValue[1] = "MM"; // Store Name
        resultValue[27] = itemData[6]; // 주문아이디
        // itemData[8] : errMsg
        resultValue[28] = itemData[9]; // 구매일자

        return resultValue;
    }

    /**
    *
    * @ClassName    : MMBillingView
    * @Description  : MM Market 연동 작업을 수행하는 클래스
    *
    */
    class MMBillingView implements OnPurchaseListener
    {
        /**
         * Obtained from Purchase.getInstance on the UI thread, either by the constructor's version
         * task or by initializeView.
         */
        private Purchase purchase = null;

        Activity billingViewActivity = null; // Billing 작업 수행 Activity

        /**
         * Replaced by the caller's bundle in requestPurchaseItem; setDB reads whichever bundle is
         * current when a callback arrives.
         */
        Bundle billingViewData = new Bundle(); // 결제 작업에 필요한 데이터 정보

        String appid = null; // MM App ID
        String SDKVersion = null; // MM SDK Version

        /**
         * Set only by onInitFinish, so it stays false until the SDK's asynchronous init callback
         * reports code 100.
         */
        private boolean isInitialized = false; // MM 초기화 체크

        /**
         * -1 means no init callback has arrived yet; requestPurchaseItem uses this to choose
         * between the SDK reason and "No initialized." for its error.
         */
        private int bindMsg = -1; // 초기화 실패시 오류 코드

		/**
		 * Seeds the bundle with empty strings and zero quantities, so setDB writes empty values
		 * instead of nulls if a callback arrives before any purchase request.
		 */
		public MMBillingView(Activity activity)
        {
            billingViewActivity = activity;

            // 기본 값 Setting
            billingViewData.putString("pid", "");
            billingViewData.putInt("intQuantity", 0);
            billingViewData.putString("quantity", "0");
            billingViewData.putString("uid", "");
            billingViewData.putString("addtionalInfo", "");

            // SDK Version 값을 가져와 로그로 출력한다.
            billingViewActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (purchase == null)
                        purchase = Purchase.getInstance();
                    SDKVersion = purchase.getSDKVersion(billingViewActivity);
                    LogI("SDK Version : " + SDKVersion);
                }
            });
        }

        /**
         * App 초기화를 수행하는 함수
         * @param appId : MM Market에서 받은 appid
         * @param appKey : MM Market에서 받은 appkey
         */
        public void initializeView(final String appId, final String appKey)
        {
            // The appid is stored before the UI task runs, and that task reads it. setTimeout and
            // init also run on the UI thread, and the result comes back to this listener through
            // onInitFinish.
            appid = appId;
            billingViewActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    purchase = Purchase.getInstance();
                    purchase.setAppInfo(appid, appKey);
                    // 통신 타임아웃을 10초(milliseconds)로 설정한다.
                    purchase.setTimeout(10000, 10000);
                    purchase.init(billingViewActivity, MMBillingView.this);
                }
            });
        }

        /**
         * MM Billing에 대한 License 체크 함수
         */
        public void authorizeLicense()
        {
            // Reports license failure 101 with the SDK reason only when init has not succeeded;
            // once it has, this method makes no callback.
            if (!isInitialized)
            {
                // Billing disable.
                LogI("Market bind error - No initialized");
                resultPostLicense(101, Purchase.getReason(bindMsg));
                return;
            }
        }

        /**
         * Billing 요청 처리함수
         * @param data : 결제 작업 수행시 필요한 데이터 번들
         */
        public void requestPurchaseItem(Bundle data)
        {
            // 결제 진행 정보 저장
            billingViewData = data;

            // 초기화 여부 체크 (초기화 : MM별 초기화 과정을 진행했는지에 대한 여부)
            if (!isInitialized)
            {
                // An uninitialized SDK still leaves an "onError" row, so closing the dialog runs
                // processPurchasedData, which logs the row and reports error 3. For example, with
                // bindMsg still -1 the row holds code -1 and reason "No initialized."
                LogI("Market bind error - No initialized");
                if (bindMsg != -1)
                {
                    setDB("onError",
                            null,
                            bindMsg,
                            Purchase.getReason(bindMsg));
                    showDialog(Purchase.getReason(bindMsg));
                }
                else
                {
                    setDB("onError",
                            null,
                            -1,
                            "No initialized.");
                    showDialog("No initialized.");
                }
                return;
            }

            // 구매 시작
            final int quantity = billingViewData.getInt("intQuantity", 0);
            // Quantities of 1 or less, including the default 0 and negative values, use the
            // single-item order; for example, 3 uses the overload that takes a quantity.
            billingViewActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 예외 처리로 수량이 2개 이상이 아닐경우 단품 구매를 기본으로 수행하도록 처리한다.
                    if(quantity <= 1)
                    {
                        purchase.order(billingViewActivity, billingViewData.getString("pid"), MMBillingView.this);
                    }
                    else
                        purchase.order(billingViewActivity, billingViewData.getString("pid"), quantity, MMBillingView.this);
                }
            });
        }

        /**
         * MM SDK 버전 정보 리턴 함수
         */
        public String getSDKVersion()
        {
            return SDKVersion;
        }

        /**
         * MM SDK Init Callback
         */
        public void onInitFinish(int code)
        {
            // Code 100 marks the SDK ready; the code is stored in bindMsg in every case, so a
            // later purchase attempt can report why init failed.
            LogI("MMBillingView - onInitFinish : " + code + ", " + Purchase.getReason(code));

            bindMsg = code;
            if (code == 100)
                isInitialized = true;
            else
                isInitialized = false;
        }

        /**
         * MM 구매 작업 진행 과정 Callback
         */

        public void onBeforeDownload()
        {
            // The download, apply and unsubscribe callbacks only log and write no database row.
            LogI("MMBillingView - onBeforeDownload");
        }

        public void onAfterDownload()
        {
            LogI("MMBillingView - onAfterDownload");
        }

        public void onBeforeApply()
        {
            LogI("MMBillingView - onBeforeApply");
        }

        public void onAfterApply()
        {
            LogI("MMBillingView - onAfterApply");
        }

        public void onUnsubscribeFinish(int code)
        {
            LogI("MMBillingView - onUnsubscribeFinish : " + code);
        }

        /**
         * MM 구독 여부 확인 Callback
         */
        public void onQueryFinish(int code, HashMap payload)
        {
            // payload.get returns null when "OrderId" is absent, so orderId can still be null
            // after its "" default.
            LogI("MMBillingView - onQueryFinish : " + code + ", " + Purchase.getReason(code));

            String orderId = "";
            if (payload != null)
                orderId = (String)(payload.get("OrderId"));
            LogI("MMBillingView - orderId : " + orderId);

            // Code 101 only shows the description and writes no row, so the processPurchasedData
            // started by the dialog finds nothing new. Any other code is stored as an "onError"
            // row with the query's order id.
            if (101 == code)
            {
                String leftDay = "";
                if (payload != null)
                    leftDay = (String)(payload.get("LeftDay"));

                // A null or blank "LeftDay" is skipped without logging.
                if (leftDay != null&&
                        leftDay.trim().length() != 0)
                {
                    LogI("MMBillingView - leftDay : " + leftDay);
                }

                // UI Reset
                showDialog(Purchase.getDescription(code));
            }
            else
            {
                setDB("onError", orderId, code, Purchase.getReason(code));
                showDialog(Purchase.getDescription(code));
            }
        }

        /**
         * MM 구매 진행 Callback
         */
        public void onBillingFinish(int code, HashMap payload)
        {
            // Code 102 is stored as "onResultPurchase", code 104 as "onRestore", and any other
            // code as "onError"; in each case the row is written before the dialog, so
            // processPurchasedData finds it once the dialog closes.
            LogI("MMBillingView - onBillingFinish : " + code + ", " + Purchase.getReason(code));

            String orderId = "";
            if (payload != null)
                orderId = (String)(payload.get("OrderId"));
            LogI("MMBillingView - orderId : " + orderId);

            if (102 == code)
            {
                setDB("onResultPurchase", orderId, code, Purchase.getReason(code));
                showDialog(Purchase.getDescription(code));
            }
            else if (104 == code)
            {
                setDB("onRestore", orderId, code, Purchase.getReason(code));
                showDialog(Purchase.getDescription(code));
            }
            else
            {
                setDB("onError", orderId, code, Purchase.getReason(code));
                showDialog(Purchase.getDescription(code));
            }
        }

        /**
         * 아이템 구매 이력 및 오류 리포팅 DB 등록 함수
         *
         * @param state : 상태 값
         * @param orderId : 상태 값에 따른 orderId ( onError 는 null 일 가능성이 많음 )
         * @param code : MM에서 리턴한 Return Code Value 값
         * @param reason : MM에서 리턴한 Reason Code Value 값
         */
        private void setDB(String state, String orderId, int code, String reason)
        {
            /** 구매시간 */
            SimpleDateFormat sdfCurrent =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The calendar is fixed to GMT and handed to the formatter, so the stored purchase
            // date is UTC rather than device-local time.
            Calendar cal= Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
            sdfCurrent.setCalendar(cal);
            String purchaseDate = sdfCurrent.format(cal.getTime());

            BillingDatabase db = new BillingDatabase(billingViewActivity.getApplicationContext());
            // The row key is the hash of the current time in milliseconds, while pid, quantity,
            // uid and additional info come from the bundle of the current purchase. The argument
            // order here sets the column indexes that processPurchasedData reads.
            db.updatePurchase(
                    DefaultBilling.makeHash(String.valueOf(System.currentTimeMillis())),
                    billingViewData.getString("pid"),
                    billingViewData.getString("quantity"),
                    billingViewData.getString("uid"),
                    billingViewData.getString("addtionalInfo"),
                    state,
                    orderId,
                    String.valueOf(code),
                    reason,
                    purchaseDate,
                    null);
            db.close();
        }

        /**
         * MM Market에서 리턴한 결과 문자열을 오류창에 보여주는 함수
         * @param description : Dialog에 수행할 메시지
         */
        private void showDialog(String description)
        {
            // The OK button, cancel, and the no-dialog path each call processPurchasedData, so the
            // row just written is resolved however the dialog is closed. A null or empty
            // description is shown as "Undefined error".
            if (useDialog)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(billingViewActivity);
                builder.setMessage((description == null || "".equals(description)) ? "Undefined error" : description);
                builder.setInverseBackgroundForced(true);
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface di, int id)
                    {
                        di.dismiss();
                        processPurchasedData();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        processPurchasedData();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                processPurchasedData();
            }
        }
    }
}
