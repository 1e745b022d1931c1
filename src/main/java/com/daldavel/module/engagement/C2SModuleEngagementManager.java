/*
 * Serializes incoming engagement events, given as JSON strings, so that at most one hive
 * engagement runs at a time, and routes each one to a promotion, coupon, social or game handler
 * while reporting start and end to C2SModule.delegate. Events arrive through the
 * OnProcessEngagement listener that the constructor registers with C2SModuleEngagement. If the
 * static isProcess flag is set or no user is logged in, the event is appended to a FIFO queue.
 * Otherwise the path and query are read, isProcess is set, EngagementStart is reported, and a
 * handler is picked by path prefix; its completion runs endEngagementProcess, which reports the
 * mapped result, clears the flag and pulls the next queued event.
 */
package com.daldavel.module.engagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleEngagement;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleHivePromotion;
import com.daldavel.module.C2SModulePromotion;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.manager.ModuleEngagement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class C2SModuleEngagementManager extends C2SModule {
    /**
     * Callbacks through which C2SModuleEngagement hands raw event JSON to this manager;
     * FnModuleEngagementCB is the implementation registered in the constructor, and
     * doNextEngagementProcess also calls it directly for queued events.
     */
    public interface OnProcessEngagement {
        public abstract void onProcessHiveEngagement(String from, String event);
        public abstract void onProcessGameEngagement(String from, String event);
        public abstract void onProcessEngagement();
    }

    /**
     * Module categories used for dispatch; getTargetApiFromString only ever yields Auth, Social,
     * Offerwall, Mercury, Game or Unknown, and every other value falls to processUnknown in
     * getFunctionSelectorFromApi.
     */
    enum TargetModuleType {
        TargetModuleTypeNone,
        TargetModuleTypeActiveUser,
        TargetModuleTypePush,
        TargetModuleTypeInApp,
        TargetModuleTypeMercury,
        TargetModuleTypeOfferwall,
        TargetModuleTypeAuth,
        TargetModuleTypeSocial,
        TargetModuleTypeHiveIAP,
        TargetModuleTypeAdultAuthorization,
        TargetModuleTypeGame,
        TargetModuleTypeUnknown
    }

    /**
     * FIFO of EngagementData that waited because isReadyEngagement was false; entries are added at
     * the tail and taken from the head one at a time by doNextEngagementProcess.
     */
    private Queue engagementQueue;
    /**
     * Static, so the busy state is shared by every instance, and each constructor call resets it
     * to false; it is true from startEngagementProcess until endEngagementProcess.
     */
    private static boolean isProcess;

    /**
     * One deferred event: the source module name and the unparsed event JSON, kept raw so it can
     * be parsed again when dequeued.
     */
    class EngagementData {
        String from;
        String event;
    }

    public class FnModuleEngagementCB implements OnProcessEngagement {

        @Override
        public void onProcessHiveEngagement(String from, String event) {
            // Processes a hive-host event immediately when idle and logged in, otherwise queues
            // it; the busy flag set below is what makes later events queue until this one
            // completes.
            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessHiveEngagement isReadyEngagement() : " + isReadyEngagement());
            if (isReadyEngagement() == true) {
                try {
                    // Expects the shape {"events":[{"event":{...}}]} and reads only the first
                    // element; a missing key or wrong type throws JSONException, and so does a
                    // missing "query", because JSONObject.get throws on absent keys.
                    JSONObject jsonObject = new JSONObject(event).getJSONArray("events").getJSONObject(0).getJSONObject("event");
                    String url = jsonObject.getString("path");
                    String queryJson = null;
                    Object q_str = jsonObject.get("query");

                    // Only an object-valued query becomes parameters; a query given as a string or
                    // number leaves queryJson null, so params is null and handlers that need
                    // options report "wrong parameter".
                    if (q_str != null && q_str instanceof JSONObject) {
                        queryJson = q_str.toString();
                    }
                    // The path chooses the handler by prefix, e.g. "/promotioncoupon" gives
                    // TargetModuleTypeMercury.
                    TargetModuleType api = getTargetApiFromString(url);
                    final C2SModuleArgument params = urlParameters(queryJson);
                    // All parsing has already succeeded here, so a JSONException never leaves
                    // isProcess set; the path itself is passed as the engagement type.
                    startEngagementProcess(url, params);

                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessHiveEngagement from : " + from);
                    // An event whose source is the MERCURY module first closes every dialog of
                    // promotion.libMercury before the target action runs.
                    if (from != null && from.equals(ModuleEngagement.MODULE_NAME.MERCURY.getValue())) {
                        promotion.libMercury.closeAllDialog();
                    }

                    // The completion captures the path and params so that endEngagementProcess can
                    // report them alongside the handler's result and then release the busy flag.
                    final C2SModuleCompletionHandler completionHandler = new C2SModuleCompletionHandler() {

                            @Override
                            public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                                endEngagementProcess(url, params, result, error);
                            }
                        };

                    callProcessorFunction(api, url, params, completionHandler);
                } catch (JSONException e) {
                    // A malformed event is dropped and the queue moves on; isProcess was not set
                    // on this path, so the next event can run.
                    e.printStackTrace();
                    new C2SModuleError( ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat );
                    doNextEngagementProcess();
                }

            } else {
                // Re-queued at the tail; it runs later when endEngagementProcess or
                // onProcessEngagement calls doNextEngagementProcess.
                pushEngagementDataQueue(from, event);
            }
        }

        @Override
        public void onProcessEngagement() {
            // Lets the caller pull the next queued event, for example once isReadyEngagement may
            // have become true.
            doNextEngagementProcess();
        }

        @Override
        public void onProcessGameEngagement(String from, String event) {
            // Game-host events never set isProcess, so they do not block others; when idle they
            // are passed straight to the delegate instead of going through a handler.
            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessGameEngagement isReadyEngagement() : " + isReadyEngagement());
            if (isReadyEngagement() == true) {
                C2SModuleArgument param = new C2SModuleArgument();
                try {
                    JSONObject jsonObject = new JSONObject(event).getJSONArray("events").getJSONObject(0).getJSONObject("event");
                    C2SModuleArgument sendParam = new C2SModuleArgument(jsonObject);
                    // The delegate receives the inner event object under EngagementGameScheme with
                    // no error; no start or end notification is sent for game events.
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.EngagementGameScheme, sendParam, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                }

                // Runs after both success and parse failure so a queued backlog keeps draining.
                doNextEngagementProcess();
            } else {
                pushEngagementDataQueue(from, event);
            }
        }
    }

    /**
     * Maps an exact event path to the C2SModuleApi that endEngagementProcess reports; paths that
     * are absent are reported as EngagementEnd.
     */
    Map<String, C2SModuleApi> C2SModuleApiMatchEngagementApi;

    public C2SModuleEngagementManager() {
        // From here on, engagement events delivered by C2SModuleEngagement reach this instance's
        // callbacks.
        C2SModuleEngagement.setHiveEngagementListener(new FnModuleEngagementCB());
        engagementQueue = new LinkedList<>();
        isProcess = false;

        C2SModuleApiMatchEngagementApi = new HashMap<>();
        C2SModuleApiMatchEngagementApi.put("/authlogin", C2SModuleApi.SnsLogin);
        C2SModuleApiMatchEngagementApi.put("/socialcafe", C2SModuleApi.SnsShow);
        C2SModuleApiMatchEngagementApi.put("/socialinquery", C2SModuleApi.SnsShow);
        C2SModuleApiMatchEngagementApi.put("/socialmessage", C2SModuleApi.SnsMessage);
        C2SModuleApiMatchEngagementApi.put("/socialinvitation", C2SModuleApi.SnsMessage);
        // The promotion mapping is fixed at construction from whether hivePromotion is set then;
        // "/promotion/companion" gets an entry only when it is null, otherwise it ends as
        // EngagementEnd.
        if ( C2SModuleEngagementManager.hivePromotion != null ) {
            C2SModuleApiMatchEngagementApi.put("/promotionshow", C2SModuleApi.HivePromotionShow);
            C2SModuleApiMatchEngagementApi.put("/offerwallshow", C2SModuleApi.HivePromotionShow);
        } else {
            C2SModuleApiMatchEngagementApi.put("/promotionshow", C2SModuleApi.PromotionShow);
            C2SModuleApiMatchEngagementApi.put("/offerwallshow", C2SModuleApi.PromotionShow);
            C2SModuleApiMatchEngagementApi.put("/promotion/companion", C2SModuleApi.PromotionCompanion);
        }

        C2SModuleApiMatchEngagementApi.put("/promotioncoupon", C2SModuleApi.EngagementConsumeCoupon);
    }

    /**
     * Wrapper kept for logging; the result of the selector lookup is not used.
     */
    private void callProcessorFunction(TargetModuleType api, final String interworkApi, C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] callProcessorFunction");
        getFunctionSelectorFromApi(api, interworkApi, options, completionHandler);
    }

    /**
     * Auth and Social both go to processSocial, which tells them apart by the full path; on every
     * path the returned selector stays null.
     */
    private String getFunctionSelectorFromApi(TargetModuleType api, final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getFunctionSelectorFromApi");
        String selector = null;
        switch (api) {
            case TargetModuleTypeAuth:
            case TargetModuleTypeSocial:
                processSocial(interworkApi, options, completionHandler);
                break;
            case TargetModuleTypeMercury:
                processMercury(interworkApi, options, completionHandler);
                break;
            case TargetModuleTypeOfferwall:
                processOfferwall(interworkApi, options, completionHandler);
                break;
            case TargetModuleTypeGame:
                processGame(interworkApi, options, completionHandler);
                break;
            default:
                processUnknown(interworkApi, options, completionHandler);
                break;

        }
        return selector;
    }

    /**
     * Handles the three /promotion actions, checked in order by prefix. Each valid one posts its
     * work to the main thread 500 ms later, so completion arrives asynchronously while isProcess
     * stays true and new events queue.
     */
    private void processMercury(final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury");

        if (interworkApi.startsWith("/promotionshow")) {
            if (options != null) {
                final android.os.Handler myHandler = new android.os.Handler(Looper.getMainLooper());
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ( C2SModuleEngagementManager.hivePromotion != null ) {
                            C2SModuleArgument arg = new C2SModuleArgument();
                            int typeInt = 0;
                            String type = "customView";
                            // An absent or empty "type" keeps typeInt at 0, which is outside both
                            // ranges, so the view stays "customView" with contentKey "0".
                            if (!TextUtils.isEmpty(options.getString("type"))) {
                                try {
                                    // A non-numeric type such as "abc" throws
                                    // NumberFormatException, and the engagement ends at once with
                                    // a "wrong parameter" error.
                                    typeInt = new Integer(options.getString("type"));
                                } catch (NumberFormatException e) {
                                    completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
                                    return;
                                }
                            }
                            // the content key range selects the view type
                            if (typeInt >= 100000 && typeInt < 300000) {
                                // Traced: "150000" gives customBoard, "350000" gives customView,
                                // and "600000" is outside both ranges so it keeps the default
                                // customView.
                                type = "customBoard";
                            } else if (typeInt >= 300000 && typeInt < 500000) {
                                type = "customView";
                            }
                            arg.put("type", type);
                            arg.put("contentKey", String.valueOf(typeInt));
                            C2SModuleHivePromotion.Show(arg, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                                    // A null result is passed on as null; otherwise it is wrapped
                                    // in a new C2SModuleArgument before reaching
                                    // endEngagementProcess.
                                    C2SModuleArgument tmp = result == null ? null : new C2SModuleArgument(result);
                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview onComplete");
                                    completionHandler.onComplete(tmp, error);
                                }
                            });
                        }
                        else {
                            // Without hivePromotion, the same query "type" becomes a numeric
                            // viewId for a customWebview; a missing type makes new Integer(null)
                            // throw NumberFormatException, which is reported as "wrong parameter".
                            C2SModuleArgument param = new C2SModuleArgument();
                            param.put("type", "customWebview");
                            try {
                                param.put("viewId", new Integer(options.getString("type")).intValue());
                            } catch (NumberFormatException e) {
                                completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
                                return;
                            }
                            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview show");
                            C2SModulePromotion.Show(param, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                                    C2SModuleArgument tmp = result == null ? null : new C2SModuleArgument(result);
                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview onComplete");
                                    completionHandler.onComplete(tmp, error);
                                }
                            });
                        }
                    }
                }, 500);
            } else {
                completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
            }
        } else if (interworkApi.startsWith("/promotioncoupon")) {
            if (options != null) {
                final android.os.Handler myHandler = new android.os.Handler(Looper.getMainLooper());
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury consumeCoupon");
                        final C2SModuleArgument param = new C2SModuleArgument();
                        // The coupon id is read from the lowercase query key "couponid", and the
                        // language is taken from the active user's COUNTRY entry.
                        param.put("couponId", options.getString("couponid"));
                        param.put("language", ActiveUserData.get(ActiveUserData.DATA_INDEX.COUNTRY));

                        JSONObject ainfo = new JSONObject();
                        try {
                            // The server id travels as a JSON string under additionalInfo, not as
                            // a nested argument.
                            ainfo.put("server", ActiveUserData.get(ActiveUserData.DATA_INDEX.SERVER_ID));
                            param.put("additionalInfo", ainfo.toString());
                            C2SModuleEngagement.ConsumeCoupon(param, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury consumeCoupon onComplete");
                                    completionHandler.onComplete(result, error);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
            }
        } else if (interworkApi.startsWith("/promotion/companion")) {
            if (options != null) {
                final android.os.Handler myHandler = new android.os.Handler(Looper.getMainLooper());
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        C2SModuleArgument param = new C2SModuleArgument();
                        JSONObject deeplinkObj = new JSONObject();
                        String deeplinkJson = "";
                        try {
                            if (options != null) {
                                C2SModuleEngagement.LogD("deeplink data tid : "+ options.get("tid") + ", cid : " + options.get("cid"));
                                // The companion deeplink carries only the tid and cid query
                                // values, serialized to a JSON string under "deeplink".
                                deeplinkObj.put("tid", options.get("tid"));
                                deeplinkObj.put("cid", options.get("cid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deeplinkJson = deeplinkObj.toString();

                        param.put("type", "companion");
                        param.put("deeplink", deeplinkJson);
                        C2SModulePromotion.Acquisition(param, new C2SModuleCompletionHandler() {
                            @Override
                            public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                                C2SModuleArgument tmp = result == null ? null : new C2SModuleArgument(result);
                                C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury companion deeplink onComplete");
                                completionHandler.onComplete(tmp, error);
                            }
                        });
                    }
                }, 500);
            } else {
                completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter(companion)", C2SModuleError.Code.FailOperation));
            }
        } else {
            // Any other /promotion path, e.g. "/promotionfoo", completes at once with the
            // unknown-API error and the original options, which still clears isProcess via
            // endEngagementProcess.
            completionHandler.onComplete(options, getUnknownApiError());
        }
    }

    private void processOfferwall(final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processOfferwall");
        // Both branches send type "offerwall"; whether hivePromotion is set decides which
        // promotion module shows it, and null results stay null.
        if (interworkApi.startsWith("/offerwallshow")) {
            if ( C2SModuleEngagementManager.hivePromotion != null ) {
                C2SModuleArgument param = new C2SModuleArgument();
                param.put("type", "offerwall");
                C2SModuleHivePromotion.Show(param, new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                        C2SModuleArgument tmp = result == null ? null : new C2SModuleArgument(result);
                        completionHandler.onComplete(tmp, error);
                    }
                });
            } else {
                C2SModuleArgument param = new C2SModuleArgument();
                param.put("type", "offerwall");
                C2SModulePromotion.Show(param, new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                        C2SModuleArgument tmp = result == null ? null : new C2SModuleArgument(result);
                        completionHandler.onComplete(tmp, error);
                    }
                });
            }
        } else {
            completionHandler.onComplete(options, getUnknownApiError());
        }
    }

    /**
     * The Sns call receives the completion handler directly, so on success that module completes
     * the engagement; this method calls the handler only when it gets a non-zero error back.
     */
    private void processSocial(final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processSocial");
        C2SModuleError error = null;

        if (interworkApi.startsWith("/authlogin")) {
            // Login is requested with a null argument; the query options are not used for this
            // path.
            error = C2SModuleSns.Login((C2SModuleArgument) null, completionHandler);
        } else if (interworkApi.startsWith("/socialcafe")) {
            C2SModuleArgument param = new C2SModuleArgument();
            param.put("type", "cafe");
            error = C2SModuleSns.Show(param, completionHandler);
        } else if (interworkApi.startsWith("/socialinquery")) {
            C2SModuleArgument param = new C2SModuleArgument();
            param.put("type", "inquiry");
            error = C2SModuleSns.Show(param, completionHandler);
        } else if (options == null && (interworkApi.startsWith("/socialmessage") || interworkApi.startsWith("/socialinvitation"))) {
            error = new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation);
        } else if (interworkApi.startsWith("/socialmessage")) {

            C2SModuleArgument param = new C2SModuleArgument();
            param.put("uid", options.getString("uid"));
            // For a plain message the text is passed as given, whereas an invitation replaces a
            // null or empty text with "".
            param.put("message", options.getString("text"));
            param.put("imageURL", null );
            param.put("usePush", true);
            param.put("invite", false);

            error = C2SModuleSns.Message(param, completionHandler);
        } else if (interworkApi.startsWith("/socialinvitation")) {

            C2SModuleArgument param = new C2SModuleArgument();
            param.put("uid", options.getString("uid"));
            param.put("message", TextUtils.isEmpty(options.getString("text")) ? "" : options.getString("text"));
            param.put("imageURL", null );
            param.put("usePush", true);
            param.put("invite", true);

            error = C2SModuleSns.Message(param, completionHandler);
        } else {
            error = getUnknownApiError();
        }

        // An error object with code 0 counts as success, so only a non-zero code ends the
        // engagement here with the original options.
        if (error != null && error.getCodeToInteger() != 0) {
            completionHandler.onComplete(options, error);
            return;
        }
    }

    /**
     * Reports the unknown-API error at once, which still runs endEngagementProcess and releases
     * the queue.
     */
    private void processUnknown(final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processUnknown");
        completionHandler.onComplete(options, getUnknownApiError());
    }

    /**
     * Completes synchronously with the options and no error; since no "/game" key is mapped, the
     * delegate gets EngagementEnd.
     */
    private void processGame(final String interworkApi, final C2SModuleArgument options, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processGame");
        completionHandler.onComplete(options, null);
    }

    private C2SModuleError getUnknownApiError() {
        return new C2SModuleError("[C2SModuleEngagementManager] Unknown Interwork api", C2SModuleError.Code.FailOperation);
    }

    private void pushEngagementDataQueue(EngagementData engagementData) {
        engagementQueue.add(engagementData);
    }

    private void pushEngagementDataQueue(String from, String event) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] pushEngagementDataQueue from : " + from + " event : " + event);
        EngagementData data = new EngagementData();
        data.from = from;
        data.event = event;
        pushEngagementDataQueue(data);
    }

    /**
     * Returns the oldest queued event and removes it, or null when the queue is empty.
     */
    private EngagementData popInterworkDataQueue() {
        if (engagementQueue.isEmpty() == false) {
            EngagementData data = (EngagementData) engagementQueue.poll();
            return data;
        }
        return null;
    }

    /**
     * Ready means no engagement is in flight and ModuleEngagement reports a logged-in user; either
     * condition alone sends new events to the queue.
     */
    public static boolean isReadyEngagement() {
        return isProcess == false && ModuleEngagement.getIsLoggedIn();
    }

    public static boolean isInProgress() {
        return isProcess;
    }

    private void startEngagementProcess(String from, C2SModuleArgument eventData) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] startEngagementProcess");
        // Set before dispatch, so any event arriving while the handler runs is queued instead of
        // starting in parallel.
        isProcess = true;

        C2SModuleArgument arg = null;
        // The delegate receives an empty argument carrying "engagementArg" = {type: path, params:
        // query}, e.g. type "/socialcafe".
        arg = attachResultToEngagementParamDictionary(new C2SModuleArgument(), getEngagementResultArg(from, eventData));
        C2SModule.delegate.C2SModuleResult(C2SModuleApi.EngagementStart, arg, null);
    }

    private void endEngagementProcess(String from, C2SModuleArgument eventData, C2SModuleArgument arg, C2SModuleError error) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] endEngagementProcess");
        // The lookup is an exact match on the full path, e.g. "/socialinvitation" gives
        // SnsMessage, while "/game/x" is not a key and gives EngagementEnd.
        C2SModuleApi api = getC2SModuleApiMatchingFromInterworkApi(from);
        C2SModuleArgument finalArg = arg;
        // The handler's result is extended with the same "engagementArg" block sent at start, so
        // the delegate can tie the end to its request.
        finalArg = attachResultToEngagementParamDictionary(arg, getEngagementResultArg(from, eventData));
        C2SModule.delegate.C2SModuleResult(api, finalArg, error);
        // The flag must be cleared before the next event is pulled; otherwise that event would
        // find isReadyEngagement false and be pushed straight back onto the queue.
        isProcess = false;

        // 대기 중인 요청을 실행 한다.
        doNextEngagementProcess();
    }

    /**
     * Pulls one queued event and routes it by its "host" field; an event whose host is neither
     * "hive" nor "game", or that cannot be parsed, is dropped and the method recurses to try the
     * next one.
     */
    public void doNextEngagementProcess() {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] doNextEngagementProcess");
        EngagementData data = popInterworkDataQueue();

        // process
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.event).getJSONArray("events").getJSONObject(0).getJSONObject("event");
                String host = jsonObject.getString("host");

                if (TextUtils.equals(host, "hive")) {
                    // A fresh callback object is used because the handlers rely only on this
                    // manager's state; if still not ready, the event is appended to the tail again
                    // and the method returns without recursing.
                    FnModuleEngagementCB cb = new FnModuleEngagementCB();
                    cb.onProcessHiveEngagement(data.from, data.event);
                } else if (TextUtils.equals(host, "game")) {
                    FnModuleEngagementCB cb = new FnModuleEngagementCB();
                    cb.onProcessGameEngagement(data.from, data.event);
                } else {
                    new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                    doNextEngagementProcess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                doNextEngagementProcess();
            }
        }
    }

    private C2SModuleApi getC2SModuleApiMatchingFromInterworkApi(String api) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getC2SModuleApiMatchingFromInterworkApi");
        C2SModuleApi convert = C2SModuleApiMatchEngagementApi.get(api);
        if (convert != null) {
            return convert;
        }
        return C2SModuleApi.EngagementEnd;
    }

    /**
     * A null param or result is treated as empty; the returned argument is a new C2SModuleArgument
     * built from param, with the result stored under "engagementArg".
     */
    private C2SModuleArgument attachResultToEngagementParamDictionary(C2SModuleArgument param, C2SModuleArgument result) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] attachResultToEngagementParamDictionary");
        C2SModuleArgument newParam1 = param != null ? param : new C2SModuleArgument();
        C2SModuleArgument newParam2 = result != null ? result : new C2SModuleArgument();
        C2SModuleArgument engagementData = new C2SModuleArgument(newParam1);
        engagementData.put("engagementArg", newParam2);
        return engagementData;
    }

    /**
     * Map counterpart of the method above: a shallow HashMap copy of param with the result under
     * "interworkArg", so the caller's map is not changed.
     */
    private Map<String, Map<String, String>> attachResultToEngagementParamDictionary(Map<String, Map<String, String>> param, Map<String, String> result) {
        Map<String, String> newParam2 = result != null ? result : new HashMap<String, String>();
        Map<String, Map<String, String>> newParam1 = param != null  ? param : new HashMap<String, Map<String, String>>();
        Map<String, Map<String, String>> interworkData = new HashMap<>(newParam1);
        interworkData.put("interworkArg", newParam2);

        return interworkData;
    }

    /**
     * Prefix match against five keys, where a later match would overwrite an earlier one; none of
     * these keys is a prefix of another, so at most one matches. Example: "/promotion/companion"
     * gives Mercury, "/gamepad" gives Game, and "/promo" stays Unknown.
     */
    private TargetModuleType getTargetApiFromString(String apiName) {
        // defaultValue 설정
        TargetModuleType api = TargetModuleType.TargetModuleTypeUnknown;
        String interwork_listKey[] = { "/auth", "/social", "/offerwall", "/promotion", "/game" };
        TargetModuleType interwork_listValue[] = {
                TargetModuleType.TargetModuleTypeAuth,
                TargetModuleType.TargetModuleTypeSocial,
                TargetModuleType.TargetModuleTypeOfferwall,
                TargetModuleType.TargetModuleTypeMercury,
                TargetModuleType.TargetModuleTypeGame
        };

        for (int i = 0; i < interwork_listKey.length; i++) {
            if (apiName.startsWith(interwork_listKey[i])  ) {
                api = interwork_listValue[i];
            }
        }
        return api;
    }

    /**
     * Strips only one leading slash: "/socialcafe" becomes "socialcafe" and "//x" becomes "/x"; a
     * path without a slash is returned unchanged.
     */
    private String removeSlashApi(String fullApi) {
        String api = fullApi;
        if (fullApi.startsWith("/")) {
            api = fullApi.substring("/".length());
        }
        return api;
    }

    /**
     * Builds {type: from, params: eventData}, using a new argument built from eventData, or an
     * empty one when it is null, so params is never null.
     */
    private C2SModuleArgument getEngagementResultArg(String from, C2SModuleArgument eventData) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getEngagementResultArg api : " + from);
        C2SModuleArgument result;
        C2SModuleArgument params = eventData != null ? new C2SModuleArgument(eventData) : new C2SModuleArgument();
        result = new C2SModuleArgument();
        result.put("type", from);
        result.put("params", params);
        return result;
    }

    /**
     * Copies eventData into a new HashMap, or starts an empty one, and sets "type" to the path
     * without its leading slash, overwriting any "type" already present.
     */
    private Map<String, String> getInterworkResultArg(String from, Map<String, String> eventData) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getInterworkResultArg api : " + from);
        Map<String, String> result;
        if (eventData != null) {
            result = new HashMap<>(eventData);
        } else {
            result = new HashMap<>();
        }
        result.put("type", removeSlashApi(from));
        return result;
    }

    private C2SModuleArgument urlParameters(String queryJson) {
        // Null or empty query text yields null rather than an empty argument, and so does text
        // that is not valid JSON, after its stack trace is printed.
        if (queryJson == null || queryJson.equals("")) return null;

        C2SModuleArgument arg = null;

        try {
            JSONObject jobj = new JSONObject(queryJson);
            arg = new C2SModuleArgument(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arg;
    }

    /**
     * Permission, activity-result and lifecycle hooks from C2SModule need no handling here, and
     * each override below has an empty body.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStartInternal() {

    }

    @Override
    public void onRestartInternal() {

    }

    @Override
    public void onResumeInternal() {

    }

    @Override
    public void onPauseInternal() {

    }

    @Override
    public void onStopInternal() {

    }

    @Override
    public void onDestroyInternal() {

    }

    @Override
    public void onNewIntentInternal(Intent intent) {

    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {

    }
}
