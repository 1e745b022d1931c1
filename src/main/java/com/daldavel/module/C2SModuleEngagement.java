/*
 * Bridges engagement scheme handling, coupon use and a ready signal between callers that pass JSON
 * text or C2SModuleArgument values and the UserEngagement and UserAcquisition libraries. Each
 * public entry point has string and argument overloads. The string forms parse with the shared
 * gson instance, and all of them lead into one worker method. A worker registers its completion
 * handler under an API key with completionHandlerList.Push, starts an asynchronous library call,
 * and Pops that key on the UI thread when the callback fires. Schemes that arrive before the
 * constructor runs wait in two parallel static queues, and the constructor replays them.
 */
package com.daldavel.module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.engagement.C2SModuleEngagementManager;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.useracquisition.UAData;
import com.daldavel.module.useracquisition.UAResult;
import com.daldavel.module.useracquisition.UserAcquisition;
import com.daldavel.module.useracquisition.UserAcquisitionInterface;
import com.daldavel.module.userengagement.UserEngagement;
import com.daldavel.module.userengagement.UserEngagementCoupon;
import com.daldavel.module.userengagement.UserEngagementCouponCB;
import com.daldavel.module.userengagement.UserEngagementCouponPlatformType;
import com.daldavel.module.userengagement.UserEngagementCouponResult;
import com.daldavel.module.userengagement.UserEngagementEventCB;
import com.daldavel.module.userengagement.UserEngagementNetwork;
import com.daldavel.module.userengagement.UserEngagementProcessResult;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class C2SModuleEngagement extends C2SModule {

	private static C2SModuleEngagement instance = null;
	/**
	 * Preference key for the UA companion step. Once any value is stored under it, SetReady no
	 * longer sends the companion request.
	 */
	private static final String UA_COMPANION_READY = "ua_companion_ready";
	public static C2SModuleEngagementManager engagementManager;
	public static UserEngagement libEngagement;
	/**
	 * Receives the game, hive and general engagement notifications. ProcessScheme and
	 * tryToProcessHiveEngagement call it without checking for null, so setHiveEngagementListener
	 * must run before either of them.
	 */
	static C2SModuleEngagementManager.OnProcessEngagement engagementListener;

	private static Logger logger = LoggerGroup.createLogger("ModuleManager");

	/**
	 * Shared by every string overload, so they all parse the same way. The registered deserializer
	 * turns the JSON into a C2SModuleArgument.
	 */
	public static Gson gson = new GsonBuilder()
			.registerTypeAdapter(C2SModuleArgument.class, new C2SModule.C2SModuleArgumentDeserializer()).create();

	/**
	 * The instance is published before handleScheme runs, and the order matters. ProcessScheme
	 * queues work while instance is null, so replaying earlier would queue the schemes again
	 * instead of sending them to the library.
	 */
	public C2SModuleEngagement(){
		super();

		C2SModuleEngagement.instance = this;
		// weakActivity is a weak reference held by the superclass, and the library instance is
		// bound to the activity it currently points to.
		libEngagement = UserEngagement.getInstance(weakActivity.get());
		engagementManager = new C2SModuleEngagementManager();
		// Schemes raised through ModuleEngagement are wrapped into an argument and sent through
		// ProcessScheme with the default handler, so their results reach the delegate.
		ModuleEngagement.setEngagementProcessor(new ModuleEngagement.EngagementProcessor() {
			@Override
			public void processScheme(String from, String scheme) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("scheme", scheme);
				arg.put("from", from);
				ProcessScheme(arg);
			}
		});

		// Sends through the library any schemes that were stored while no instance existed.
		handleScheme();
	}

	/**
	 * Arguments and handlers are paired by position. storeSchemeAndHandler always adds to both
	 * queues together, so the nth argument belongs to the nth handler.
	 */
	private static Queue<C2SModuleArgument> schemesToBeProcessed = new LinkedList<C2SModuleArgument>();
	private static Queue<C2SModuleCompletionHandler> completionHandlersToBeProcessed = new LinkedList<C2SModuleCompletionHandler>();

	private static void storeSchemeAndHandler(C2SModuleArgument arg, C2SModuleCompletionHandler handler){
		schemesToBeProcessed.add(arg);
		completionHandlersToBeProcessed.add(handler);
	}
	/**
	 * Walks both queues in step and stops as soon as either one runs out. Iterating does not
	 * remove the entries.
	 */
	private void handleScheme(){
		Iterator<C2SModuleArgument> iterArguments = schemesToBeProcessed.iterator();
		Iterator<C2SModuleCompletionHandler> iterHandlers = completionHandlersToBeProcessed.iterator();

		while(iterArguments.hasNext() && iterHandlers.hasNext()){
			ProcessScheme(iterArguments.next(), iterHandlers.next());
		}
	}

	public static void setHiveEngagementListener(C2SModuleEngagementManager.OnProcessEngagement listener){
		logger.d("[processHiveInterwork] setHiveEngagementListener");
		engagementListener = listener;
	}

	/**
	 * A null or empty string leaves arguments null, and the worker then reports InvalidArg. Text
	 * that fails to parse returns InvalidJsonFormat at once, and no handler is called.
	 */
	public static C2SModuleError ProcessScheme(String args) {
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return ProcessScheme(arguments, null);
	}

	/**
	 * Parses the same way as the one-argument form, then passes the caller's handler through to
	 * the worker.
	 */
	public static C2SModuleError ProcessScheme(String args, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return ProcessScheme(arguments, completionHandler);
	}

	public static C2SModuleError ProcessScheme(C2SModuleArgument arguments) {
		return ProcessScheme(arguments, null);
	}

	/**
	 * The value returned right away is either an input error or a Success object. The real result
	 * arrives later through the handler. A null handler is replaced by one that forwards the
	 * result to the delegate under EngagementProcessScheme.
	 */
	public static C2SModuleError ProcessScheme(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		if (completionHandler == null) {
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
					delegate.C2SModuleResult(C2SModuleApi.EngagementProcessScheme, arg, err);
				}
			};
		}

		//Argument
		if (args == null) {
			return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(),
					C2SModuleError.Code.InvalidArg);
		}
		final String scheme = args.getString("scheme");
		final String from = args.getString("from");

		// An empty scheme is rejected before queuing, so every queued entry has a scheme. A
		// missing from value is allowed.
		if (TextUtils.isEmpty(scheme)) {
			return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(),
					C2SModuleError.Code.InvalidArg);
		}

		// Not initialized yet: queue the scheme until the constructor runs
		if (instance == null) {
			// A queued call returns Success now and completes only after the constructor replays
			// it.
			storeSchemeAndHandler(args, completionHandler);
			return new C2SModuleError();
		}

		final C2SModuleArgument argument = args;

		// The Push must come before the library call, so the Pop in any callback finds this
		// handler. Every path through both callbacks Pops exactly once.
		completionHandlerList.Push(C2SModuleApi.EngagementProcessScheme, completionHandler);
		C2SModuleEngagement.engagement.libEngagement.processEngagementScheme(scheme, new UserEngagementEventCB() {

			@Override
			public void onReceiveEvent(final String engagementEvent) {
				try {
					JSONObject object = new JSONObject(engagementEvent);
					// Reads events[0].event.host. For example,
					// {"events":[{"event":{"host":"game"}}]} gives "game". A missing key or an
					// empty array throws JSONException, which the outer catch handles.
					String host = object.getJSONArray("events").getJSONObject(0).getJSONObject("event").getString("host");

					// For the game host, the handler gets the full event JSON as its argument
					// together with Success. The listener call runs on the callback thread,
					// outside the UI runnable, so it may fire before the handler does.
					if (TextUtils.equals(host, "game")) {
						weakActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									C2SModuleArgument arg = new C2SModuleArgument(new JSONObject(engagementEvent));
									completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, arg, new C2SModuleError());
								} catch (JSONException e) {
									e.printStackTrace();
									completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, argument,
											new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(),
													C2SModuleError.Code.InvalidJsonFormat));
								}
							}
						});
						engagementListener.onProcessGameEngagement(from, engagementEvent);
					} else if (TextUtils.equals(host, "hive")) {
						weakActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, argument, new C2SModuleError(
										ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat));
							}
						});
						engagementListener.onProcessHiveEngagement(from, engagementEvent);
					} else {
						weakActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, argument,
										new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(),
												C2SModuleError.Code.InvalidJsonFormat));
							}
						});
					}
				} catch (JSONException e) {
					// When the event text cannot be parsed, the handler gets the original argument
					// with InvalidJsonFormat, and the listener is not called.
					e.printStackTrace();
					weakActivity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, argument,
									new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat));
						}
					});
				}
			}

			@Override
			public void onFailedWithScheme(UserEngagementProcessResult userEngagementProcessResult) {
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						completionHandlerList.Pop(C2SModuleApi.EngagementProcessScheme, argument,
								new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.FAILED_OPERATION.toString(),
										C2SModuleError.Code.FailOperation));
					}
				});
			}
		});

		return new C2SModuleError();
	}

	/**
	 * Unlike ProcessScheme, a parse failure here returns the parser exception's message instead of
	 * a fixed error string.
	 */
	public static C2SModuleError ConsumeCoupon(String args){
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return ConsumeCoupon(arguments, null);
	}

	public static C2SModuleError ConsumeCoupon(String args, C2SModuleCompletionHandler completionHandler){
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return ConsumeCoupon(arguments, completionHandler);
	}

	public static C2SModuleError ConsumeCoupon(C2SModuleArgument arguments){
		return ConsumeCoupon(arguments, null);
	}

	/**
	 * Returns at once either InvalidArg or a result that only says whether the request was sent.
	 * The coupon outcome reaches the handler later under EngagementConsumeCoupon.
	 */
	public static C2SModuleError ConsumeCoupon(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler){
		if(completionHandler == null){
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
					delegate.C2SModuleResult(C2SModuleApi.EngagementConsumeCoupon, arg, err);
				}
			};
		}

		if (args == null) {
			return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(),
					C2SModuleError.Code.InvalidArg);
		}

		String couponId = args.getString("couponId");
		// The language comes from stored module data, not from args. If it or couponId is empty,
		// InvalidArg is returned before the Push, so the handler is never called.
		String language = ModuleData.getInstance(weakActivity.get()).getGameLanguage();
		String additionalInfo = args.getString("additionalInfo");

		if (TextUtils.isEmpty(couponId) || TextUtils.isEmpty(language)) {
			return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(),
					C2SModuleError.Code.InvalidArg);
		}

		completionHandlerList.Push(C2SModuleApi.EngagementConsumeCoupon, completionHandler);

		String did = ActiveUser.getDID();
		ModuleManager.SERVER_STATE serverState = ModuleManager.getInstance().getServerState();
		// Live is the starting value, so any server state the switch does not list keeps Live.
		UserEngagementNetwork.UserEngagementServerType serverType =
				UserEngagementNetwork.UserEngagementServerType.Live;

		switch (serverState){
			case LIVE_SERVER:
				serverType = UserEngagementNetwork.UserEngagementServerType.Live;
				break;
			case STAGING_SERVER:
				serverType = UserEngagementNetwork.UserEngagementServerType.Staging;
				break;
			case SANDBOX_SERVER:
				serverType = UserEngagementNetwork.UserEngagementServerType.Sandbox;
				break;
			default:
				break;
		}

		UserEngagementCouponPlatformType platformType = UserEngagementCouponPlatformType.UserEngagementCouponPlatformTypeK;
		String vid = social.vid;
		String uid = social.uid;

		// Current time as a decimal count of milliseconds since the epoch.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String coupon_pkg =  C2SModuleEngagement.engagement.libEngagement.getActivity().getPackageName();

		UserEngagementCoupon coupon = new UserEngagementCoupon(platformType, serverType, couponId, language, vid, uid, did, additionalInfo, timestamp, coupon_pkg);

		boolean sent = C2SModuleEngagement.engagement.libEngagement.consumeCoupon(coupon, new UserEngagementCouponCB() {
			@Override
			public void onConsumeCouponCompleted(final UserEngagementCouponResult userEngagementCouponResult, final String s) {
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModuleArgument arg = new C2SModuleArgument();
						// The library result is turned into an integer code plus a message and
						// always reported with a Success error. A rejected coupon shows up only in
						// the code field.
						arg.putData("code", userEngagementCouponResult.toInteger());
						arg.putData("message", s);
						completionHandlerList.Pop(C2SModuleApi.EngagementConsumeCoupon, arg, new C2SModuleError());
					}
				});
			}
		});

		// Reflects only whether consumeCoupon accepted the request, not how the coupon was
		// handled.
		if(sent){
			return new C2SModuleError();
		} else {
			return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.FAILED_OPERATION.toString(),
					C2SModuleError.Code.FailOperation);
		}
	}

	/**
	 * A parse failure returns the exception message. A null or empty string passes null on to the
	 * worker, which accepts it.
	 */
	public static C2SModuleError SetReady(String args) {
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return SetReady(arguments, null);
	}

	public static C2SModuleError SetReady(String args, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument arguments = null;
		if (args != null && !args.isEmpty()) {
			try {
				arguments = gson.fromJson(args, C2SModuleArgument.class);
			} catch (final Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return SetReady(arguments, completionHandler);
	}

	public static C2SModuleError SetReady(C2SModuleArgument arguments) {
		return SetReady(arguments, null);
	}

	/**
	 * The handler is never used. The method marks the user as logged in and asks the listener to
	 * process engagement before the UA companion step, then always returns Success.
	 */
	public static C2SModuleError SetReady(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		ModuleEngagement.setIsLoggedIn(true);
		tryToProcessHiveEngagement();
		/*
		 * UA companion
		 */
		String vid = social.vid;
		String uid = social.uid;
		String did = ActiveUser.getDID();

		String additionalInfo = "";

		// The first matching source wins. If useHivePromotion is set, the promotion info is used.
		// Otherwise additionalInfo from args is used if present, and an empty string is the
		// fallback.
		if (social.useHivePromotion) {
			additionalInfo = Promotion.getAdditionalInfo();
		} else if (args != null && args.containsKey("additionalInfo")) {
			additionalInfo = args.getString("additionalInfo");
			if (TextUtils.isEmpty(additionalInfo)) {
				additionalInfo = "";
			}
		}
		String additionalInfo_json = "";
		// Only text that parses as a JSON object is kept. For example, {"a":1} survives, while ""
		// or plain text throws and leaves an empty string.
		try {
			JSONObject obj = new JSONObject(additionalInfo);
			additionalInfo_json = obj.toString();
		} catch (JSONException e) {
			additionalInfo_json = "";
		}
		// getPreferences(0) opens the activity's private preferences. A null result means no
		// companion request has succeeded yet, so every SetReady call sends it again until the
		// callback commits "ready".
		String isReady = weakActivity.get().getPreferences(0).getString(UA_COMPANION_READY, null);

		C2SModuleArgument arg = new C2SModuleArgument();
		arg.put("type", "companion");
		if (isReady == null) {
			UserAcquisition.getInstance(weakActivity.get()).requestUAType(vid, uid, did, additionalInfo_json, arg, new UserAcquisitionInterface.OnRequestUATypeListener() {
				@Override
				public void onRequestUATypeListener(UAResult result, UAData data) {
					if (result.isSuccess()) {
						logger.d("setReady UA companion success.");
						SharedPreferences.Editor editor = weakActivity.get().getPreferences(0).edit();
						editor.putString(UA_COMPANION_READY, "ready");
						editor.commit();
					} else {
						logger.d("setReady UA companion fail.");
					}
				}
			});
		}
		logger.d("status isUAcompanionReady : " + ((isReady == null) ? "is null" : isReady));
		return new C2SModuleError();
	}

	/**
	 * Calls the listener directly, so it must be set first.
	 */
	public static void tryToProcessHiveEngagement() {
		engagementListener.onProcessEngagement();
	}



	/*
   * Engagement Debug Log Options
   */
	private static boolean isShowLog = false;

	public static boolean getLogged(){
		return isShowLog;
	}

	public static void setLogged(boolean isLog){
		isShowLog = isLog;
	}

	/**
	 * Writes to logcat only after setLogged(true). Otherwise the message is dropped.
	 */
	public static void LogD(String msg){
		if(isShowLog){
			Log.d("C2SModuleEngagement",msg);
		}
	}

	/**
	 * Lifecycle hooks required by C2SModule. This module does nothing in them.
	 */
	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

	}

	@Override
	public void onNewIntentInternal(Intent intent) {

	}

	@Override
	public void onStartInternal() {

	}

	@Override
	public void onRestartInternal () {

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
	public void onDestroyInternal () {

	}

	@Override
	public void onWindowFocusChangedInternal(boolean arg0) {

	}
}
