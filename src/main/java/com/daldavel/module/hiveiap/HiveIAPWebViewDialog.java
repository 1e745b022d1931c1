package com.daldavel.module.hiveiap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi") public class HiveIAPWebViewDialog {    
    private static final Logger logger = LoggerGroup.createLogger("HiveIAP");
    
    /**
     * IAPWebViewDialog 콜백을 리스트너로 설정해 주세요.
     */
    public interface HiveIAPWebViewDialogListener {
        /**
         * IAPWebViewDialog 콜백 (WebView close 이벤트 발생 시)
         *  - 이벤트 : back , close , schema event
         *  
         *
         * @param scheme 스키마로 전달된 url
         * <br>&nbsp&nbsp&nbsp - 형식 : c2s://marketSelectResult?...
         * <br>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp   - url 스키마로 전달된 파라미터를 파싱하여 사용해주십시오.
         */
        public void onWebViewFinish(String scheme);
    }

    /**
     * Chooses layout and behaviour. ACTION_PAYMENT shows the bare WebView, is not cancelable and
     * falls back to local HTML on timeouts or load errors. ACTION_LEBISTORE adds a button bar and
     * is cancelable.
     */
    public enum ACTION_TYPE
    {
        ACTION_PAYMENT,
        ACTION_LEBISTORE
    }
    Activity activity = null;
    ACTION_TYPE actionType = null;
    String url = null;
    String postString = null;
    private String scheme;
    HiveIAPWebViewDialogListener listener = null;
    IAPDialog iapDialog = null;
    /**
     * Bound to the main looper and carries only the page-load timeout runnable, so clearing all
     * its callbacks in onPageStarted removes just earlier timeouts.
     */
    Handler mHandler = null;
    /**
     * Read by IAPDialog.onBackPressed once the WebView has no history left; true lets back dismiss
     * the dialog directly.
     */
    boolean isCancelable = true;
    
    WebView mWebView = null;
    /**
     * Both buttons exist only in ACTION_LEBISTORE mode, which is why onPageFinished null-checks
     * mBackButton.
     */
    ImageView mBackButton = null;
    ImageView mCloseButton = null;

    public HiveIAPWebViewDialog(Activity ctx,  ACTION_TYPE actionType, String url, String postString, HiveIAPWebViewDialogListener listener)
    {
        this.activity = ctx;
        this.actionType = actionType;
        this.url = url;
        this.postString = postString;
        this.listener = listener;
        iapDialog = new IAPDialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mHandler = new Handler(ctx.getMainLooper());
        
        switch (actionType)
        {
        case ACTION_PAYMENT:
        {
            this.isCancelable = false;
            // The payment WebView fills the dialog with no controls, so closing relies on back or
            // on the page navigating to the result scheme.
            mWebView = createWebView();
            iapDialog.setContentView(mWebView);
        }
            break;

        case ACTION_LEBISTORE:
        {
            this.isCancelable = true;

            mWebView = createWebView();

            // Both icons come from platform drawables. The close icon is thresholded to pure black
            // or white with a raised alpha before use; the rewind icon is used as is.
            Bitmap left = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_media_rew);
            Bitmap right = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_menu_close_clear_cancel);
            
            /**
             * convert black and white
             */
            right = convertBlackNWhite(right);

            View mainLayout = createBaseView(ctx, mWebView, left, right);
            iapDialog.setContentView(mainLayout);
        }
            break;

        default:
            iapDialog.dismiss();
            break;
        }
     }

    /**
     * Picks the content source. A payment dialog with no URL gets the localized HTML. Otherwise a
     * non-empty postString is sent as a UTF-8 POST body, and an empty one leads to a plain GET.
     * The dialog is shown through runOnUiThread after the load has been started.
     */
    public void show()
    {
        if( TextUtils.isEmpty(url) && actionType == ACTION_TYPE.ACTION_PAYMENT )
        {
            logger.d("[HiveIAP] IAPWebViewDialog webview local loadData");
            String htmlSource = HiveIAPLocalization.getShowPaymentLocalHTMLSource(activity);
            
            // Below API 16 each % is replaced with its HTML entity and the MIME type carries no
            // charset. From 16 on, the source is passed unchanged with UTF-8 in the MIME type. The
            // same expression is repeated in the timeout and error handlers.
            mWebView.loadData((Build.VERSION.SDK_INT < 16)?htmlSource.replaceAll("%", "&#37;"):htmlSource, (Build.VERSION.SDK_INT >= 16)?"text/html;charset=UTF-8":"text/html", "UTF-8");
        }
        else 
        {
            if (!TextUtils.isEmpty(postString)) {
                byte[] postData = null;
                try {
                    postData = postString.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    logger.w("[HiveIAP] IAPWebViewDialog showWebView error: " + e.toString());
                }

                logger.d("[HiveIAP] IAPWebViewDialog webview postUrl: " + url + ", postData: " + postString);
                mWebView.postUrl(url, postData);
            }
            else
            {
                logger.d("[HiveIAP] IAPWebViewDialog webview loadUrl: " + url);
                mWebView.loadUrl(url);    
            }
        }
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                iapDialog.show();
            }
        });
    }

    /**
     * Dialog subclass that owns back and dismiss handling, so that closing through dismiss always
     * reaches the listener.
     */
    class IAPDialog extends Dialog
    {

        public IAPDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Back first walks the WebView history. Only when no history is left does it close:
         * directly when isCancelable is true, otherwise through Dialog's default back handling.
         */
        @Override
        public void onBackPressed() {
            if(mWebView != null && mWebView.canGoBack())
            {
                mWebView.goBack();
                return;
            }
            
            if(isCancelable == true)
            {
                this.dismiss();    
                return;
            }
            
            super.onBackPressed();
        }

        @Override
        public void dismiss() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if( listener != null ){
                        listener.onWebViewFinish(scheme);
                    }
                }
            });
            super.dismiss();
        }
    }
    
    /**
     * Builds a vertical layout: a horizontal bar holding the back and close icons, then the
     * WebView below it taking the rest of the screen.
     */
    private View createBaseView(Context ctx, final WebView webView, Bitmap left, Bitmap right)
    {
        LinearLayout mainLL = new LinearLayout(ctx);
        mainLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setGravity(Gravity.TOP);

        LinearLayout titleLL = new LinearLayout(ctx);
        titleLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleLL.setOrientation(LinearLayout.HORIZONTAL);
        titleLL.setGravity(Gravity.CENTER);

        mBackButton = new ImageView(ctx);
        // Both buttons use weight 1 in the same row, so each takes half of the bar's width.
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mBackButton.setLayoutParams(backButtonParams);
        mBackButton.setImageBitmap(left);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history this tap does nothing; onPageFinished also disables and greys
                // the icon in that case.
                if(webView.canGoBack())
                {
                    webView.goBack();    
                }
            }
        });

        mCloseButton = new ImageView(ctx);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mCloseButton.setLayoutParams(closeButtonParams);
        mCloseButton.setImageBitmap(right);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through IAPDialog.dismiss, so the listener is still told when no scheme
                // result exists, and it receives null.
                iapDialog.dismiss();
            }
        } );

        titleLL.addView(mBackButton);
        titleLL.addView(mCloseButton);

        mainLL.addView(titleLL);
        mainLL.addView(webView);

        return mainLL;
    }
    
    /**
     * Builds the WebView used by both modes. It has JavaScript on, built-in zoom, the
     * WebViewCallBack client, and a chrome client that turns page alerts into native dialogs.
     */
    @SuppressLint("SetJavaScriptEnabled") private WebView createWebView() {
        
        WebView webView = new WebView(activity);
        
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewCallBack());

        // JELLY_BEAN_MR2 is API 18, so the cache is turned off only from API 19 upward.
        if(Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT)
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // The alert is not cancelable, so the page's script stays blocked until OK
                // confirms the JsResult. Returning true tells the WebView the alert was handled
                // here.
                new AlertDialog.Builder(activity).setTitle("AlertDialog").setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
                            {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

                return true;
            };
        });
        return webView;
    }


    /**
     * Scales every pixel's alpha by opacity/255, using DST_IN with a colour that has only an alpha
     * part. Opacity is masked to its low 8 bits: 128 gives 0x80000000 and roughly halves alpha,
     * while 300 wraps to 44. An immutable input is first copied to a mutable ARGB_8888 bitmap; a
     * mutable input is changed in place.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
    {
        Bitmap mutableBitmap = bitmap.isMutable()? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Thresholds each pixel to black or white by weighted brightness and adds 200 to its alpha,
     * capped at 255. For alpha 100 and RGB 200,200,200: Y is 200, above 128, so the pixel turns
     * white, and alpha 300 is capped to 255. A fully transparent pixel ends with alpha 200.
     * Mutable inputs are changed in place.
     */
    private Bitmap convertBlackNWhite(Bitmap bitmap)
    {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap mutableBitmap = bitmap.isMutable()? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);

        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                int pixel = mutableBitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);

                int red = Color.red( pixel );
                int green = Color.green( pixel );
                int blue = Color.blue( pixel );

                int contrast = 200;

                int Y = (int) ( 0.2999 * red + 0.587 * green + 0.114 * blue );
                int newPixel = Y > 128 ? 255 : 0;
                if( ( alpha + contrast) > 255 )
                {
                    alpha = 255;
                }
                else
                {
                    alpha += contrast;
                }
                mutableBitmap.setPixel(x, y,Color.argb(alpha, newPixel, newPixel, newPixel ) );
            }
        }
        return mutableBitmap;
    }

    /**
     * Client holding the progress dialog and the timeout flag. It is created once in
     * createWebView, so this state lasts for the life of the dialog.
     */
    class WebViewCallBack extends WebViewClient
    {
        ProgressDialog webProgressDialog = null;
        /**
         * Set when a page starts and cleared when one finishes; the timeout runnable acts only
         * while it is still set.
         */
        boolean webViewTimeoutFlag = false;
        
        /**
         * Arms a 10-second timeout on each page start, first clearing any earlier pending one. If
         * no page has finished by then in payment mode, the localized HTML is loaded instead.
         * Loading that HTML starts a page too, which arms a fresh timer.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Runnable timeOutTime = null;
            logger.d("[HiveIAP] IAPWebViewDialog onPageStarted url : " + url);
            webViewTimeoutFlag = true;
            timeOutTime = new Runnable()
            {
                public void run () {
                    if (webViewTimeoutFlag == true && actionType == ACTION_TYPE.ACTION_PAYMENT)
                    {
                        String htmlSource = HiveIAPLocalization.getShowPaymentLocalHTMLSource(activity);
                        mWebView.loadData((Build.VERSION.SDK_INT < 16)?htmlSource.replaceAll("%", "&#37;"):htmlSource, (Build.VERSION.SDK_INT >= 16)?"text/html;charset=UTF-8":"text/html", "UTF-8");  
                    }
                }
            };
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(timeOutTime, 10000);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The progress dialog is created and shown on the first resource load only. onPageFinished
         * hides it, but the field is never reset, so later loads do not show it again.
         */
        @Override
        public void onLoadResource(WebView view, String url)
        {
            if (webProgressDialog == null) {
                webProgressDialog = new ProgressDialog(activity);
                webProgressDialog.setCancelable(true);
                activity.runOnUiThread(new Runnable() {
                                
                    @Override
                    public void run() {
                        webProgressDialog.show();
                    }
                });
            }
            super.onLoadResource(view, url);   
        }
        
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // Only logs; HTTP error responses do not trigger the local HTML fallback.
            logger.d("[HiveIAP] IAPWebViewDialog onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.getUrl());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Older error callback. In payment mode a failed load is replaced with the localized HTML;
         * other modes keep the default handling.
         */
        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            logger.w("[HiveIAP] IAPWebViewDialog (Deprecated) onReceivedError errorCode: " + errorCode + ", " + description + ", failingUrl: " + failingUrl);
            if (actionType == ACTION_TYPE.ACTION_PAYMENT)
            {
                String htmlSource = HiveIAPLocalization.getShowPaymentLocalHTMLSource(activity);
                view.loadData((Build.VERSION.SDK_INT < 16)?htmlSource.replaceAll("%", "&#37;"):htmlSource, (Build.VERSION.SDK_INT >= 16)?"text/html;charset=UTF-8":"text/html", "UTF-8");
            }
            else
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
        
        /**
         * Only main-frame failures get the local HTML fallback in payment mode. Errors for images,
         * scripts and other sub-resources go to the default handling.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            if (request.isForMainFrame())
            {   
                logger.w("[HiveIAP] IAPWebViewDialog onReceivedError errorCode: " + error.getErrorCode() + ", " + error.getDescription() + ", failingUrl: " + request.getUrl());
                if (actionType == ACTION_TYPE.ACTION_PAYMENT)
                {
                    String htmlSource = HiveIAPLocalization.getShowPaymentLocalHTMLSource(activity);
                    view.loadData((Build.VERSION.SDK_INT < 16)?htmlSource.replaceAll("%", "&#37;"):htmlSource, (Build.VERSION.SDK_INT >= 16)?"text/html;charset=UTF-8":"text/html", "UTF-8");
                }
                else
                {
                    super.onReceivedError(view, request, error);
                }
            }
            else
            {
                super.onReceivedError(view, request, error);
            }
        }

        /**
         * For SSL_INVALID, reads the major version from the first user-agent token containing
         * "Chrome" and cancels the load when it is 53 or 54. Example: "Chrome/54.0.2840.85" splits
         * on "/" to "54.0.2840.85", then on "." to "54", so the load is cancelled. If no token
         * matches, the version stays 0, and every such case goes to the default WebViewClient
         * handling.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            logger.d("[HiveIAP] IAPWebViewDialog onReceivedSslError error: " + error.getPrimaryError());
            if(error.getPrimaryError() == SslError.SSL_INVALID)
            {
                //User-Agent 문자열에서 Chrome 버전을 직접 파싱함.
                String UserAgent = view.getSettings().getUserAgentString();
                int chromeVersion =0;
                String [] aTemp = UserAgent.split(" ");
                for(String tmp : aTemp)
                {
                    if(tmp.contains("Chrome"))
                    {
                        String [] chrome = tmp.split("/");
                        if(!TextUtils.isEmpty(chrome[1])) {
                            String [] realversion = chrome[1].split("\\.");
                            chromeVersion = Integer.parseInt(realversion[0]);
                        }
                        break;
                    }
                }
                
                //Chrome 53, 54 버전에서도 진행하지 않음
                if(chromeVersion == 54 || chromeVersion == 53) {
                    //Cancel 처리 후 함수 종료.
                    handler.cancel();
                    return;
                }
            }
            //나머지 오류는 기본 처리
            super.onReceivedSslError(view, handler, error);
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            logger.d("[HiveIAP] IAPWebViewDialog shouldOverrideUrlLoading url : " + url);
            if (url != null)
            {
                //c2s://marketSelectResult 스킴을 받으면 webview를 닫고 콜백으로 url을 전달함.
                try
                {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();// c2s
                    String host = uri.getHost(); // marketSelectResult
                    if(TextUtils.equals("c2s", scheme) && TextUtils.equals("marketSelectResult", host))
                    {
                        //webview DOWN
                        HiveIAPWebViewDialog.this.scheme = url;
                        iapDialog.dismiss();
                        return true;
                    }
                }
                catch(Exception e)
                {
                    logger.w("[HiveIAP] IAPWebViewDialog url scheme error: " + e.toString());
                }
            }
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Delegates to the string overload so both callback versions share the same check.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Clears the timeout flag and hides the progress dialog, then matches the back icon to the
         * history. When going back is possible, the icon is enabled and uncoloured; otherwise it
         * is disabled and tinted dark grey. mBackButton is null in payment mode, hence the checks.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            logger.d("[HiveIAP] IAPWebViewDialog WebViewCallBack onPageFinished url: " + url);
            webViewTimeoutFlag = false;
            if(webProgressDialog != null && true == webProgressDialog.isShowing())
            {
                webProgressDialog.dismiss();
            }
            
            if(mWebView.canGoBack())
            {
                if (null != mBackButton) {
                    mBackButton.setEnabled(true);
                    mBackButton.getDrawable().clearColorFilter();
                }
            }
            else
            {
                if (null != mBackButton) {
                    mBackButton.setEnabled(false);
                    mBackButton.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
