/*
 * Bridges promotion requests from a command-style API to the libMercury promotion views, the
 * libOfferwall offer wall and the UserAcquisition invite service, and routes their results back to
 * callers. Each public Info, Show and Acquisition call parses its JSON argument, checks login,
 * records what it asked for in static fields and pushes a completion handler onto
 * completionHandlerList under an API key. It then starts the library call. Later the library
 * callbacks in the nested classes read those static fields and pop the handler with a result or an
 * error. If a call gets no handler, its results go to the delegate instead. Lifecycle events are
 * forwarded to both libraries.
 */
package com.daldavel.module;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.mercury.Mercury;
import com.daldavel.module.offerwall.Offerwall;
import com.daldavel.module.offerwall.OfferwallData;
import com.daldavel.module.useracquisition.Campaign;
import com.daldavel.module.useracquisition.UAData;
import com.daldavel.module.useracquisition.UAResult;
import com.daldavel.module.useracquisition.UserAcquisition;
import com.daldavel.module.useracquisition.UserAcquisitionInterface;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class C2SModulePromotion extends C2SModule {
    final String SOCIAL_LOGIN = "social_login";
    final String SOCIAL_CAFE = "social_cafe";
    final String SOCIAL_INQUERY = "social_inquery";

    final String MERCURY_SHOW = "mercury_show";
    final String OFFERWALL_SHOW = "offerwall_show";
    final String SOCIAL_MESSAGE = "social_message";
    final String SOCIAL_INVITATION = "social_invitation";
    final String SOCIAL_SELECT = "social_select";
    final String GAME_ = "game_";
    final String GAME_IAPSTORE = "game_iapstore";
    final String GAME_POSTBOX = "game_postbox";

    /**
     * Both are created in the constructor, so they are non-null on any constructed instance; the
     * static helpers reach them through the static promotion instance rather than through this.
     */
    public Mercury libMercury = null;
    public Offerwall libOfferwall = null;


    /**
     * These tags are written to callType by Info and Show. FnMercuryCB and FnMercuryCBWithData
     * compare against them so that a library result is only turned into a completion for the kind
     * of request that is currently pending.
     */
    private static final String CALL_TYPE_SHOW = "show";
    private static final String CALL_TYPE_BADGE_INFO = "badgeInfo";
    private static final String CALL_TYPE_VIEW_INFO = "viewInfo";
    /**
     * This is static state shared by all requests and callbacks, so only the most recent Info or
     * Show is remembered. A second request issued before the first finishes overwrites callType,
     * showType and badgeType, and the callbacks then describe their result using the newer values.
     */
    private static String callType = null;
    /**
     * This is the name reported back as "type" or "viewId" in completions. Info sets it to "main"
     * for the notice and event badges, so those badge results come back with viewId "main" rather
     * than the name that was requested.
     */
    private static String showType = null;
    /**
     * For a custom webview this holds the caller's numeric view id; for a named badge it holds the
     * mapped code. FnMercuryCB compares each badge result against it to decide whether that result
     * answers the pending badge request.
     */
    private static int badgeType = 0;

    private static Logger logger = LoggerGroup.createLogger("HiveSDK");


    /**
     * weakActivity must hold a live activity at construction time, because both libraries receive
     * it directly here and are never recreated later.
     */
    public C2SModulePromotion() {
        libMercury = new Mercury(weakActivity.get());
        libOfferwall = new Offerwall(weakActivity.get());
    }

    /**
     * If the promotion instance or its offer wall is absent, this returns -15, the code that
     * getStringOfferwallResult names OFFERWALL_DEACTIVATION. Otherwise it returns whatever state
     * the offer wall reports.
     */
    public static int GetOfferwallState() {
        if(promotion != null && promotion.libOfferwall != null) {
        return C2SModulePromotion.promotion.libOfferwall.getOfferwallState();
        } else {
            return -15;
        }
    }

    /**
     * A null or empty string is not an error; it becomes an empty argument in the overload it
     * delegates to. A string that gson cannot parse returns InvalidJsonFormat before any state is
     * touched or any handler is queued.
     */
    public static C2SModuleError Info(String strarg) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Info(arg, null);
    }

    /**
     * This does the same parsing as the single-argument form, but passes the caller's handler on
     * so the result goes to it instead of the delegate.
     */
    public static C2SModuleError Info(String strarg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Info(arg, handler);
    }

    public static C2SModuleError Info(C2SModuleArgument arg) {
        return Info(arg, null);
    }

    /**
     * This is the core of Info, and every Info overload ends here. It returns synchronously only
     * for validation failures; the actual badge or view data arrives later through FnMercuryCB or
     * FnMercuryCBWithData, which pop the handler pushed here.
     */
    public static C2SModuleError Info(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        if (arg == null) arg = new C2SModuleArgument();

        // With no caller handler, the completion is forwarded to the delegate under PromotionInfo,
        // so results are never silently dropped.
        C2SModuleCompletionHandler callback = handler;
        if (callback == null) {
            callback = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
                    delegate.C2SModuleResult(C2SModuleApi.PromotionInfo, arg, err);
                }
            };
        }

        // Login is checked after the default callback is built but before anything is pushed, so a
        // NeedLogin return leaves no stale handler in the queue.
        if(social.vid == null)
            return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

        String cmd = arg.getString("type");
        if("badge".equals(cmd)) {
            callType = CALL_TYPE_BADGE_INFO;
            // A nonzero integer viewId is treated as a custom webview id and passed as-is. A zero
            // result (for example from a named viewId) falls through to the string mapping below.
            int type = arg.getInteger("viewId");
            if (type != 0) {
                // The handler is pushed before mercuryGetBadge is called, so it is already queued
                // if the library answers synchronously through FnMercuryCB.
                C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                showType = "customWebview";
                badgeType = type;
                promotion.libMercury.mercuryGetBadge(type);
            } else {
                // Names map to badge codes as follows: fullBanner becomes -20, main, notice and
                // event all become -21, and noticeOnly becomes -22. For example, viewId "event"
                // sets showType "main" and badgeType -21, so the badge result is reported with
                // viewId "main".
                String viewId = arg.getString("viewId");
                if ("fullBanner".equals(viewId)) {
                    showType = "fullBanner";
                    badgeType = -20;
                    type = -20;
                } else if ("main".equals(viewId)) {
                    showType = "main";
                    badgeType = -21;
                    type = -21;
                } else if ("notice".equals(viewId)) {
                    showType = "main";
                    badgeType = -21;
                    type = -21;
                } else if ("event".equals(viewId)) {
                    showType = "main";
                    badgeType = -21;
                    type = -21;
                } else if ("noticeOnly".equals(viewId)) {
                    showType = "noticeOnly";
                    badgeType = -22;
                    type = -22;
                } else {
                    // For an unknown name, callType and badgeType are cleared so that a late badge
                    // callback does not match. No handler was pushed on this path, so nothing
                    // needs to be popped.
                    callType = null;
                    badgeType = 0;
                    return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
                }

                C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                promotion.libMercury.mercuryGetBadge(type);
            }

        } else if ("view".equals(cmd)) {
            // The view path reports through FnMercuryCBWithData rather than FnMercuryCB, and it
            // passes the logged-in uid along with the view code.
            callType = CALL_TYPE_VIEW_INFO;
            String uid = social.uid;
            int type = arg.getInteger("viewId");
            // As in the badge branch, a nonzero numeric viewId is a custom webview id and is
            // reported back as a number.
            if(type != 0) {
                showType = "customWebview";
                badgeType = type;
                C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                promotion.libMercury.mercuryGetCustomViewInfo(uid, type,new FnMercuryCBWithData());
            } else {
                String viewId = arg.getString("viewId");
                // The view codes differ from the badge codes: fullBanner is -11, notice is -12,
                // event is -13 and noticeOnly is -16. Unlike badges, notice and event keep their
                // own showType names here.
                if ("fullBanner".equals(viewId)) {
                    showType = "fullBanner";
                    type = -11;
                    C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                    promotion.libMercury.mercuryGetCustomViewInfo(uid,type,new FnMercuryCBWithData());
                } else if("notice".equals(viewId)) {
                    showType = "notice";
                    type = -12;
                    C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                    promotion.libMercury.mercuryGetCustomViewInfo(uid, type,new FnMercuryCBWithData());
                } else if("event".equals(viewId)) {
                    showType = "event";
                    type = -13;
                    C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                    promotion.libMercury.mercuryGetCustomViewInfo(uid, type, new FnMercuryCBWithData());
                } else if ("noticeOnly".equals(viewId)) {
                    showType = "noticeOnly";
                    type = -16;
                    C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, callback);
                    promotion.libMercury.mercuryGetCustomViewInfo(uid, type, new FnMercuryCBWithData());
                } else {
                    // Only callType is reset on this path; badgeType keeps its previous value, but
                    // FnMercuryCBWithData reads it only when callType is the view tag.
                    callType = null;
                    return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
                }
            }
        }

        // A type other than badge or view, including a missing type, reaches here and returns
        // success without queuing a handler, so no completion ever follows.
        return new C2SModuleError();
    }

    /**
     * A null or empty string becomes an empty argument in the delegated call; only an unparsable
     * string fails here, with InvalidJsonFormat.
     */
    public static C2SModuleError Show(String strarg) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Show(arg, null);
    }

    public static C2SModuleError Show(String strarg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Show(arg, handler);
    }

    public static C2SModuleError Show(C2SModuleArgument arg) {
        return Show(arg, null);
    }

    /**
     * This is the core of Show. Most branches push a PromotionShow handler and open a view, and
     * the completion arrives later from FnMercuryCB or FnOfferwallCB. The review and reviewEx
     * branches push nothing.
     */
    public static C2SModuleError Show(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        if (arg == null) arg = new C2SModuleArgument();

        C2SModuleCompletionHandler callback = handler;
        if (callback == null) {
            // This fallback delegate callback is used only when the caller supplied no handler.
            callback = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
                    delegate.C2SModuleResult(C2SModuleApi.PromotionShow, arg, err);
                }
            };
        }

        // The login check runs before additionalInfo is cleaned or callType is changed, so a
        // NeedLogin return leaves the shared state untouched.
        if(social.vid == null)
            return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

        String cmd = arg.getString("type");

        // forced only changes the code chosen for notice, event and noticeOnly; the other types
        // ignore it.
        boolean forced = arg.getBoolean("forced");

        String additionalInfo = arg.getString("additionalInfo");

        arg.getString("fullBanner");

        // Drop line breaks in additionalInfo that lie outside double quotes
        if (additionalInfo != null && additionalInfo.contains("\n")) {
                // Quote parity decides whether a newline is kept. For example, {\n"k":"a\nb"}
                // becomes {"k":"a\nb"}: the first newline has seen 0 quotes and is dropped, while
                // the second has seen 3 and is kept. Every double-quote character counts toward
                // the parity, whether or not it is escaped.
                StringBuffer additionalInfoBuff = new StringBuffer(additionalInfo);
                StringBuffer newInfoBuff = new StringBuffer();
                int quotationCount = 0;
                // Each character's quote is counted before its newline test. A quote character
                // itself is never a newline, so it is always appended.
                for (int i = 0;  i < additionalInfoBuff.length();  i++) {
                    String char_2 = additionalInfoBuff.toString().substring(i, i+1);
                        if (char_2.equals("\"")) {
                            quotationCount++;
                        }
                        char_2 = additionalInfoBuff.toString().substring(i, i+1);
                        boolean newline = char_2.equals("\n");
                        if (((quotationCount % 2) != 0) || !newline) {
                                newInfoBuff.append(additionalInfoBuff.charAt(i));
                        }
                }
                additionalInfo = newInfoBuff.toString();
        }
        // callType is set before dispatch so that FnMercuryCB treats the next close result as
        // answering this show. The unknown-type branch clears it again.
        callType = CALL_TYPE_SHOW;
        // notice uses code -14 when forced and -12 otherwise. The uid is pushed to Mercury before
        // the view opens on every webview branch.
        if("notice".equals(cmd)) {
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);

            Mercury.setUid(social.uid);
            showType = "notice";
            if( forced ){
                promotion.libMercury.mercuryShowEx(social.uid, -14, additionalInfo);
            } else {
                promotion.libMercury.mercuryShowEx(social.uid, -12, additionalInfo);
            }

        } else if("event".equals(cmd)) {
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            Mercury.setUid(social.uid);

            showType = "event";
            if(forced) {
                promotion.libMercury.mercuryShowEx(social.uid, -15,additionalInfo);
            } else {
                promotion.libMercury.mercuryShowEx(social.uid, -13, additionalInfo);
            }

        } else if("fullBanner".equals(cmd)) {
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            Mercury.setUid(social.uid);

            showType = "fullBanner";
            promotion.libMercury.mercuryShowEx(social.uid, -11,additionalInfo);

        } else if("noticeOnly".equals(cmd)) {
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            Mercury.setUid(social.uid);

            showType = "noticeOnly";
            if(forced) {
                promotion.libMercury.mercuryShowEx(social.uid, -17,additionalInfo);
            } else {
                promotion.libMercury.mercuryShowEx(social.uid, -16, additionalInfo);
            }

        } else if("customWebview".equals(cmd)) {
            int customId = arg.getInteger("viewId");
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            Mercury.setUid(social.uid);
            showType = "customWebview";
            promotion.libMercury.mercuryShowEx(social.uid, customId, additionalInfo);

        } else if("review".equals(cmd)) {

            // The ids are copied into final locals so the Runnable sees the values as they were
            // when the request was made. No handler is pushed, so a review popup produces no
            // PromotionShow completion, and FnMercuryCB skips its network-error pop when showType
            // is "review".
            final String uid = social.uid;
            final String vid = social.vid;
            final String did = ActiveUser.getDID();

            showType = "review";
            weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                promotion.libMercury.showReviewPopup(uid, vid, did);
                }
            });
        } else if("reviewEx".equals(cmd)) {

            final String uid = social.uid;
            final String vid = social.vid;
            final String did = ActiveUser.getDID();
            showType = "reviewEx";
            weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promotion.libMercury.showNativeReviewPopup(uid, vid, did);
                }
            });
        } else if("moreGames".equals(cmd)) {
            // Unlike the review popups, moreGames queues a handler, which FnMercuryCB pops when a
            // close result arrives.
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            final String uid = social.uid;
            final String vid = social.vid;
            final String did = ActiveUser.getDID();
            showType = "moreGames";
            weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promotion.libMercury.showMoregamesPopup(uid, vid, did);
                }
            });

        } else if("offerwall".equals(cmd)) {
            // The offer-wall completion comes from FnOfferwallCB, not FnMercuryCB. callType stays
            // at the show tag, but showType is left unchanged from the previous request.
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, callback);
            OfferwallData.setUID(social.uid);
            // With no additionalInfo the plain show is used; otherwise the cleaned additionalInfo
            // string is handed to showEx.
            if(TextUtils.isEmpty(additionalInfo))
                promotion.libOfferwall.show();
            else
                promotion.libOfferwall.showEx(additionalInfo);
        }  else {
            // An unknown type returns InvalidArg before any handler is pushed, and callType is
            // cleared so that later Mercury results are ignored.
            callType = null;
            return new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg);
        }

        return new C2SModuleError();
    }

    /**
     * As with Info and Show, an empty string means default arguments and only unparsable JSON
     * fails early.
     */
    public static C2SModuleError Acquisition(String strarg) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Acquisition(arg, null);
    }

    public static C2SModuleError Acquisition(String strarg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if(strarg != null && !strarg.isEmpty()) {
            try {
                arg = gson.fromJson(strarg, C2SModuleArgument.class);
            } catch (Exception e) {
                C2SModuleError err = new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return err;
            }
        }
        return Acquisition(arg, handler);
    }

    public static C2SModuleError Acquisition(C2SModuleArgument arg) {
        return Acquisition(arg, null);
    }

    /**
     * This is the core of Acquisition. linkShare, qrcodeShare and qrcodeSave complete
     * synchronously through the return value. companion and the default branch, which also handles
     * a missing type, complete asynchronously through completionHandlerList.
     */
    public static C2SModuleError Acquisition(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        if (arg == null) arg = new C2SModuleArgument();
        String cmd = arg.getString("type");

        // The shared text is the message, then a newline, then the url. For example, message
        // "Join" and url u produce "Join\nu"; with no message the text is just u.
        if("linkShare".equals(cmd)) {
            // url is cast to String, so a non-string url value in the argument throws
            // ClassCastException here.
            String inviteCommonLink = (String) arg.getObject("url");
            if(TextUtils.isEmpty(inviteCommonLink))
                return new C2SModuleError("invite link url is missing", C2SModuleError.Code.InvalidArg);

            String title = arg.getString("title");
            String message = arg.getString("message");
            StringBuffer shareMessage = new StringBuffer();
            if(!TextUtils.isEmpty(message)) {
                shareMessage.append(message);
                shareMessage.append("\n");
            }
            shareMessage.append(inviteCommonLink);

            String shareMessageStr =  shareMessage.toString();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if(!TextUtils.isEmpty(title))
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, shareMessageStr);
            intent.setType("text/plain");
            // This only opens the system chooser, so success means the chooser was launched, not
            // that anything was actually shared.
            weakActivity.get().startActivity(Intent.createChooser(intent,"Share"));
            return new C2SModuleError();

        }else if("qrcodeShare".equals(cmd)) {
            // data is a hex string of image bytes. It is decoded through hexToByteArray, which
            // returns null for null or empty input; the isEmpty check that follows returns
            // InvalidArg in that case.
            String qrCode = arg.getString("data");
            byte[] qrCodeByte = hexToByteArray(qrCode);
            FileOutputStream out = null;

            if(TextUtils.isEmpty(qrCode) )
                return new C2SModuleError("qrcode data is missing", C2SModuleError.Code.InvalidArg);

            // On API 23 and above the runtime permission state is checked; below that, the
            // install-time grant is checked. A missing grant returns PermissionDenied, and no
            // permission request is made here.
            if(Build.VERSION.SDK_INT >= 23) {
                if( ApplicationContextProvider.getContext().checkSelfPermission( "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
                    return new C2SModuleError("permission denied.", C2SModuleError.Code.PermissionDenied);
                }
            }
            else {
                if(  ApplicationContextProvider.getContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
                    return new C2SModuleError("permission denied.", C2SModuleError.Code.PermissionDenied);
                }
            }

            // BitmapFactory decodes the bytes as an image file such as PNG or JPEG, not as raw
            // pixel data.
            Bitmap bitmap = BitmapFactory.decodeByteArray(qrCodeByte, 0, qrCodeByte.length);
            // The file goes in the app's own external Pictures directory under a fixed name, so
            // each share overwrites the previous file.
            File file = new File(weakActivity.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "hive_share_qrcode.png");

            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                return new C2SModuleError("qrcode share fail.", C2SModuleError.Code.FailOperation);
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch(IOException e) {
                    e.printStackTrace();
                    return new C2SModuleError("qrcode share fail.", C2SModuleError.Code.FailOperation);
                }
            }

            Uri uri;
            // On API 24 and above, a file Uri cannot be passed to another app, so a FileProvider
            // content Uri is built. The authority is the appID plus ".provider", which must match
            // a provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(weakActivity.get(), ModuleData.getInstance(weakActivity.get()).getAppID() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            String title = arg.getString("title");
            String message = arg.getString("message");
            if (!TextUtils.isEmpty(title)) {
                share.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (!TextUtils.isEmpty(message)) {
                share.putExtra(Intent.EXTRA_TEXT, message);
            }

            // The image travels as EXTRA_STREAM, while title and message are attached only when
            // non-empty.
            share.putExtra(Intent.EXTRA_STREAM, uri);
            weakActivity.get().startActivity(Intent.createChooser(share,"Share"));

            return new C2SModuleError();

        }else if("qrcodeSave".equals(cmd)) {
            // This mirrors qrcodeShare, but the file is written to the shared public Pictures
            // directory so that it is visible outside the app.
            String qrCode = arg.getString("data");
            byte[] qrCodeByte = hexToByteArray(qrCode);

            FileOutputStream out = null;

            if(TextUtils.isEmpty(qrCode))
                return new C2SModuleError("qrcode data is missing", C2SModuleError.Code.InvalidArg);

            if(Build.VERSION.SDK_INT >= 23) {
                if( ApplicationContextProvider.getContext().checkSelfPermission( "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
                    return new C2SModuleError("permission denied.", C2SModuleError.Code.PermissionDenied);
                }
            }
            else {
                if(  ApplicationContextProvider.getContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
                    return new C2SModuleError("permission denied.", C2SModuleError.Code.PermissionDenied);
                }
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(qrCodeByte, 0, qrCodeByte.length);
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) , "hive_share_qrcode.png");

            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                return new C2SModuleError("qrcode save fail.", C2SModuleError.Code.FailOperation);
            } finally {
                try {
                    if (out != null) {
                        // After a successful write, the stream is flushed and closed, and then the
                        // media scanner broadcast is sent so the saved image shows up in gallery
                        // apps.
                        out.flush();
                        out.close();
                        weakActivity.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return new C2SModuleError("qrcode save fail.", C2SModuleError.Code.FailOperation);
                }
            }
            return new C2SModuleError();
        } else if("companion".equals(cmd)){
            // The companion result is reported under PromotionCompanion, not PromotionAcquisition,
            // including when it goes through the delegate fallback.
            C2SModuleCompletionHandler callback = handler;
            if (callback == null) {
                callback = new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
                        delegate.C2SModuleResult(C2SModuleApi.PromotionCompanion, arg, err);
                    }
                };
            }

            if(social.vid == null)
                return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

            final String companionType = "companion";
            final String gameid = social.vid;
            final String uid = social.uid;
            final String did = ActiveUser.getDID();

            final String info;
            // When useHivePromotion is set, extra info comes from Promotion.getAdditionalInfo and
            // the caller's additionalInfo is ignored. Otherwise the caller's value is used, with a
            // null or empty value becoming "".
            if (social.useHivePromotion == true) {
                String AdditionalInfo = Promotion.getAdditionalInfo();
                info = AdditionalInfo;
            } else {
                String AdditionalInfo = "";
                if (  arg != null && arg.containsKey("additionalInfo") == true ) {
                    AdditionalInfo = arg.getString("additionalInfo");
                }
                if(TextUtils.isEmpty(AdditionalInfo))
                    AdditionalInfo = "";
                info = AdditionalInfo;
            }
            // json
            String modifiedInfo = "";
            // Round-tripping through JSONObject sends only text that parses as a JSON object,
            // re-serialized. Anything else, including "", leaves modifiedInfo as "".
            try {
                JSONObject infoJson= null;
                infoJson =  new JSONObject(info);
                modifiedInfo = infoJson.toString();
            } catch(JSONException e) {
            }

            // deeplink
            String deeplinkJsonStr = "";
            // deeplink must be a String holding a JSON object. If it fails to parse, the stack
            // trace is printed and deeplinkJson stays null.
            if ( arg != null && arg.containsKey("deeplink") == true ) {
                deeplinkJsonStr = (String) arg.getObject("deeplink");
            }

            JSONObject deeplinkJson = null;
            if ( deeplinkJsonStr != null && !deeplinkJsonStr.equals("") ) {
                try {
                    deeplinkJson = new JSONObject(deeplinkJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // tid and cid default to "" when the deeplink is missing, unparsable or lacks the key.
            // For example, {"tid":"7"} gives tid "7" and cid "".
            final String tid = (deeplinkJson!=null && deeplinkJson.has("tid"))?deeplinkJson.optString("tid"):"";
            final String cid = (deeplinkJson!=null && deeplinkJson.has("cid"))?deeplinkJson.optString("cid"):"";

            // The handler is pushed before requestUAType so it is queued before the listener can
            // fire, and the listener pops it on both success and failure.
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionCompanion, callback);

            UserAcquisition.getInstance(weakActivity.get()).requestUAType
                    (gameid, uid, did, modifiedInfo, arg, new UserAcquisitionInterface.OnRequestUATypeListener() {
                        @Override
                        public void onRequestUATypeListener(UAResult result, UAData data) {
                            // On success, only the tid and cid taken from the request's deeplink
                            // are returned; the UAData the listener receives is not used.
                            if (result.isSuccess()) {
                                logger.d("deeplink with UA " + companionType + " success");
                                logger.d("tid : " + tid + ", cid : " + cid);

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("tid", tid);
                                arg.put("cid", cid);
                                C2SModuleError err = null;

                                C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionCompanion, arg, err);
                            } else {
                                logger.d("deeplink with UA " + companionType + " fail");
                                C2SModuleArgument arg = null;
                                // The failure text combines the message and code, for example a
                                // message "timeout" with code 5 becomes "timeout(5)".
                                C2SModuleError err = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", C2SModuleError.Code.FailOperation);
                                C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionCompanion, arg, err);
                            }
                        }
                    });
        } else {
            // The default branch, which includes a missing or unrecognised type, requests invite
            // data under the PromotionAcquisition key.
            C2SModuleCompletionHandler callback = handler;
            if (callback == null) {
                callback = new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
                        delegate.C2SModuleResult(C2SModuleApi.PromotionAcquisition, arg, err);
                    }
                };
            }

            if(social.vid == null)
                return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

            final String gameid = social.vid;
            final String uid = social.uid;
            final String did = ActiveUser.getDID();

            // Extra info is chosen the same way as for companion and then passed through the same
            // JSON-object normalisation.
            final String info;
            if (social.useHivePromotion == true) {
                String AdditionalInfo = Promotion.getAdditionalInfo();
                info = AdditionalInfo;
            } else {
                String AdditionalInfo = arg.getString("additionalInfo");
                if(TextUtils.isEmpty(AdditionalInfo))
                    AdditionalInfo = "";
                info = AdditionalInfo;
            }

            String modifiedInfo = "";

            try {
                JSONObject infoJson= null;
                infoJson =  new JSONObject(info);
                modifiedInfo = infoJson.toString();
            } catch(JSONException e) {
            }

            // The handler is pushed before requestUAData, and the listener pops it exactly once on
            // either path.
            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionAcquisition, callback);
            UserAcquisition.getInstance(weakActivity.get()).requestUAData(gameid, uid, did, modifiedInfo,
            new UserAcquisitionInterface.OnRequestUADataListener() {
                @Override
                public void onRequestUADataListener(UAResult result, UAData data) {
                    // On success, the links, the hex-encoded QR bytes and two campaign lists are
                    // packed into one argument. The qrcode value is null when the data holds no QR
                    // bytes, because byteArrayToHex returns null for null or empty input.
                    if (result.isSuccess()) {
                        C2SModuleError err = null;
                        C2SModuleArgument arg = new C2SModuleArgument();

                        //inviteCommonLink
                        arg.put("inviteCommonLink", data.getInviteCommonLink());

                        //inviteHivemsgLink
                        arg.put("inviteHivemsgLink", data.getInviteHivemsgLink());

                        //qrcode
                        arg.put("qrcode", byteArrayToHex(data.getQrcode()));

                        //inviteEachCampaigns
                        List<C2SModuleArgument> eachCampaigns = new LinkedList<>();

                        // Each campaign becomes its own argument carrying title, desc, imgURL,
                        // item, count and limit. The list keeps the order in which
                        // getEachCampaignList returns the campaigns.
                        for (Campaign eachCampaign : data.getEachCampaignList()) {
                            C2SModuleArgument argEachCampaign = new C2SModuleArgument();
                            argEachCampaign.put("title", eachCampaign.getTitle());
                            argEachCampaign.put("desc", eachCampaign.getDesc());
                            argEachCampaign.put("imgURL", eachCampaign.getImgUrl());
                            C2SModuleArgument argEachCampaignItem = new C2SModuleArgument();
                            JSONObject item = eachCampaign.getItem();

                            // The item's JSON keys are copied one by one into a nested argument,
                            // so nested JSON values are stored as the objects JSONObject.get
                            // returns. A JSONException stops the copy, keeping the keys copied so
                            // far.
                            if (item != null) {
                                Iterator keys_1 = item.keys();
                                try {
                                    while (keys_1.hasNext()) {
                                        // loop to get the dynamic key
                                        String currentDynamicKey_1 = (String) keys_1.next();
                                        // get the value of the dynamic key
                                        Object currentDynamicValue = item.get(currentDynamicKey_1);
                                        argEachCampaignItem.put(currentDynamicKey_1, currentDynamicValue);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                argEachCampaign.put("item", argEachCampaignItem);
                            } else {
                                // A campaign with no item carries an empty string rather than a
                                // missing key, so receivers always find an "item" entry.
                                argEachCampaign.put("item", "");
                            }
                            argEachCampaign.put("count", eachCampaign.getCount());
                            argEachCampaign.put("limit", eachCampaign.getLimit());
                            eachCampaigns.add(argEachCampaign);
                        }
                        arg.put("eachCampaigns", eachCampaigns);

                        //inviteStageCampaigns
                        List<C2SModuleArgument> stageCampaigns = new LinkedList<>();
                        // Stage campaigns are converted exactly like the each-campaign list above.
                        for (Campaign eachCampaign : data.getStageCampaignList()) {
                            C2SModuleArgument argStageCampaign = new C2SModuleArgument();
                            argStageCampaign.put("title", eachCampaign.getTitle());
                            argStageCampaign.put("desc", eachCampaign.getDesc());
                            argStageCampaign.put("imgURL", eachCampaign.getImgUrl());
                            C2SModuleArgument argStageCampaignItem = new C2SModuleArgument();
                            JSONObject item = eachCampaign.getItem();
                            if (item != null) {
                                Iterator keys_1 = item.keys();
                                try {
                                    while (keys_1.hasNext()) {
                                        // loop to get the dynamic key
                                        String currentDynamicKey_1 = (String) keys_1.next();
                                        // get the value of the dynamic key
                                        Object currentDynamicValue = item.get(currentDynamicKey_1);
                                        argStageCampaignItem.put(currentDynamicKey_1, currentDynamicValue);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                argStageCampaign.put("item", argStageCampaignItem);
                            } else {
                                argStageCampaign.put("item", "");
                            }
                            argStageCampaign.put("count", eachCampaign.getCount());
                            argStageCampaign.put("limit", eachCampaign.getLimit());
                            stageCampaigns.add(argStageCampaign);
                        }
                        arg.put("stageCampaigns", stageCampaigns);

                        // err is null here, which marks success for the popped handler.
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, arg, err);
                    } else {
                        C2SModuleError err = null;
                        err = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", C2SModuleError.Code.FailOperation);
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, null, err);
                    }
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * The hex string is left-padded to an even length and each digit pair becomes one byte. For
     * example, "abc" becomes "0abc", which gives bytes 0x0a and 0xbc. Null or empty input returns
     * null, as does any exception in the loop.
     */
    static byte[] hexToByteArray(String hex) {
        if(hex == null || hex.length() == 0){
            return null;
        }

        if(hex.length() % 2 != 0){
            hex =  "0" + hex;
        }

        try {
            byte[] ba = new byte[hex.length() / 2];
            for(int i = 0, j = 0; j < hex.length(); i++, j += 2)
            {
                // The high nibble is shifted up by four and the low nibble added, for example "bc"
                // gives 11<<4 + 12 = 188, stored as the byte -68.
                ba[i] = (byte)((Character.digit(hex.charAt(j), 16) << 4)  + Character.digit(hex.charAt(j + 1), 16) );
            }
            return ba;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * This is the inverse of hexToByteArray, producing two lowercase digits per byte. Null or
     * empty input returns null rather than "".
     */
    static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;

        for (int x = 0; x < ba.length; x++) {
            // Masking with 0xff turns the signed byte into 0 to 255 so that negative bytes do not
            // produce sign-extended hex. A "0" is prepended and the last two characters are kept,
            // so 5 becomes "05" and -1 becomes "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }

        return sb.toString();
    }

    /**
     * This is the only place in the class that registers FnMercuryCB and FnOfferwallCB. Until it
     * runs, Show and Info can queue handlers that no library result will pop. arg must be
     * non-null, and libOfferwall is initialised with the uid current at this moment.
     */
    public C2SModuleError initialize(C2SModuleArgument arg) {

        boolean useStaging = arg.getBoolean("useStaging");
        boolean about = arg.getBoolean("showLog");

        libMercury.setIsUsingStaging(useStaging);
        libMercury.setLogged(about);
        libMercury.setCallBack(new FnMercuryCB());
        // The libraries get the staging flag and log flag from the same argument, and
        // UserAcquisition gets the same log flag, so one call configures logging for all three.
        libMercury.setUseHiveModule(true);

        libOfferwall.setLogged(about);
        libOfferwall.initialize(social.uid, useStaging, new FnOfferwallCB());

        // UA 로그설정
        UserAcquisition.getInstance(weakActivity.get()).setLogged(about);

        return new C2SModuleError();
    }

    /**
     * Each lifecycle hook forwards to libMercury and then libOfferwall, skipping whichever is
     * null.
     */
    @Override
    public void onResumeInternal() {
        if(libMercury != null)
            libMercury.onActivityResumed();
        if(libOfferwall != null)
            libOfferwall.onActivityResumed();
    }

    @Override
    public void onPauseInternal() {
        if(libMercury != null)
            libMercury.onActivityPaused();
        if(libOfferwall != null)
            libOfferwall.onActivityPaused();
    }

    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
        if(libMercury != null)
            libMercury.onActivityResult(requestCode, resultCode, data);
        if(libOfferwall != null)
            libOfferwall.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartInternal() {
        if(libMercury != null)
            libMercury.onActivityStarted();
        if(libOfferwall != null)
            libOfferwall.onActivityStarted();
    }

    @Override
    public void onStopInternal() {
        if(libMercury != null)
            libMercury.onActivityStopped();
        if(libOfferwall != null)
            libOfferwall.onActivityStopped();
    }

    @Override
    public void onRestartInternal() {
        if(libMercury != null)
            libMercury.onActivityRestarted();
        if(libOfferwall != null)
            libOfferwall.onActivityRestarted();
    }

    /**
     * When libMercury exists and useHideSoftKey is false, this returns early, so libOfferwall does
     * not receive the focus change either.
     */
    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {
        if(libMercury != null) {
            if(social.useHideSoftKey ==false)
                return ;
            // On regaining focus on API 19 and above, the focused view is switched to sticky
            // immersive fullscreen, hiding the status and navigation bars.
            if(weakActivity.get() != null)
                if(hasFocus && Build.VERSION.SDK_INT >= 19 && weakActivity.get().getCurrentFocus() != null)
                    weakActivity.get().getCurrentFocus().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if(libOfferwall != null)
            libOfferwall.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntentInternal(Intent intent) {
        if(libMercury != null)
            libMercury.onNewIntent(intent);
        if(libOfferwall != null)
            libOfferwall.onNewIntent(intent);
    }

    @Override
    public void onDestroyInternal() {
        if(libMercury != null)
            libMercury.onActivityDestroyed();
        if(libOfferwall != null)
            libOfferwall.onActivityDestroyed();
    }

    /**
     * This maps the Mercury result codes listed here to readable names; any other code, including
     * the playback codes 17 and 18, gives "".
     */
    private String getStringMercuryResult(int result) {
        String ret = "";
        switch(result) {
            case 1 :
                ret = "MERCURY_FULL_BANNER_OPENED";
                break;
            case 2 :
                ret = "MERCURY_FULL_BANNER_CLOSED";
                break;
            case 3 :
                ret = "MERCURY_MAIN_PAGE_OPENED";
                break;
            case 4 :
                ret = "MERCURY_MAIN_PAGE_CLOSED";
                break;
            case 5 :
                ret = "MERCURY_NOTICE_ONLY_OPENED";
                break;
            case 6 :
                ret = "MERCURY_NOTICE_ONLY_CLOSED";
                break;
            case 7 :
                ret = "MERCURY_CUSTOM_OPENED";
                break;
            case 8 :
                ret = "MERCURY_CUSTOM_CLOSED";
                break;
            case 16 :
                ret = "MERCURY_NETWORK_DISCONNECTED";
                break;
        }


        return ret;
    }

    /**
     * This maps the offer-wall codes to readable names; any code not listed gives "".
     */
    private String getStringOfferwallResult(int result) {
        String ret = "";
        switch(result) {
            case -11 :
                ret = "OFFERWALL_OPEN";
                break;
            case -12 :
                ret = "OFFERWALL_CLOSE";
                break;
            case -13 :
                ret = "OFFERWALL_NETWORK_DISCONNECT";
                break;
            case -14 :
                ret = "OFFERWALL_ACTIVATION";
                break;
            case -15 :
                ret = "OFFERWALL_DEACTIVATION";
                break;
        }

        return ret;
    }

    /**
     * This is an inner class so it can reach the instance-level delegate paths. It acts only when
     * callType marks a pending show or a pending badge request; a result that arrives while
     * neither is pending is dropped.
     */
    private class FnMercuryCB implements Mercury.MercuryCB {
        @Override
        public void mercuryCallBack(int result) {

            if(CALL_TYPE_SHOW.equals(callType)) {

                // In show mode, each close-type result (2, 4, 6, 8 or 10) completes the pending
                // PromotionShow once, reporting showType and the current offer-wall state.
                switch(result) {
                    // a promotion view was closed
                    case 2 :
                    case 4 :
                    case 6 :
                    case 8 :
                    case 10 :
                        // The pop is posted to the UI thread, so callers receive close completions
                        // on the main thread.
                        weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", showType);

                                if (promotion != null && promotion.libOfferwall != null) {
                                    arg.put("offerwallState", C2SModulePromotion.promotion.libOfferwall.getOfferwallState());
                                }
                                C2SModuleError err = null;
                                C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, err);
                            }
                        });

                        break;

                    // Results 14 and 15 complete the pending show on the callback's own thread,
                    // reporting finishApp 0 and -1 respectively. finishApp is added only when the
                    // promotion instance still has libMercury.
                    case 14 : {
                        final C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", showType);

                        if(promotion != null && promotion.libMercury != null) {
                            arg.put("finishApp", 0);
                        }

                        C2SModuleError err = null;
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, err);
                    }break;
                    case 15 : {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", showType);

                        if (promotion != null && promotion.libMercury != null) {
                            arg.put("finishApp", -1);
                        }

                        C2SModuleError err = null;
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, err);
                    }break;
                    // The video start and finish results are reported to the delegate under
                    // PromotionPlayback and do not pop the pending show, which stays queued until
                    // a close result arrives.
                    case 17 : {
                        final C2SModuleArgument delegate_arg_video_start = new C2SModuleArgument();
                        delegate_arg_video_start.put("state", "start");
                        weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                delegate.C2SModuleResult(C2SModuleApi.PromotionPlayback, delegate_arg_video_start, null);
                            }
                        });
                    }break;
                    case 18 : {
                        final C2SModuleArgument delegate_arg_video_finish = new C2SModuleArgument();
                        delegate_arg_video_finish.put("state", "finish");
                        weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                delegate.C2SModuleResult(C2SModuleApi.PromotionPlayback, delegate_arg_video_finish, null);
                            }
                        });
                    }break;


                    // A network failure pops the pending show with an error, except when showType
                    // is "review", which never queued a handler.
                    case 16 : {

                        if(showType.equals("review") == false) {
                            C2SModuleArgument arg = null;
                            C2SModuleError err = new C2SModuleError("MERCURY_NETWORK_DISCONNECT", C2SModuleError.Code.FailOperation);
                            C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, err);
                        }

                    }
                    break;
                }
            } else if(CALL_TYPE_BADGE_INFO.equals(callType)) {

                // A badge result counts only if it equals the requested code. For example, a
                // request for "fullBanner" sets badgeType to -20, so only result -20 completes it,
                // and its badge is "new" when mercuryGetBadgeType(-20) returns -25.
                if(badgeType == result) {
                    C2SModuleArgument arg= new C2SModuleArgument();
                    arg.put("type", "badge");

                    // Custom webviews report their numeric id; named views report the name held in
                    // showType.
                    if(showType.equals("customWebview")) {
                        arg.put("viewId", badgeType);
                    } else {
                        arg.put("viewId", showType);
                    }

                    if(promotion != null && promotion.libMercury != null) {
                        arg.put("badgeType", (C2SModulePromotion.promotion.libMercury.mercuryGetBadgeType(result) == -25)?"new":"none");
                    }
                    C2SModuleError err = null;
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, arg, err);

                } else if( result == -23 ){
                    // Result -23 also completes the pending badge request whatever badgeType is,
                    // always with badge "none".
                    C2SModuleArgument arg= new C2SModuleArgument();
                    arg.put("type", "badge");

                    if(showType.equals("customWebview")) {
                        arg.put("viewId", badgeType);
                    } else {
                        arg.put("viewId", showType);
                    }

                    if(promotion != null && promotion.libMercury != null) {
                        arg.put("badgeType", "none");
                    }
                    C2SModuleError err = null;
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, arg, err);
                }
            }



        }
    }

    /**
     * This class is static and reads only the static request fields, so it does not depend on a
     * particular module instance.
     */
    private static class FnMercuryCBWithData implements Mercury.MercuryCBWithData {
        @Override
        public void mercuryCallBackWithData(int result, String data) {

            if( CALL_TYPE_VIEW_INFO.equals(callType)) {
                // Result 0 is success; every other value pops the pending PromotionInfo with a
                // FailOperation error.
                if(result == 0) {
                    C2SModuleArgument arg = new C2SModuleArgument();
                    arg.put("type", "view");

                    if(showType.equals("customWebview")) {
                        arg.put("viewId", badgeType);
                    } else {
                        arg.put("viewId", showType);
                    }

                    // Data is re-serialized as a JSON object. If it does not parse, the completion
                    // still reports success but without a "data" key.
                    try {
                        JSONObject data_json = null;
                        data_json = new JSONObject(data);
                        arg.put("data", data_json.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    C2SModuleError err = null;
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, arg, err);
                } else {
                    C2SModuleError err = new C2SModuleError("Mercury data error.", C2SModuleError.Code.FailOperation);
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, null, err);
                }
            }
        }
    }

    /**
     * Offer-wall results are handled regardless of callType, so they complete PromotionShow even
     * when a Mercury request was the last one made.
     */
    private class FnOfferwallCB implements Offerwall.OfferwallCB {
        @Override
        public void offerwallCallBack(int result) {

            switch(result) {
                // Close pops the pending PromotionShow on the UI thread with type "offerwall" and
                // the current offer-wall state.
                case -12 :{ // close
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            C2SModuleArgument arg = new C2SModuleArgument();
                            arg.put("type", "offerwall");

                            if(promotion != null && promotion.libOfferwall != null) {
                                arg.put("offerwallState", C2SModulePromotion.promotion.libOfferwall.getOfferwallState());
                            }
                            C2SModuleError err = null;
                            C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, err);
                        }
                    });
                }break;

                // A network failure pops the pending show with an error on the callback's thread.
                case -13 : // network disconnect
                C2SModuleError hiveerr = new C2SModuleError("MERCURY_NETWORK_DISCONNECT", C2SModuleError.Code.FailOperation);
                C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, null, hiveerr);
                break;

                // Activation and deactivation are reported to the delegate as PromotionShow events
                // carrying the raw code. They do not pop a handler, so the pending offer-wall show
                // remains queued until close or a network failure.
                case -14 : // activation
                case -15 : // deactivation
                {
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final C2SModuleArgument arg = new C2SModuleArgument();
                            arg.put("offerwallState", result);
                            delegate.C2SModuleResult(C2SModuleApi.PromotionShow, arg, null);

                        }
                    });
                }
                break;


            }
        }
    }

    /**
     * Permission results are ignored here; the QR branches check the grant synchronously and
     * return PermissionDenied instead of waiting for a result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
