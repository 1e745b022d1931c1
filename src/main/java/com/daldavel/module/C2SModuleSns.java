/*
 * Static entry points for social-network operations, each forwarding to the abstract `*Internal`
 * method on the shared `sns` instance, which a subclass implements. Most operations come in four
 * overloads: the JSON ones parse with `gson` into a `C2SModuleArgument`, a null argument becomes
 * an empty one, and a null handler becomes one that reports to `delegate.C2SModuleResult` tagged
 * with the matching `C2SModuleApi` value. `Login`, `Logout` and `Unregister` wrap the handler so
 * that the shared `social`, `push`, `tracking` and `ModuleData` state is updated before the caller
 * hears the result. `SetGuestUserInfo` writes guest credentials straight into the activity's
 * preferences. The inner `PostWebView` builds a full-screen dialog that POSTs to a URL and reports
 * the `vid` chosen on the page to an `IPostWebView` listener.
 */
package com.daldavel.module;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.mercury.Mercury;
import com.daldavel.module.offerwall.OfferwallData;
import com.daldavel.module.tracking.C2STrackingManager;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.util.PeppermintWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public abstract class C2SModuleSns extends C2SModule {
    
    /**
     * Preference key under which `Login` persists `social.isAuthorized` in the activity's private
     * preferences; the string is used only as a key.
     */
    public static final String IS_AUTHORIZED = "akfiekslfkeifjalgr";
    
    /**
     * Returns "" when `social` is null or its `autoLoginType` is empty. Otherwise it returns the
     * last type recorded by this class: "platform" or "guest" after a successful `Login`, or
     * "authorized" after a non-"facebook" `Logout` that followed an authorized login.
     */
    public static String GetLoginType () {
        return (social == null) ? "" 
                : (TextUtils.isEmpty (social.autoLoginType)) ? "" 
                : social.autoLoginType;
    }
    
    /**
     * Reports the value held by the `Peppermint` library unchanged.
     */
    public static int GetIsPGS () {
        return Peppermint.getIsPGS();
    }
    
    /**
     * A null or empty string leaves `arg` null, which the argument overload turns into an empty
     * argument. A parse failure returns `InvalidJsonFormat` with the exception message and never
     * reaches `sns`. With no handler, the outcome goes to the delegate.
     */
    public static C2SModuleError PGSLoginProc (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return PGSLoginProc (arg, null);
    }
    
    /**
     * Same parsing rules as the single-argument JSON overload, but the caller's handler receives
     * the outcome instead of the delegate.
     */
    public static C2SModuleError PGSLoginProc (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return PGSLoginProc (arg, handler);
    }
    
    public static C2SModuleError PGSLoginProc (C2SModuleArgument arg) {
        return PGSLoginProc (arg, null);
    }
    
    /**
     * The returned error is whatever `PGSLoginProcInternal` returns when the call is dispatched;
     * the operation's outcome itself is delivered through `handler`.
     */
    public static C2SModuleError PGSLoginProc (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        // The default handler tags the result with `SnsPGSLoginProc` so a single delegate can tell
        // which call completed.
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsPGSLoginProc, outArg, error);
                }
            };
        }
        
        return sns.PGSLoginProcInternal (arg, handler);
    }

    /**
     * JSON entry for `Session`: empty input means an empty argument, and malformed JSON returns
     * `InvalidJsonFormat` without calling `sns`.
     */
    public static C2SModuleError Session (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Session (arg, null);
    }
    
    /**
     * Like the one-argument JSON form, but the caller's handler replaces the delegate route.
     */
    public static C2SModuleError Session (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Session (arg, handler);
    }
    
    public static C2SModuleError Session (C2SModuleArgument arg) {
        return Session (arg, null);
    }
    
    /**
     * Pure pass-through: no shared state is touched, and a missing handler reports to the delegate
     * as `SnsSession`.
     */
    public static C2SModuleError Session (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsSession, outArg, error);
                }
            };
        }
        
        return sns.SessionInternal (arg, handler);
    }

    /**
     * JSON entry for `Connect`, with the same empty-input and parse-failure rules as the other
     * JSON overloads.
     */
    public static C2SModuleError Connect (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Connect (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Connect` entry.
     */
    public static C2SModuleError Connect (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Connect (arg, handler);
    }
    
    public static C2SModuleError Connect (C2SModuleArgument arg) {
        return Connect (arg, null);
    }
    
    /**
     * Pass-through to `ConnectInternal`; the default handler reports as `SnsConnect`.
     */
    public static C2SModuleError Connect (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsConnect, outArg, error);
                }
            };
        }
        
        return sns.ConnectInternal (arg, handler);
    }
    
    /**
     * JSON entry for `Login`; parse errors return before any session state is touched.
     */
    public static C2SModuleError Login (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Login (arg, null);
    }

    /**
     * Caller-handler variant; the handler is still wrapped by the state-updating handler in the
     * argument overload.
     */
    public static C2SModuleError Login (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Login (arg, handler);
    }

    public static C2SModuleError Login (C2SModuleArgument arg) {
        return Login (arg, null);
    }
    
    /**
     * Unlike the plain pass-throughs, the handler given to `LoginInternal` is always the wrapper
     * built below, so session state is updated before `userHandler` runs. By the time a caller
     * sees success, `GetLoginType` and the stored IDs already reflect the new login.
     */
    public static C2SModuleError Login (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        // Holds the final recipient: the caller's handler, or a delegate route tagged `SnsLogin`
        // when none was given.
        C2SModuleCompletionHandler userHandler;
        if (handler == null) {
            userHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsLogin, outArg, error);
                }
            };
        } else {
            userHandler = handler;
        }
        
        C2SModuleCompletionHandler onComplete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                // On failure no state changes, but the error is still forwarded to `userHandler`
                // below.
                if (error == null) {
                    // Each of the four values may be absent from `outArg` and is then null; each
                    // null is handled separately below.
                    String vid = outArg.getString ("vid");
                    String uid = outArg.getString ("uid");
                    String token = outArg.getString ("sessionToken");
                    String uidSession = outArg.getString ("uidSession");
                    // A returned `vid` is pushed to every consumer in turn: the push library when
                    // loaded, tracking when that module and its library exist, `ModuleData`, and
                    // the agreement log on `libActiveUser`.
                    if (vid != null) {
                        social.vid = vid;
                        if (push.libPush != null) {
                            push.libPush.setVID (vid);
                        }
                        if (tracking != null && tracking.libTracking != null) {
                            C2STrackingManager.SetVid (vid);
                        }
                        ModuleData.getInstance (weakActivity.get()).setVID (vid);
                        social.libActiveUser.sendAgreementLogWithVid();
                    }
                    
                    // A `uid` marks a platform account. The authorized flag is committed
                    // synchronously to preferences so it outlives the process. A result with no
                    // `uid` is recorded as a guest login, leaving `isAuthorized` and `social.uid`
                    // as they were.
                    if (uid != null) {
                        social.isAuthorized = true;
                        // Mode 0 is `MODE_PRIVATE`, so these are the activity's own private
                        // preferences, the same store `SetGuestUserInfo` writes to.
                        android.content.SharedPreferences.Editor ed = weakActivity.get().getPreferences (0).edit();
                        ed.putBoolean (IS_AUTHORIZED, social.isAuthorized);
                        ed.commit();
                        social.autoLoginType = "platform";
                        social.uid = uid;
                        Mercury.setUid (uid);
                        OfferwallData.setUID (uid);
                    } else {
                        social.autoLoginType = "guest";
                    }
                    
                    // Stores all four values even when some are null; a guest result, for example,
                    // passes a null `uid`.
                    C2SModuleLoginUserInfo.getInstance().setLoginUserInfo (uid, uidSession, vid, token);
                }
                
                userHandler.onComplete (outArg, error);
            }
        };
        
        return sns.LoginInternal (arg, onComplete);
    }
    
    /**
     * JSON entry for `Logout`, with the same empty-input and parse-failure rules as the other JSON
     * overloads.
     */
    public static C2SModuleError Logout (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Logout (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Logout` entry.
     */
    public static C2SModuleError Logout (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Logout (arg, handler);
    }

    public static C2SModuleError Logout (C2SModuleArgument arg) {
        return Logout (arg, null);
    }
    
    /**
     * The wrapper runs for both success and failure, because it does not check `error`. Local
     * state is cleared unless the result's "service" is "facebook". For example,
     * "service":"facebook" keeps `vid` and `uid`, while any other value or no value clears them.
     */
    public static C2SModuleError Logout (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        C2SModuleCompletionHandler userHandler;
        if (handler == null) {
            userHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsLogout, outArg, error);
                }
            };
        } else {
            userHandler = handler;
        }
        
        C2SModuleCompletionHandler onComplete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                // Writing `"facebook".equals(...)` rather than the reverse keeps a missing
                // "service" entry from throwing and sends that case into the clearing branch.
                if (!"facebook".equals (outArg.getString ("service"))) {
                    // `isAuthorized` is not reset here, so after logging out of a platform account
                    // `GetLoginType` returns "authorized" rather than "".
                    social.autoLoginType = (social.isAuthorized) ? "authorized" : "";
                    social.vid = null;
                    social.uid = null;
                    if (push.libPush != null) {
                        push.libPush.setVID (null);
                    }
                    if (tracking != null) {
                        tracking.reset();
                    }
                    
                    C2SModuleLoginUserInfo.getInstance().clear();

                    // `social.vid` was nulled above, so this clears the stored VID in
                    // `ModuleData`.
                    ModuleData.getInstance (weakActivity.get()).setVID (social.vid);
                }
                
                // The user handler runs before the engagement flag is cleared.
                // `setIsLoggedIn(false)` runs on every completion, including errors and "facebook"
                // logouts.
                userHandler.onComplete (outArg, error);
                ModuleEngagement.setIsLoggedIn (false);
            }
        };
        
        return sns.LogoutInternal (arg, onComplete);
    }
    
    /**
     * JSON entry for `Unregister`, with the same empty-input and parse-failure rules as the other
     * JSON overloads.
     */
    public static C2SModuleError Unregister (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Unregister (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Unregister` entry.
     */
    public static C2SModuleError Unregister (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Unregister (arg, handler);
    }
    
    public static C2SModuleError Unregister (C2SModuleArgument arg) {
        return Unregister (arg, null);
    }
    
    /**
     * On success the wrapper clears `vid` and `uid`, resets the user agreement and clears the VID
     * in `ModuleData`. It leaves `autoLoginType`, `isAuthorized`, push and tracking as they are.
     * On failure it only forwards the error.
     */
    public static C2SModuleError Unregister (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        C2SModuleCompletionHandler userHandler;
        if (handler == null) {
            userHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsUnregister, outArg, error);
                }
            };
        } else {
            userHandler = handler;
        }
        
        C2SModuleCompletionHandler onComplete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                if (error == null) {
                    social.vid = null;
                    social.uid = null;
                    social.libActiveUser.resetUserAgree();

                    ModuleData.getInstance (weakActivity.get()).setVID (social.vid);
                }
                
                userHandler.onComplete (outArg, error);
            }
        };
        
        return sns.UnregisterInternal (arg, onComplete);
    }
    
    /**
     * JSON entry for `User`, with the same empty-input and parse-failure rules as the other JSON
     * overloads.
     */
    public static C2SModuleError User (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return User (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `User` entry.
     */
    public static C2SModuleError User (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return User (arg, handler);
    }
    
    public static C2SModuleError User (C2SModuleArgument arg) {
        return User (arg, null);
    }
    
    /**
     * Pass-through to `UserInternal`; the default handler reports as `SnsUser`.
     */
    public static C2SModuleError User (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsUser, outArg, error);
                }
            };
        }
        
        return sns.UserInternal (arg, handler);
    }

    /**
     * JSON entry for `Friends`, with the same empty-input and parse-failure rules as the other
     * JSON overloads.
     */
    public static C2SModuleError Friends (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Friends (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Friends` entry.
     */
    public static C2SModuleError Friends (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Friends (arg, handler);
    }
    
    public static C2SModuleError Friends (C2SModuleArgument arg) {
        return Friends (arg, null);
    }
    
    /**
     * Pass-through to `FriendsInternal`; the default handler reports as `SnsFriends`.
     */
    public static C2SModuleError Friends (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsFriends, outArg, error);
                }
            };
        }
        
        return sns.FriendsInternal (arg, handler);
    }

    /**
     * JSON entry for `Message`, with the same empty-input and parse-failure rules as the other
     * JSON overloads.
     */
    public static C2SModuleError Message (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Message (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Message` entry.
     */
    public static C2SModuleError Message (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Message (arg, handler);
    }
    
    public static C2SModuleError Message (C2SModuleArgument arg) {
        return Message (arg, null);
    }
    
    /**
     * Pass-through to `MessageInternal`; the default handler reports as `SnsMessage`.
     */
    public static C2SModuleError Message (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsMessage, outArg, error);
                }
            };
        }
        
        return sns.MessageInternal (arg, handler);
    }
    
    /**
     * JSON entry for `Post`, with the same empty-input and parse-failure rules as the other JSON
     * overloads.
     */
    public static C2SModuleError Post (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Post (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Post` entry.
     */
    public static C2SModuleError Post (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Post (arg, handler);
    }
    
    public static C2SModuleError Post (C2SModuleArgument arg) {
        return Post (arg, null);
    }
    
    /**
     * Pass-through to `PostInternal`; the default handler reports as `SnsPost`.
     */
    public static C2SModuleError Post (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsPost, outArg, error);
                }
            };
        }
        
        return sns.PostInternal (arg, handler);
    }
    
    /**
     * JSON entry for `Show`, with the same empty-input and parse-failure rules as the other JSON
     * overloads.
     */
    public static C2SModuleError Show (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Show (arg, null);
    }
    
    /**
     * Caller-handler variant of the JSON `Show` entry.
     */
    public static C2SModuleError Show (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return Show (arg, handler);
    }
    
    public static C2SModuleError Show (C2SModuleArgument arg) {
        return Show (arg, null);
    }
    
    /**
     * Pass-through to `ShowInternal`; the default handler reports as `SnsShow`.
     */
    public static C2SModuleError Show (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }
        
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete (C2SModuleArgument outArg, C2SModuleError error) {
                    delegate.C2SModuleResult (C2SModuleApi.SnsShow, outArg, error);
                }
            };
        }
        
        return sns.ShowInternal (arg, handler);
    }
    
    /**
     * Has no JSON overloads and no delegate fallback: both the argument and the handler must be
     * supplied, or `InvalidArg` is returned without calling `sns`.
     */
    public static C2SModuleError SaveData (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (handler == null || arg == null) {
            return new C2SModuleError ("invalid arg", C2SModuleError.Code.InvalidArg);
        }
        
        return sns.SaveDataInternal (arg, handler);
    }
    
    /**
     * Only the handler is required here. A null `arg` is not replaced with an empty one and
     * reaches `LoadDataInternal` as null.
     */
    public static C2SModuleError LoadData (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (handler == null) {
            return new C2SModuleError ("invalid arg", C2SModuleError.Code.InvalidArg);
        }
        
        return sns.LoadDataInternal (arg, handler);
    }

    public static C2SModuleError SetGuestUserInfo (String jsonArg) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return SetGuestUserInfo (arg, null);
    }
    
    public static C2SModuleError SetGuestUserInfo (C2SModuleArgument arg) {
        return SetGuestUserInfo (arg, null);
    }
    
    public static C2SModuleError SetGuestUserInfo (String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        try {
            if (jsonArg != null && !jsonArg.isEmpty()) {
                arg = gson.fromJson (jsonArg, C2SModuleArgument.class);
            }
        } catch (Exception e) {
            return new C2SModuleError (e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
        }
        
        return SetGuestUserInfo (arg, handler);
    }
    
    /**
     * Acts synchronously on the activity's private preferences, and the returned error is the
     * whole result. The argument-less `C2SModuleError` is what the success paths return.
     */
    public static C2SModuleError SetGuestUserInfo (C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if (arg == null) {
            return new C2SModuleError ("invalid arg", C2SModuleError.Code.InvalidArg);
        
        }
        
        android.content.SharedPreferences prefSess = weakActivity.get().getPreferences (0);
        String type = arg.getString ("type");
        // Checking emptiness first means a null "type" never reaches `equals`. Any value other
        // than "remove", including none, takes the store path.
        if (!TextUtils.isEmpty (type) && type.equals ("remove")) {
            android.content.SharedPreferences.Editor ed = prefSess.edit();
            ed.remove (C2SModuleSnsHub.getGuestVidKey());
            ed.remove (C2SModuleSnsHub.getGuestVidSessionKey());
            // The remove path reports success without checking the `commit` result.
            ed.commit();
            return new C2SModuleError();
        }
        
        String vid = arg.getString ("guestVid");
        String token = arg.getString ("guestSessionToken");
        // Both values must be non-empty, or nothing is written. For example, a guestVid with an
        // empty guestSessionToken returns `InvalidArg`.
        if (TextUtils.isEmpty (vid) || TextUtils.isEmpty (token)) {
            return new C2SModuleError ("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        android.content.SharedPreferences.Editor ed = prefSess.edit();
        ed.putString (C2SModuleSnsHub.getGuestVidKey(), vid);
        ed.putString (C2SModuleSnsHub.getGuestVidSessionKey(), token);
        // `commit` writes synchronously and returns false when the write fails, which is mapped to
        // `FailOperation`.
        boolean result = ed.commit();
        if (!result) {
            return new C2SModuleError ("File write failed.", C2SModuleError.Code.FailOperation);
        }
        
        return new C2SModuleError();
    }
    
    /**
     * Completion callback for `Initialize`; it carries only an error and no result argument.
     */
    public static interface C2SModuleSnsInitCompletionHandler {
        public void onComplete (C2SModuleError error);
    }
    
    public static interface IPostWebView {
        public void onWebViewFinish (String select);
    }
    
    /**
     * A non-static inner class, so it needs an enclosing `C2SModuleSns` instance and writes that
     * instance's view fields. Flow: `launchView` builds the dialog on the UI thread without
     * showing it, `WebViewCallBack` shows a progress dialog on the first resource load, and
     * `onPageFinished` swaps the progress dialog for the web dialog.
     */
    public class PostWebView {
        private Activity activity = null;
        private Dialog webViewDialog = null;
        private IPostWebView IpostWebView = null;
        /**
         * Set only by `shouldOverrideUrlLoading`; handed to the listener when the dialog is
         * dismissed or the progress dialog is cancelled.
         */
        private String select = null;
        
        /**
         * Without a listener, closing the dialog reports nothing.
         */
        public PostWebView (Activity activity) {
            this.activity = activity;
            this.IpostWebView = null;
        }
        public PostWebView (Activity activity, IPostWebView IpostWebView) {
            this.activity = activity;
            this.IpostWebView = IpostWebView;
        }
        
        /**
         * Views must be created on the UI thread. `webViewDialog` is assigned only when this
         * runnable finishes, and the close buttons and URL handling dismiss through that field.
         */
        public void launchView (final String url, final String postParam) {
            activity.runOnUiThread (new Runnable() {
                @Override
                public void run() {
                    webViewDialog = onCreateWebViewDialog (url, postParam);
                }
            });
        }
        
        /**
         * Resolves the layout and every view ID by name with `getIdentifier`, which returns 0 for
         * a missing resource, so the "social_dialog" layout must ship in the app package. The
         * dialog is returned unshown.
         */
        private Dialog onCreateWebViewDialog (String url, String postParam) {
            Dialog dialog = new Dialog (activity, android.R.style.Theme_Black_NoTitleBar);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // The cancel listener does nothing because `Dialog.cancel()` also dismisses, so a back
            // press still reaches the dismiss listener below.
            dialog.setOnCancelListener (new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel (DialogInterface dialog) {
                }
            });
            dialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss (DialogInterface dialog) {
                    if (IpostWebView != null) {
                        IpostWebView.onWebViewFinish (select);
                    }
                }
            });

            social_dialog_id = activity.getApplicationContext().getResources().getIdentifier ("social_dialog", 
                               "layout", activity.getApplicationContext().getPackageName());
            // Content is set only when the layout was found.
            if (social_dialog_id != 0) {
                dialog.setContentView (social_dialog_id);
                
                topLayout = (RelativeLayout) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_DialogTopBar", 
                            "id", activity.getApplicationContext().getPackageName()));
                _spinner = (ProgressBar) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_HiveSpinner",
                           "id", activity.getApplicationContext().getPackageName()));
                _spinner.setVisibility (View.GONE);
                _webView = (PeppermintWebView) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_HiveWebview", 
                           "id", activity.getApplicationContext().getPackageName()));
                hiveLogo = (ImageView) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_HiveHome", 
                           "id", activity.getApplicationContext().getPackageName()));
                closeButton = (ImageView) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_BackToGameArrow",
                              "id", activity.getApplicationContext().getPackageName()));
                closeButtonText = (TextView) dialog.findViewById (activity.getApplicationContext().getResources().getIdentifier ("social_BackToGame", 
                              "id", activity.getApplicationContext().getPackageName()));

                // Sizes the top bar from the current screen metrics before the page starts
                // loading.
                updateNativeTopBar();

                // invisible view that re-lays out the top bar on configuration changes
                dialog.addContentView (new DummyView (activity.getApplicationContext()), 
                                      new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                createWebView (url, postParam);
            }
            
            hiveLogo.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {

                }
            });
            // Both close controls dismiss the dialog, and the dismiss listener then reports the
            // current `select`.
            closeButtonText.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    webViewDialog.dismiss();
                }
            });
            closeButton.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    webViewDialog.dismiss();
                }
            });
            
            return dialog;
        }

        /**
         * Each size is a design value passed through `setTopBarSize`, which re-reads the display
         * metrics on every call, so running this again after a rotation picks up the new
         * orientation bucket. Called at creation and from `DummyView`.
         */
        private void updateNativeTopBar() {
            // Example: on a portrait screen 360 dp wide with metrics density 3.0, the factor is
            // 1.7777778, 68 / 1.7777778 = 38.25 is floored to 38 dp, and 38 dp becomes 114 px.
            int tmpSize = setTopBarSize (68, false);
            topLayout.getLayoutParams().height = tmpSize;

            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) hiveLogo.getLayoutParams();
            paramsLogo.width = setTopBarSize (140, false);
            paramsLogo.height = setTopBarSize (24, false);
            paramsLogo.leftMargin = setTopBarSize (20, false);

            RelativeLayout.LayoutParams paramsClose = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            paramsClose.width = setTopBarSize (15, false);
            paramsClose.height = setTopBarSize (26, false);
            paramsClose.rightMargin = setTopBarSize (20, false);

            RelativeLayout.LayoutParams paramsCloseText = (RelativeLayout.LayoutParams) closeButtonText.getLayoutParams();
            paramsCloseText.rightMargin = setTopBarSize (10, false);
            // `setTextSize(float)` treats the value as scaled pixels. The text path skips the
            // pixel conversion: 28 / 1.7777778 = 15.75 rounds to 16.
            closeButtonText.setTextSize (setTopBarSize (28, true));

            // Requests a redraw so the changed layout params take effect.
            topLayout.invalidate();
        }

        /**
         * Enables zoom, wide viewport and JavaScript, and installs `WebViewCallBack` before
         * loading, so the first load already goes through the progress and URL handling. `postUrl`
         * sends `postParam` as the POST body.
         */
        private void createWebView (String url, String postParam) {
            _webView.getSettings().setBuiltInZoomControls (true);
            _webView.getSettings().setUseWideViewPort(true);
            _webView.setWebViewClient (new WebViewCallBack());
            _webView.getSettings().setJavaScriptEnabled (true);
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                _webView.postUrl (url, postParam.getBytes ("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // scales a design size by the screen's width class; non-text sizes are converted from dp to pixels
        private int setTopBarSize (int size, boolean isText) {
            int newSize;
            float density = 0;

            // Width and height are converted from pixels to dp so the buckets below do not depend
            // on pixel density.
            DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
            float width = (float) metrics.widthPixels / metrics.density;
            float height = (float) metrics.heightPixels / metrics.density;
            // Wider than tall counts as landscape. A square screen falls into the portrait
            // buckets.
            if (width > height) {
                // Buckets are tested from the widest down, and the first match wins. For example,
                // a landscape width of 700 dp fails 1024, 768 and 736 and matches 640, giving 1.5,
                // so a design size of 68 becomes floor(45.33) = 45 dp.
                if (width >= 1024) {
                    density = 1;
                } else if (width >= 768) {
                    density = 1.25f;
                } else if (width >= 736) {
                    density = 1.3043479f;
                } else if (width >= 640) {
                    density = 1.5f;
                } else if (width >= 568) {
                    density = 1.6901408f;
                } else if (width >= 480) {
                    density = 2f;
                } else {
                    density = 3f;
                }
            } else {
                if (width >= 640) {
                    density = 1f;
                } else if (width >= 600) {
                    density = 1.0666667f;
                } else if (width >= 480) {
                    density = 1.3333334f;
                } else if (width >= 414) {
                    density = 1.5458937f;
                } else if (width >= 360) {
                    density = 1.7777778f;
                } else {
                    density = 2f;
                }
            }

            // Text sizes are rounded after division and stay unconverted. Other sizes are floored
            // to whole dp, then converted to pixels and rounded.
            if (isText) {
                newSize = Math.round ((float) size / density);
            } else {
                newSize = Math.round (
                              TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor ((float) size / density), metrics)
                          );
            }

            return newSize;
        }
         
        /**
         * Exists only to receive configuration callbacks while attached to the dialog.
         */
        public class DummyView extends View {
            public DummyView (Context context) {
                super (context);
            }

            /**
             * A view attached to a window receives configuration changes such as rotation, which
             * can move the screen into the other orientation branch of `setTopBarSize`.
             */
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged (newConfig);
                updateNativeTopBar();
            }
        }

        class WebViewCallBack extends WebViewClient {
            ProgressDialog webProgressDialog = null;
            boolean isProgressingScheme = false;
            
            /**
             * The progress dialog is created on the first resource load and never recreated
             * afterwards. If the user cancels it, the listener is told the current `select`.
             * `onPageFinished` then finds it not showing, so the web dialog is not shown by that
             * method.
             */
            public void onLoadResource (WebView view, String url) {
                if (webProgressDialog == null) {
                    webProgressDialog = new ProgressDialog (activity);
                    webProgressDialog.setMessage (setLoadingText (activity));
                    webProgressDialog.setCancelable (true);
                    webProgressDialog.setOnCancelListener (new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel (DialogInterface dialog) {
                            if (IpostWebView != null) {
                                IpostWebView.onWebViewFinish (select);
                            }
                        }
                    });
                    webProgressDialog.show();
                }
                super.onLoadResource (view, url);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                if (url != null)
                {
                    try
                    {
                        Uri uri = Uri.parse (url);
                        
                        // c2s://logincenter closes the dialog with the selected vid
                        if (TextUtils.equals ("c2s", uri.getScheme()) &&
                                TextUtils.equals ("logincenter", uri.getHost())) 
                        {
                            if (!isProgressingScheme) {
                                isProgressingScheme = true;
                                // `getQueryParameter` returns null when there is no `vid`
                                // parameter, and that null is what the listener then receives.
                                select = uri.getQueryParameter ("vid");
                                webViewDialog.dismiss();
                                return true;
                            }
                        } else {
                            return super.shouldOverrideUrlLoading (view, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return super.shouldOverrideUrlLoading (view, url);
            }

            /**
             * Shows the web dialog only while the progress dialog is still showing. Because the
             * progress dialog is never reset, this swap happens on the first finished page at
             * most.
             */
            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished (view, url);
                if (webProgressDialog != null && webProgressDialog.isShowing()) {
                    webViewDialog.show();
                    webProgressDialog.dismiss();
                }
            }
            
            /**
             * Picks the loading message by testing the game language in a fixed order, with
             * "Loading..." as the fallback. The country, lowercased, is checked only in the
             * traditional-Chinese branch. For example, language "en" with country "HK" gets the
             * traditional text, but language "ko" with country "tw" gets the Korean text because
             * "ko" is tested first.
             */
            private String setLoadingText (Context context) {
                String HiveCountry = ModuleData.getInstance (activity).getHiveCountry().toLowerCase();
                String GameLanguage = ModuleData.getInstance (activity).getGameLanguage();
                String text = "";
                
                // A null language becomes "" so that it matches no branch and falls to the default
                // text.
                if (GameLanguage == null || GameLanguage.length() == 0) {
                    GameLanguage = "";
                }
                
                if (TextUtils.equals ("ko", GameLanguage)) {
                    text = "로딩 중...";
                } else if (TextUtils.equals ("zh-hans", GameLanguage)) {
                    text = "加载中...";
                } else if (TextUtils.equals ("zh-hant", GameLanguage) ||
                           TextUtils.equals ("tw", HiveCountry) ||
                           TextUtils.equals ("hk", HiveCountry) ||
                           TextUtils.equals ("mo", HiveCountry)) 
                {
                    text = "加載中...";
                } else if (TextUtils.equals ("zh", GameLanguage)) {
                    text = "加载中...";
                } else if (TextUtils.equals ("ja", GameLanguage)) {
                    text = "ローディング中...";
                } else if (TextUtils.equals ("de", GameLanguage)) {
                    text = "Verladung...";
                } else if (TextUtils.equals ("fr", GameLanguage)) {
                    text = "Chargement...";
                } else if (TextUtils.equals ("ru", GameLanguage)) {
                    text = "Загрузка...";
                } else if (TextUtils.equals ("es", GameLanguage)) {
                    text = "Descargando...";
                } else if (TextUtils.equals ("pt", GameLanguage)) {
                    text = "Carregando...";
                } else if (TextUtils.equals ("in", GameLanguage) ||
                           TextUtils.equals ("id", GameLanguage)) 
                {
                    text = "Memuat...";
                } else if (TextUtils.equals ("th", GameLanguage)) {
                    text = "กำลังโหลด...";
                } else if (TextUtils.equals ("vi", GameLanguage)) {
                    text = "Đang tải...";
                } else if (TextUtils.equals ("it", GameLanguage)) {
                    text = "Caricamento in corso...";
                } else if (TextUtils.equals ("tr", GameLanguage)) {
                    text = "Yükleniyor...";
                } else if (TextUtils.equals ("ar", GameLanguage)) {
                    text = "جار التحميل...";
                } else {
                    text = "Loading...";
                }

                return text;
            }
        }
    }

    /**
     * Subclasses implement initialization and report completion through
     * `C2SModuleSnsInitCompletionHandler`.
     */
    public abstract void Initialize (C2SModuleArgument arg, C2SModuleSnsInitCompletionHandler handler);
    
    /**
     * Every call from the static entry points above passes a non-null handler. The argument is
     * non-null in every call except `LoadData`, which may pass a null argument.
     */
    protected abstract C2SModuleError PGSLoginProcInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError SessionInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError ConnectInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError LoginInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError LogoutInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError UnregisterInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError UserInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError FriendsInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError MessageInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError PostInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError ShowInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError SaveDataInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    protected abstract C2SModuleError LoadDataInternal (C2SModuleArgument arg, C2SModuleCompletionHandler handler);
    
    /**
     * Written by `PostWebView` while it builds its dialog. A value of 0 means the "social_dialog"
     * layout was not found in the package.
     */
    private int social_dialog_id = 0;
    private RelativeLayout topLayout;
    private ProgressBar _spinner;
    private PeppermintWebView _webView;
    private ImageView hiveLogo;
    private ImageView closeButton;
    private TextView closeButtonText;
    
    public String formalVid = null;
    public String sessionToken = null;
    public String selectUrl = null;
    public String usedVid_userid = null;
    public int newMessageCount = 0;
    public int newFriendCount = 0;
    public int newRequestCount = 0;
    public HashMap<String, String> vid2uid = new HashMap<String, String>();
    public HashMap<String, String> uid2vid = new HashMap<String, String>();
    public String appScopedId = null;
    
    protected boolean isShowLog = false;
    protected String TAG = "hub log";
}
