/*
 * Bridges a JSON- or argument-driven call interface to the static Promotion library. initialize
 * must run first: it picks a zone from the server state, sets logging, and starts Promotion,
 * PromotionImpl and UserAcquisition with the current activity. Each public operation
 * (GetOfferwallState, Info, Show, SetAdditionalInfo) has string overloads that parse with gson and
 * argument overloads, and all of them funnel into the (args, handler) form. When the caller gives
 * no handler, a default one forwards results to the shared delegate under the matching
 * C2SModuleApi id. The returned C2SModuleError reports only validation; library results arrive
 * later through the handler, or through the delegate for playback events.
 */
package com.daldavel.module;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadge;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadgeInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionCustomType;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfo;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewResultType;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewType;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.useracquisition.UserAcquisition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static API relies on inherited static state: delegate, social, gson, completionHandlerList
 * and weakActivity. The instance side only carries activity lifecycle hooks.
 */
public class C2SModuleHivePromotion extends C2SModule {
	/**
	 * The static methods call Promotion statically and never read this field; it only gates the
	 * activity-result forwarding below.
	 */
	public Promotion libHivePromotion = null;

	public C2SModuleHivePromotion() {
		libHivePromotion = new Promotion();
	}

	/**
	 * Always returns an empty C2SModuleError, so a caller cannot see a failure here. Zone and log
	 * settings are applied before Promotion.init and PromotionImpl.initialize are called.
	 */
	public C2SModuleError initialize(C2SModuleArgument args) {
		boolean showLog = args.getBoolean("showLog");
		ModuleManager.SERVER_STATE serverState = ModuleManager.getInstance().getServerState();

		// Maps server state to zone, for example STAGING_SERVER becomes TEST; any state not listed
		// falls back to REAL.
		switch (serverState) {
			case LIVE_SERVER:
				Configuration.setZone(Configuration.ZoneType.REAL);
				break;
			case STAGING_SERVER:
				Configuration.setZone(Configuration.ZoneType.TEST);
				break;
			case SANDBOX_SERVER:
				Configuration.setZone(Configuration.ZoneType.SANDBOX);
				break;
			default:
				Configuration.setZone(Configuration.ZoneType.REAL);
				break;
		}

		Configuration.setUseLog(showLog);

		Promotion.init(weakActivity.get());

		PromotionImpl.getInstance().initialize();
		UserAcquisition.getInstance(weakActivity.get()).setLogged(showLog);

		return new C2SModuleError();
	}

	/**
	 * The constructor always assigns libHivePromotion, so once an instance exists every activity
	 * result is passed to PromotionImpl with the current activity.
	 */
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
		if(libHivePromotion != null) {
			PromotionImpl.getInstance().onActivityResult(weakActivity.get(), requestCode, resultCode, data);
		}
	}

	/**
	 * Permission results and the lifecycle hooks below are intentionally empty for this module.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {}

	public void onRestartInternal() {}
	public void onStartInternal() {}
	public void onResumeInternal() {}
	public void onPauseInternal() {}
	public void onStopInternal() {}
	public void onDestroyInternal() {}
	public void onWindowFocusChangedInternal(boolean hasFocus) {}
	public void onNewIntentInternal(Intent intent) {}

	/**
	 * A null or empty string leaves args null, which the core overload replaces with an empty
	 * argument. A parse exception returns InvalidJsonFormat with the exception message, and no
	 * handler is ever called.
	 */
	public static C2SModuleError GetOfferwallState(String argJson) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return GetOfferwallState(args, null);
	}

	/**
	 * Same parsing as the one-argument form, but keeps the caller's handler for the core overload.
	 */
	public static C2SModuleError GetOfferwallState(String argJson, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return GetOfferwallState(args, completionHandler);
	}

	public static C2SModuleError GetOfferwallState(C2SModuleArgument args) {
		return GetOfferwallState(args, null);
	}

	/**
	 * Reads no keys from args and completes synchronously: the handler runs before this method
	 * returns.
	 */
	public static C2SModuleError GetOfferwallState(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		if (null == args) {
			args = new C2SModuleArgument();
		}

		if (null == completionHandler) {
			completionHandler = new C2SModuleCompletionHandler() {
				public void onComplete(C2SModuleArgument res, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HivePromotionGetOfferwallState, res, error);
				}
			};
		}

		// For example, ENABLED yields {"offerwallState": -14}, DISABLED yields -15, and any other
		// state yields -1.
		Promotion.OfferwallState state = Promotion.getOfferwallState();
		int resultCode = 0;
		switch (state) {
			case ENABLED:
				resultCode = -14;
				break;
			case DISABLED:
				resultCode = -15;
				break;

			default:
				resultCode = -1;
				break;
		}

		C2SModuleArgument res = new C2SModuleArgument();
		res.put("offerwallState", resultCode);
		completionHandler.onComplete(res, null);

		return new C2SModuleError();
	}

	/**
	 * String entry point for Info; parse failures return InvalidJsonFormat before login or type
	 * checks run.
	 */
	public static C2SModuleError Info(String argJson) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Info(args, null);
	}

	public static C2SModuleError Info(String argJson, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Info(args, completionHandler);
	}

	public static C2SModuleError Info(C2SModuleArgument args) {
		return Info(args, null);
	}

	/**
	 * Returns NeedLogin or InvalidArg synchronously without calling the handler. Only after every
	 * check passes is the handler pushed onto completionHandlerList under HivePromotionInfo; the
	 * library listener later pops it with either data or an error. A success return here therefore
	 * means only that the request was sent.
	 */
	public static C2SModuleError Info(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		if (null == args) {
			args = new C2SModuleArgument();
		}

		if (null == completionHandler) {
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument res, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HivePromotionInfo, res, error);
				}
			};
		}

		// The check is on social.vid, while the requests below pass social.uid.
		if (social.vid == null) {
			return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);
		}

		// Declared final because the view-info listener captures it to echo the requested type
		// back in the result.
		final String callViewType = args.getString("type");
		if(TextUtils.isEmpty(callViewType)) {
			return new C2SModuleError("type is missing.", C2SModuleError.Code.InvalidArg);
		}

		// "badge" needs no contentKey; it goes straight to getBadgeInfo.
		if("badge".equals(callViewType)) {
			completionHandlerList.Push(C2SModuleApi.HivePromotionInfo, completionHandler);
			Promotion.getBadgeInfo(social.uid, new PromotionBadgeInfoListener() {
				@Override
				public void onReceiveInfo(ResultAPI result, ArrayList<PromotionBadge> list) {
					if(result.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();
						args.put("type", "badge");
						JSONArray jsonArray = new JSONArray();

						try {
							// Each entry becomes a JSONObject at the same index. A JSONException
							// stops the loop, but entries already added are still sent.
							for(int i=0; i< list.size(); i++) {
								PromotionBadge badge = list.get(i);
								JSONObject element = badge.toJSON();
								jsonArray.put(i, element);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// "data" carries the array as a string, for example "[{...},{...}]" for
						// two badges, or "[]" for an empty list.
						args.put("data", jsonArray.toString());

						completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, args, null);

					} else {
						// On failure, the library error code is translated by getHiveError and
						// popped with a null result.
						C2SModuleError err = getHiveError(result);
						completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, null, err);
					}
				}
			});
		} else if("customView".equals(callViewType)
				|| "customBoard".equals(callViewType)
				|| "direct".equals(callViewType)
				|| "spot".equals(callViewType)) {
			// All four custom types require a non-empty contentKey; a missing key returns
			// InvalidArg before anything is pushed.
			String contentKey = args.getString("contentKey");
			if(TextUtils.isEmpty(contentKey)) {
				return new C2SModuleError("no content key.", C2SModuleError.Code.InvalidArg);
			}

			PromotionCustomType type = null;
			// customView maps to VIEW, customBoard to BOARD, spot to SPOT and direct to DIRECT.
			switch(callViewType) {
				case "customView" : type = PromotionCustomType.VIEW; break;
				case "customBoard" : type = PromotionCustomType.BOARD; break;
				case "spot" : type = PromotionCustomType.SPOT; break;
				case "direct" : type = PromotionCustomType.DIRECT; break;
			}

			if(null == type) {
				return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);
			}

			completionHandlerList.Push(C2SModuleApi.HivePromotionInfo, completionHandler);

			// Uses the same push-then-pop pattern as the badge branch, but reports the original
			// type string, such as "spot", in the result.
			Promotion.getViewInfo(type, contentKey, social.uid, new PromotionViewInfoListener() {
				@Override
				public void onReceiveInfo(ResultAPI result, ArrayList<PromotionViewInfo> list) {
					if(result.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();
						args.put("type", callViewType);
						JSONArray jsonArray = new JSONArray();

						try {
							for(int i=0; i< list.size(); i++) {
								PromotionViewInfo badge = list.get(i);
								JSONObject element = badge.toJSON();
								jsonArray.put(i, element);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						args.put("data", jsonArray.toString());

						completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, args, null);

					} else {
						C2SModuleError err = getHiveError(result);
						completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, null, err);
					}
				}
			});

		} else {
			// Any other type, such as "news", is rejected; Info accepts only badge and the four
			// custom kinds.
			return new C2SModuleError("no info type.", C2SModuleError.Code.InvalidArg);
		}

		return new C2SModuleError();
	}

	/**
	 * String entry point for Show; null or empty JSON becomes an empty argument, which then fails
	 * the type check.
	 */
	public static C2SModuleError Show (String argJson) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Show(args, null);
	}

	public static C2SModuleError Show (String argJson, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Show(args, completionHandler);
	}

	public static C2SModuleError Show (C2SModuleArgument args) {
		return Show(args, null);
	}

	/**
	 * Unlike Info, these branches call the handler directly from the library listener rather than
	 * through completionHandlerList. Login and type are checked first, and every rejection returns
	 * InvalidArg or NeedLogin synchronously.
	 */
	public static C2SModuleError Show (C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		if (null == args) {
			args = new C2SModuleArgument();
		}

		if (null == completionHandler) {
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument res, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HivePromotionShow, res, error);
				}
			};
		}

		if (social.vid == null) {
			return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);
		}

		final String callType = args.getString("type");
		if(TextUtils.isEmpty(callType)) {
			return new C2SModuleError("type is missing.", C2SModuleError.Code.InvalidArg);
		}
		// completionHandler is reassigned above, so the anonymous listeners need this final copy
		// to capture it.
		final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
		// news, notice and banner share one path; PromotionViewType.get turns the string into the
		// library type.
		if("news".equals(callType) || "notice".equals(callType) || "banner".equals(callType)) {

			PromotionViewType promotionViewType = PromotionViewType.get(callType);
			if(null == promotionViewType) {
				return new C2SModuleError("promotionViewType is null.", C2SModuleError.Code.InvalidArg);
			}

			// "forced" is passed through unchanged to showPromotion.
			boolean forceFlag = args.getBoolean("forced");
			// ViewListener sends playback start and finish to the delegate, and every other
			// outcome to the handler.
			Promotion.showPromotion(promotionViewType, forceFlag, social.uid,
					new ViewListener(callType, completionHandler));
		} else if ("customView".equals(callType)
				|| "customBoard".equals(callType)
				|| "spot".equals(callType)
				|| "direct".equals(callType)) {

			// As in Info, custom content requires a contentKey and uses the same four-way type
			// mapping.
			String contentKey = args.getString("contentKey");
			if(TextUtils.isEmpty(contentKey)) {
				return new C2SModuleError("no content key.", C2SModuleError.Code.InvalidArg);
			}

			PromotionCustomType type = null;
			switch(callType) {
				case "customView" : type = PromotionCustomType.VIEW; break;
				case "customBoard" : type = PromotionCustomType.BOARD; break;
				case "spot" : type = PromotionCustomType.SPOT; break;
				case "direct" : type = PromotionCustomType.DIRECT; break;
			}

			if(null == type) {
				return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);
			}

			// CustomViewListener splits outcomes between the delegate and the handler in the same
			// way as ViewListener.
			Promotion.showCustomContents(type, contentKey, social.uid,
					new CustomViewListener(callType, completionHandler));
		} else if ("review".equals(callType)) {

			// Only OPENED is reported as "open"; every other successful result type is reported as
			// "close".
			Promotion.showReview(social.uid, new PromotionViewListener() {

				@Override
				public void onPromotionView(ResultAPI resultAPI, Promotion.PromotionViewResultType promotionViewResultType) {
					if(resultAPI.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();

						args.put("type", callType);

						args.put("state", promotionViewResultType.equals(Promotion.PromotionViewResultType.OPENED) ? "open" : "close");
						handlerForCompletion.onComplete(args, null);
					} else {
						C2SModuleError err = getHiveError(resultAPI);
						handlerForCompletion.onComplete(null, err);
					}
				}
			});
		} else if ("reviewEx".equals(callType)) {

			// Handled the same way as "review", but through showNativeReview, and the type is
			// echoed back as "reviewEx".
			Promotion.showNativeReview(social.uid, new PromotionViewListener() {

				@Override
				public void onPromotionView(ResultAPI resultAPI, Promotion.PromotionViewResultType promotionViewResultType) {

					if(resultAPI.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();

						args.put("type", callType);

						args.put("state", promotionViewResultType.equals(Promotion.PromotionViewResultType.OPENED) ? "open" : "close");

						handlerForCompletion.onComplete(args, null);
					} else {
						C2SModuleError err = getHiveError(resultAPI);
						handlerForCompletion.onComplete(null, err);
					}
				}
			});
		} else if ("moreGames".equals(callType)) {

			// The exit view has a third outcome: NEED_TO_EXIT becomes "exit". Any result type
			// other than the three listed leaves state null, and that null is stored under
			// "state".
			Promotion.showExit(social.uid, new PromotionViewListener() {

				@Override
				public void onPromotionView(ResultAPI result, PromotionViewResultType type) {
					if(result.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();
						args.put("type", callType);

						String state = null;
						switch(type) {
							case OPENED: state = "open"; break;
							case CLOSED: state = "close"; break;
							case NEED_TO_EXIT: state = "exit"; break;
							default: break;
						}

						args.put("state", state);
						handlerForCompletion.onComplete(args, null);
					} else {
						C2SModuleError err = getHiveError(result);
						handlerForCompletion.onComplete(null, err);
					}
				}
			});
		} else if ("offerwall".equals(callType)) {

			// Reports a two-way state: OPENED is "open", and anything else is "close".
			Promotion.showOfferwall(social.uid, new PromotionViewListener() {

				@Override
				public void onPromotionView(ResultAPI result, PromotionViewResultType type) {
					if(result.isSuccess()) {
						C2SModuleArgument args = new C2SModuleArgument();
						args.put("type", callType);
						args.put("state", type.equals(PromotionViewResultType.OPENED)? "open" : "close");
						handlerForCompletion.onComplete(args, null);
					} else {
						C2SModuleError err = getHiveError(result);
						handlerForCompletion.onComplete(null, err);
					}
				}
			});
		} else {
			// Unrecognised type strings end here without reaching the library.
			return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);
		}

		return new C2SModuleError();
	}

	public static C2SModuleError SetAdditionalInfo(String argJson) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetAdditionalInfo(args, null);
	}

	public static C2SModuleError SetAdditionalInfo(String argJson, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (argJson != null && !argJson.isEmpty()) {
			try {
				args = gson.fromJson(argJson, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetAdditionalInfo(args, completionHandler);
	}

	public static C2SModuleError SetAdditionalInfo(C2SModuleArgument args) {
		return SetAdditionalInfo(args, null);
	}

	/**
	 * The handler is accepted but never used; the call completes synchronously. A missing or empty
	 * "additionalInfo" returns InvalidArg and leaves the library unchanged.
	 */
	public static C2SModuleError SetAdditionalInfo(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler) {
		if (null == args) {
			args = new C2SModuleArgument();
		}

		String additionalInfo = args.getString("additionalInfo");
		if(TextUtils.isEmpty(additionalInfo)) {
			return new C2SModuleError("no addtionalInfo", C2SModuleError.Code.InvalidArg);
		}
		Promotion.setAdditionalInfo(additionalInfo);

		return new C2SModuleError();
	}

	/**
	 * Every branch assigns err, so the result is never null. Both -4 (TIMEOUT) and -8
	 * (RESPONSE_FAIL) map to FailOperation. -99 maps to Code.Unknown, while any unlisted code, for
	 * example -5, becomes "UNKNOWN" with FailOperation.
	 */
	static C2SModuleError getHiveError(ResultAPI result) {
		C2SModuleError err = null;
		switch(result.errorCode) {
			case -1: err = new C2SModuleError("INVALID_PARAM", C2SModuleError.Code.InvalidArg); break;
			case -2: err = new C2SModuleError("NOT_SUPPORTED", C2SModuleError.Code.NotSupported); break;
			case -3: err = new C2SModuleError("IN_PROGRESS", C2SModuleError.Code.OperationPending); break;
			case -4: err = new C2SModuleError("TIMEOUT", C2SModuleError.Code.FailOperation); break;
			case -6: err = new C2SModuleError("CANCELED", C2SModuleError.Code.CancelOperation); break;
			case -8: err = new C2SModuleError("RESPONSE_FAIL", C2SModuleError.Code.FailOperation); break;
			case -99: err = new C2SModuleError("UNKNOWN", C2SModuleError.Code.Unknown); break;
			default: err = new C2SModuleError("UNKNOWN", C2SModuleError.Code.FailOperation); break;
		}
		return err;
	}

	/**
	 * Listener for news, notice and banner views. It remembers the requested type so that open and
	 * close results can echo it.
	 */
	static class ViewListener implements
			Promotion.PromotionViewListener {
		private final String callType;
		private final C2SModuleCompletionHandler handlerForCompletion;
	
		ViewListener(String callType, C2SModuleCompletionHandler completionHandler){
			this.callType = callType;
			this.handlerForCompletion = completionHandler;
		}

		/**
		 * Playback start and finish are posted to the UI thread and reported to the delegate under
		 * HivePromotionPlayback with only a "state" key, so a caller-supplied handler never sees
		 * them. Other successful types go to the handler as "open" or "close", and failures go to
		 * the handler with the mapped error.
		 */
		public void onPromotionView(ResultAPI result,
				Promotion.PromotionViewResultType resultType) {
			if (result.isSuccess()) {
				if(resultType.equals(Promotion.PromotionViewResultType.START_PLAYBACK)){
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("state", "start");
					C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
							new ViewPlaybackStart(this, argument));
				}else if(resultType.equals(Promotion.PromotionViewResultType.FINISH_PLAYBACK)){
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("state", "finish");
					C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
							new ViewPlaybackFinish(this, argument));
				}else{
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("type", this.callType);
					argument.put("state", resultType.equals(Promotion.PromotionViewResultType.OPENED)?"open":"close");
					this.handlerForCompletion.onComplete(argument, null);
				}
			} else {
				C2SModuleError error = C2SModuleHivePromotion.getHiveError(result);
				this.handlerForCompletion.onComplete(null, error);
			}
		}
	}

	/**
	 * Runs on the UI thread and delivers the prepared {"state":"start"} argument to the delegate
	 * with no error.
	 */
	static class ViewPlaybackStart implements Runnable {
		final /* synthetic */ ViewListener outer;

		private final C2SModuleArgument argument;

		ViewPlaybackStart(ViewListener closure, C2SModuleArgument argument) {
			super();
			outer = closure;
			this.argument = argument;
		}

		public void run() {
			C2SModuleHivePromotion.delegate.C2SModuleResult(
					C2SModuleApi.HivePromotionPlayback, this.argument, null);
		}
	}

	/**
	 * The UI-thread counterpart for {"state":"finish"}, also reported under HivePromotionPlayback.
	 */
	static class ViewPlaybackFinish implements Runnable {
		final /* synthetic */ ViewListener outer;

		private final C2SModuleArgument argument;

		ViewPlaybackFinish(ViewListener closure, C2SModuleArgument argument) {
			super();
			outer = closure;
			this.argument = argument;
		}

		public void run() {
			C2SModuleHivePromotion.delegate.C2SModuleResult(
					C2SModuleApi.HivePromotionPlayback, this.argument, null);
		}
	}

	/**
	 * Does the same for showCustomContents as ViewListener does for standard views: playback
	 * events go to the delegate, and other results go to the handler with the requested type.
	 */
	static class CustomViewListener implements Promotion.PromotionViewListener {
		private final String callType;
		private final C2SModuleCompletionHandler handlerForCompletion;

		CustomViewListener(String callType,
				C2SModuleCompletionHandler completionHandler) {
			this.callType = callType;
			this.handlerForCompletion = completionHandler;
		}

		/**
		 * For example, an OPENED result for a "spot" call gives the handler
		 * {"type":"spot","state":"open"}.
		 */
		public void onPromotionView(ResultAPI result,
				Promotion.PromotionViewResultType resultType) {
			if (result.isSuccess()) {
				if (resultType
						.equals(Promotion.PromotionViewResultType.START_PLAYBACK)) {
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("state", "start");
					C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
							new CustomViewPlaybackStart(this, argument));
				} else if (resultType
						.equals(Promotion.PromotionViewResultType.FINISH_PLAYBACK)) {
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("state", "finish");
					C2SModuleHivePromotion.weakActivity.get().runOnUiThread(
							new CustomViewPlaybackFinish(this, argument));
				} else {
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("type", this.callType);
					argument.put(
							"state",
							resultType
									.equals(Promotion.PromotionViewResultType.OPENED) ? "open"
									: "close");
					this.handlerForCompletion.onComplete(argument, null);
				}
			} else {
				C2SModuleError error = C2SModuleHivePromotion.getHiveError(result);
				this.handlerForCompletion.onComplete(null, error);
			}
		}
	}

	/**
	 * Delivers the custom-content playback start to the delegate on the UI thread.
	 */
	static class CustomViewPlaybackStart implements Runnable {
		final /* synthetic */ CustomViewListener outer;

		private final C2SModuleArgument argument;

		CustomViewPlaybackStart(CustomViewListener closure, C2SModuleArgument argument) {
			super();
			outer = closure;
			this.argument = argument;
		}

		public void run() {
			C2SModuleHivePromotion.delegate.C2SModuleResult(
					C2SModuleApi.HivePromotionPlayback, this.argument, null);
		}
	}

	/**
	 * Delivers the custom-content playback finish to the delegate on the UI thread, under the same
	 * API id as the start event.
	 */
	static class CustomViewPlaybackFinish implements Runnable {
		final /* synthetic */ CustomViewListener outer;

		private final C2SModuleArgument argument;

		CustomViewPlaybackFinish(CustomViewListener closure, C2SModuleArgument argument) {
			super();
			outer = closure;
			this.argument = argument;
		}

		public void run() {
			C2SModuleHivePromotion.delegate.C2SModuleResult(
					C2SModuleApi.HivePromotionPlayback, this.argument, null);
		}
	}
}
