/*
 * Connects a host game to the account and social layer, taking JSON strings or parsed arguments
 * and reporting results through completion handlers. Each public entry point fills in a default
 * handler that forwards to the shared result delegate, then dispatches on a "type" key or on the
 * module being set up. Initialize builds one shared instance with its ActiveUser and the sibling
 * modules, queues the handler under SocialInitialize, and starts ActiveUser against a sandbox,
 * staging or live server. When ActiveUser reports success, InitNext initializes sns, then payment,
 * push and promotion in turn, and on the first failure resets the status and pops the queued
 * handler with that error. The constructor reads weakActivity and default handlers call delegate,
 * so SetMainActivity and SetCommonResultDelegate are expected to run before the other calls.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.activeuser.ActiveUserNotifier;
import com.daldavel.module.activeuser.ActiveUserProperties;
import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.hiveauth.adult.HiveAdultAuthorization;
import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.internal.sns.C2SModuleSnsFactory;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;

import java.lang.ref.WeakReference;

/**
 * The static entry points and the instance share state through fields used here but not declared
 * in this class: social, sns, inapp, hiveiap, push, promotion, hivePromotion, tracking,
 * engagement, delegate, weakActivity, gson and completionHandlerList, all reached through the base
 * class.
 */
public class C2SModuleSocial extends C2SModule {
	/**
	 * Replaced by the constructor with an ActiveUser bound to the current activity. The lifecycle
	 * relays below still check it for null before use.
	 */
	public ActiveUser libActiveUser = null;

	/**
	 * Moves from None to Progress on the first instance initialize, and to Initted only on the
	 * synchronous payment path in InitNext. It is reset to None on every failure, so a later
	 * Initialize can start again.
	 */
	public C2SModuleSocialInitStatus initStatus = C2SModuleSocialInitStatus.None;
	/**
	 * Only read in InitNext, where it is copied with autoLoginType into the login argument.
	 */
	public boolean isAuthorized = false;
	public String autoLoginType = "";
	/**
	 * Set once by SetGameInfo while it is still empty; later vids are ignored.
	 */
	public String vid;
	public String uid;

	/**
	 * Read from the argument by the instance initialize. The static Initialize checks it earlier,
	 * so there it holds the value from the previous call (false on the first).
	 */
	public boolean checkAgreement;
	public int agreementColorType;

	/**
	 * Created lazily on the UI thread by AdultAuthShow and reused by later adult authorization
	 * popups.
	 */
	static HiveAdultAuthorization adultAuth;

	/**
	 * useDevelop is set by the static Initialize, while useStaging and useSandBox are set by the
	 * instance initialize from the same top-level argument.
	 */
	public static boolean useDevelop;
	public static boolean useSandBox;
	public static boolean useStaging;
	
	/**
	 * Sub-objects taken from the Initialize argument and handed to each module's initialize in
	 * InitNext. argInapp and argPromotion are filled only when HiveIAP and HivePromotion are
	 * absent.
	 */
	public C2SModuleArgument argSns = null;
	public C2SModuleArgument argInapp = null;
	public C2SModuleArgument argHiveIAP = null;
	public C2SModuleArgument argPostBox = null;
	public C2SModuleArgument argPush = null;
	public C2SModuleArgument argPromotion = null;
	public C2SModuleArgument argHivePromotion = null;
	
	public boolean useHideSoftKey = false;
	/**
	 * Set to true when a HivePromotion object is present; nothing in this class sets it back to
	 * false.
	 */
	public boolean useHivePromotion = false;

	/**
	 * Every default completion handler built below forwards to this delegate, so it must be set
	 * before any call that passes no handler.
	 */
	public static void SetCommonResultDelegate(
			C2SModuleResultDelegate resultDelegate) {
		delegate = resultDelegate;
	}

	/**
	 * Held weakly so this module does not keep the activity alive. Each later get() returns null
	 * once the activity has been collected.
	 */
	public static void SetMainActivity(Activity activity) {
		weakActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * A null or empty string means default arguments. A parse failure returns InvalidJsonFormat
	 * with the exception message and initializes nothing. Show, Info and SetGameInfo parse their
	 * strings the same way.
	 */
	public static C2SModuleError Initialize(String strArg) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Initialize(arg, null);
	}

	public static C2SModuleError Initialize(String strArg,
			C2SModuleCompletionHandler cb) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Initialize(arg, cb);
	}

	public static C2SModuleError Initialize(C2SModuleArgument arg) {
		return Initialize(arg, null);
	}

	public static C2SModuleError Initialize(C2SModuleArgument arg, C2SModuleCompletionHandler cb) {
		// An empty argument makes every getX lookup below return its default, for example an empty
		// appId or timeout 0.
		if (arg == null)
			arg = new C2SModuleArgument();

		if (cb == null) {
			cb = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					C2SModuleSocial.delegate.C2SModuleResult(
							C2SModuleApi.SocialInitialize, arg, error);
				}
			};
		}
		
		// [HIVE] AppID 셋팅
		String appID = arg.getString("appId");
		// With no appId, the package name is used and only C2SModuleAppInfo receives it. A given
		// appId is also stored in the ModuleManager data.
		if (appID == null) {
			appID = ApplicationContextProvider.getContext().getPackageName();
			C2SModuleAppInfo.getInstance().setAppId(appID);
		} else {
			ModuleManager.getDatas(ApplicationContextProvider
					.getContext()).setAppID(appID);
			C2SModuleAppInfo.getInstance().setAppId(appID);
		}
		
		// [HIVE] Timeout 설정
		int timeout = arg.getInteger("timeoutSeconds");
		// Converts seconds to milliseconds, so 15 becomes 15000. Zero or a negative value leaves
		// the existing minimum unchanged.
		if (timeout > 0) {
			NetworkTimeChecker.setMinTime(timeout * 1000);
		}

		// [HIVE] SNS 셋팅
		sns = C2SModuleSnsFactory.create(); 
		// Fails before the shared instance exists and before the handler is queued, so only the
		// returned error reports this case.
		if (sns == null)
		{
				return new C2SModuleError("sns lib is missing",
				C2SModuleError.Code.Broken);
		}

		// The instance, and with it its ActiveUser, is created once; repeat calls reuse it.
		if (social == null)
			social = new C2SModuleSocial();

		// [HIVE] 필드 셋팅
		String serverId = arg.getString("serverId");
		String gameLanguage = arg.getString("gameLanguage");

		// Empty values are skipped, so a call without serverId keeps the previous server id.
		if (!TextUtils.isEmpty(serverId)) {
			if (social.libActiveUser != null) {
				social.libActiveUser.setServerId(serverId);
			}
		}
		if (!TextUtils.isEmpty(gameLanguage)) {
			if (social.libActiveUser != null) {
				social.libActiveUser.setGameLanguage(gameLanguage);
			}
		}
		
		social.useHideSoftKey = arg.getBoolean("useHideSoftKey");

		// Queued before the modules start. It is popped later by FnActiveUserCB or InitNext when a
		// step fails.
		completionHandlerList.Push(C2SModuleApi.SocialInitialize, cb);

		// [HIVE] sns arg 해석
		social.argSns = (C2SModuleArgument)arg.getObject("Sns");
		if(social.argSns == null) {
			social.argSns = new C2SModuleArgument();
		}
		sns.isShowLog = social.argSns.getBoolean("showLog");
		// This staging flag comes from the Sns object and sets the network class; the class's own
		// useStaging is read later from the top-level argument.
		C2SModuleNetwork.useStaging = social.argSns.getBoolean("useStaging");
		
		// [HIVE] arg 해석
		boolean useSandbox = arg.getBoolean("useSandbox");
		useDevelop = arg.getBoolean("useDevelop");
		// Sandbox takes precedence over develop, and develop maps to the staging server. For
		// example, useSandbox=true with useDevelop=true selects SANDBOX_SERVER.
		if(useSandbox) {
			ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
		} else if(useDevelop) {
			ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.STAGING_SERVER);
		} else {
			ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.LIVE_SERVER);
		}
		
		// [SNG] HiveIAP.
		social.argHiveIAP = (C2SModuleArgument)arg.getObject("HiveIAP");
		// A HiveIAP object selects the hiveiap module; otherwise the Inapp module is used.
		// InitNext chooses between them by whether inapp is non-null.
		if(social.argHiveIAP != null) {
			if(hiveiap == null) {
				hiveiap = new C2SModuleHiveIAP();
			}
		} else {
			// [HIVE] Inapp arg 해석
			social.argInapp = (C2SModuleArgument) arg.getObject("Inapp");
			if (social.argInapp == null) {
				social.argInapp = new C2SModuleArgument();
			}
			if (inapp == null) {
				inapp = new C2SModuleInapp();
			}
		}
		
		// [HIVE] Push
		social.argPush = (C2SModuleArgument) arg.getObject("Push");
		if (social.argPush == null) {
			social.argPush = new C2SModuleArgument();
		}
		
		// Push is built only once, so argPush given on later calls reaches it only through
		// push.initialize in InitNext.
		if (push == null) {
			push = new C2SModulePush(social.argPush);			
		}
		
		// [HIVE] HivePromotion
		social.argHivePromotion = (C2SModuleArgument)arg.getObject("HivePromotion");
		// Same choice as for payment: a HivePromotion object selects hivePromotion, otherwise
		// Promotion is used. InitNext picks by whether promotion is non-null.
		if(social.argHivePromotion != null) {
			social.useHivePromotion = true;
			if(hivePromotion == null) {
				hivePromotion = new C2SModuleHivePromotion();
			}
		} else {
			// [HIVE] Promotion arg 해석
			social.argPromotion = (C2SModuleArgument)arg.getObject("Promotion");
			if(social.argPromotion == null) {
				social.argPromotion = new C2SModuleArgument();
			}
			if(promotion == null) {
				promotion = new C2SModulePromotion();			
			}
		}
		
		// [HIVE] Active
		if (social.checkAgreement) {
			social.libActiveUser.setEnableUserAgreeUI(0);
		}
		
		// [SNG] Tracker.
		C2SModuleArgument argTracker = (C2SModuleArgument)arg.getObject("Tracking");
		// The tracker is created only when a Tracking object is present and no tracker exists yet.
		if(argTracker != null && tracking == null) {
			tracking = new C2SModuleTracker(argTracker);
		}
		
		// Engagement logging follows the top-level showLog, not the one inside the Sns object.
		C2SModuleEngagement.setLogged(arg.getBoolean("showLog"));
		
		if (engagement == null) {
			engagement = new C2SModuleEngagement();
		}

		// All modules above exist even when this returns OperationPending because an earlier start
		// is still in progress.
		return social.initialize(arg, cb);
	}

	public static C2SModuleError Show(String strArg) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Show(arg, null);
	}

	public static C2SModuleError Show(String strArg,
			C2SModuleCompletionHandler cb) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Show(arg, cb);
	}

	public static C2SModuleError Show(C2SModuleArgument arg) {
		return Show(arg, null);
	}

	public static C2SModuleError Show(C2SModuleArgument arg,
			C2SModuleCompletionHandler cb) {
		// Dispatches on the "type" key: terms, adultAuth, notice and requestPermission are
		// handled, and anything else returns InvalidArg without queuing the handler.
		if (arg == null)
			arg = new C2SModuleArgument();

		if (cb == null) {
			cb = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					C2SModuleSocial.delegate.C2SModuleResult(
							C2SModuleApi.SocialShow, arg, error);
				}
			};
		}

		// [HIVE] ActiveUser 사용
		final String type = arg.getString("type");

		if ("terms".equals(type)) {
			String redirectURL = arg.getString("redirectURL");
			// The handler is queued before the terms popup opens. A missing or empty redirectURL
			// uses the overload that takes no URL.
			completionHandlerList.Push(C2SModuleApi.SocialShow, cb);
			if (redirectURL == null || redirectURL.length() == 0) {
				social.libActiveUser.showUserAgreeTerms();
			} else {
				social.libActiveUser.showUserAgreeTerms(redirectURL);
			}

			return new C2SModuleError();

		} else if ("adultAuth".equals(type)) {
			C2SModuleLoginUserInfo loginUserInfo = C2SModuleLoginUserInfo.getInstance();

			// sdk 에 넘기기 위해 loginUserInfo 를 변환
			String uid = loginUserInfo.getUid();
			String uidSessionKey = loginUserInfo.getUidSessionKey();
			String vid = loginUserInfo.getVid();
			String vidSessionKey = loginUserInfo.getVidSessionKey();

			// At least one of uid or vid is required. When HiveIAPUser throws, the trace is
			// printed and a null user is still passed on.
			if (uid == null && vid == null) {
				return new C2SModuleError("Invalid argument.(uid is null, vid is null.)",
						C2SModuleError.Code.InvalidArg);
			}

			HiveIAPUser user = null;
			try {
				user = new HiveIAPUser(uid, uidSessionKey, vid, vidSessionKey);
			} catch (HiveIAPException e) {
				e.printStackTrace();
			}

			ModuleData md = ModuleData.getInstance(C2SModuleSocial.weakActivity
					.get());
			String gameLanguage = md.getGameLanguage();

			// This handler is not queued. AdultAuthShow gets it directly and calls it from the UI
			// thread.
			C2SModuleSocial.weakActivity.get().runOnUiThread(
					new AdultAuthShow(user, gameLanguage, cb));

			return new C2SModuleError();

		} else if ("notice".equals(type)) {
			// The handler is both queued and given to NoticeShowListener, which calls it directly
			// when the popup reports a state.
			completionHandlerList.Push(C2SModuleApi.SocialShow, cb);
			NoticeShowListener noticeListener = new NoticeShowListener(
					cb);
			social.libActiveUser.showNoticePopup(noticeListener);

			return new C2SModuleError();
			
		} else if ("requestPermission".equals(type)) {
			// [SNG] ActiveUser 권한
			completionHandlerList.Push(C2SModuleApi.SocialShow, cb);
			
			boolean enableRequestStoragePermission = arg.getBoolean(
					"permissionWriteExternalStorage");
			// On every path the result argument carries type=requestPermission and an isChecked
			// flag, popped to the queued handler with a null error.
			final C2SModuleArgument newArg = new C2SModuleArgument();
			newArg.put("type", "requestPermission");

			// Below Android M, runtime permissions do not apply, so isChecked is reported as true
			// at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ActiveUserProperties.loadProperties(C2SModuleSocial.weakActivity.get());
				
				// On the first check, the listener marks the check done and creates ActiveUserData
				// before reporting. A later call skips straight to reporting the stored flag.
				if (CheckPermission.getInstance().isChecked() == false) {
					CheckPermission.OnActiveUserCheckPermissionListener activeUserCheckListener 
						= new CheckPermission.OnActiveUserCheckPermissionListener() {
						@Override
						public void onActiveUserCheckPermissionListener() {
							CheckPermission.getInstance().checked(C2SModuleSocial.weakActivity.get());
							ActiveUserData.create(C2SModuleSocial.weakActivity.get());

							C2SModuleArgument newArg = new C2SModuleArgument();
							newArg.put("type", "requestPermission");
							newArg.put("isChecked", CheckPermission.getInstance().isChecked());
							completionHandlerList.Pop(C2SModuleApi.SocialShow, newArg, null);
						}
					};

					if(enableRequestStoragePermission){
						CheckPermission.getInstance().setEnableRequestStoragePermission();
					}

					CheckPermission check = CheckPermission.getInstance();
					check.setListener(activeUserCheckListener);

					String[] permissions = check.getDeniedPermissionList(C2SModuleSocial.weakActivity
							.get());
					// 거부된 권한이 있으면 권한 요청
					int length = permissions.length;
					// If there are denied permissions, a request is made and the listener fires
					// later. With none, the listener runs at once, so the handler fires before
					// Show returns.
					if (length > 0) {
						check.requestPermission(C2SModuleSocial.weakActivity.get());
					} else {
						activeUserCheckListener.onActiveUserCheckPermissionListener();
					}
				} else {
					newArg.put("isChecked", CheckPermission.getInstance().isChecked());
					completionHandlerList.Pop(C2SModuleApi.SocialShow, newArg, null);
				}
			} else {
				newArg.put("isChecked", true);
				completionHandlerList.Pop(C2SModuleApi.SocialShow, newArg, null);
			}
			// Success here only means the request was accepted; the permission result arrives
			// through the queued handler.
			return new C2SModuleError();
			
		} else {
			return new C2SModuleError("type is missing",
					C2SModuleError.Code.InvalidArg);

		}
	}

	public static C2SModuleError Info(String strArg,
			C2SModuleCompletionHandler cb) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Info(arg, cb);
	}

	public static C2SModuleError Info(C2SModuleArgument arg) {
		return Info(arg, null);
	}

	public static C2SModuleError Info(String strArg) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Info(arg, null);
	}

	public static C2SModuleError Info(C2SModuleArgument arg,
			C2SModuleCompletionHandler cb) {
		if (arg == null)
			arg = new C2SModuleArgument();

		if (cb == null) {
			cb = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					C2SModuleSocial.delegate.C2SModuleResult(
							C2SModuleApi.SocialInfo, arg, error);
				}
			};
		}

		// [HIVE] ActiveUser 사용
		final String type = arg.getString("type");

		// Only the notice type is supported; its popup info goes to the handler through the
		// listener.
		if ("notice".equals(type)) {

			C2SModuleSocialNoticeInfoListener infoListener = new C2SModuleSocialNoticeInfoListener(
					cb);
			social.libActiveUser.getNoticePopupInfo(infoListener);

			return new C2SModuleError();

		} else {
			return new C2SModuleError("type is missing",
					C2SModuleError.Code.InvalidArg);

		}
	}

	public static C2SModuleError SetGameInfo(String strArg) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetGameInfo(arg, null);
	}

	public static C2SModuleError SetGameInfo(String strArg,
			C2SModuleCompletionHandler cb) {
		C2SModuleArgument arg = null;
		if (strArg != null && strArg.isEmpty() == false) {
			try {
				arg = gson.fromJson(strArg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(),
						C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetGameInfo(arg, cb);
	}

	public static C2SModuleError SetGameInfo(C2SModuleArgument arg) {
		return SetGameInfo(arg, null);
	}

	public static C2SModuleError SetGameInfo(C2SModuleArgument arg,
			C2SModuleCompletionHandler cb) {
		if (arg == null)
			arg = new C2SModuleArgument();

		final String serverId = arg.getString("serverId");
		final String gameLanguage = arg.getString("gameLanguage");
		final String vid = arg.getString("vid");

		// At least one of the three values must be non-empty. For example, {"vid":""} returns
		// InvalidArg.
		if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(gameLanguage)
				&& TextUtils.isEmpty(vid)) {
			return new C2SModuleError("Invalid argument.",
					C2SModuleError.Code.InvalidArg);
		}

		// Returns early, so if ActiveUser is missing and serverId is given, FailOperation is
		// returned and neither gameLanguage nor vid is applied.
		if (!TextUtils.isEmpty(serverId)) {
			if (social.libActiveUser != null) {
				social.libActiveUser.setServerId(serverId);
			} else {
				return new C2SModuleError("ActiveUser need initialize.",
						C2SModuleError.Code.FailOperation);
			}
		}

		if (!TextUtils.isEmpty(gameLanguage)) {
			if (social.libActiveUser != null) {
				social.libActiveUser.setGameLanguage(gameLanguage);
			} else {
				return new C2SModuleError("ActiveUser need initialize.",
						C2SModuleError.Code.FailOperation);
			}
		}

		if (!TextUtils.isEmpty(vid)) {
			// Only the first non-empty vid is kept. It is also saved to ModuleData when the
			// activity is still alive.
			if (TextUtils.isEmpty(social.vid)) {
				social.vid = vid;
				Activity act = weakActivity.get();
				if (act != null) {
					ModuleData md = ModuleData.getInstance(weakActivity.get());
					md.setVID(vid);
				}
			}
		}

		return new C2SModuleError();
	}

	public static String GetHiveCountryCode() {

		// Returns "UNKNOWN" until Initialize has created the shared instance, or when there is no
		// application context.
		String res = "UNKNOWN";
		if (social == null)
			return res;
		if (ApplicationContextProvider.getContext() == null)
			return res;

		ModuleData md = ModuleData.getInstance(ApplicationContextProvider
				.getContext());

		return md.getHiveCountry();
	}
	
	/**
	 * Interprets colorData as packed ARGB pixels row by row. It needs at least width*height
	 * entries, for example 4 ints for 2x2, or Bitmap.createBitmap throws.
	 */
	public static Bitmap createBitmap(int[] colorData, int width, int height) {
		return Bitmap.createBitmap(colorData, width, height,
				Bitmap.Config.ARGB_8888);
	}

	// Instance
	
	public C2SModuleSocial() {

		// Binds ActiveUser to whatever activity SetMainActivity last stored.
		this.libActiveUser = new ActiveUser(weakActivity.get());
	};
	
	public C2SModuleError initialize(C2SModuleArgument arg,
			final C2SModuleCompletionHandler cb) {

		// [HIVE] arg 해석
		boolean isShowLog = arg.getBoolean("showLog");
		useStaging = arg.getBoolean("useStaging");
		useSandBox = arg.getBoolean("useSandbox");
		boolean enableRequestStoragePermission = arg.getBoolean(
			"permissionWriteExternalStorage");
		
		HiveAdultAuthorization.setLogged(isShowLog);
		C2SModuleNetwork.isShowLog = isShowLog;
		this.libActiveUser.setLogged(isShowLog);
		this.libActiveUser.setActiveUserNotifier(new FnActiveUserCB());
		this.libActiveUser.setUserAgreeNotifier(new FnUserAgreeCB());

		if(enableRequestStoragePermission){
			libActiveUser.setEnableRequestStoragePermission();
		}

		switch (initStatus) {
		case None:
			// Set before start so that calls made before the ActiveUser callback get
			// OperationPending.
			initStatus = C2SModuleSocialInitStatus.Progress;

			this.checkAgreement = arg.getBoolean("checkAgreement");
			this.agreementColorType = arg.getInteger("agreementColorType");
			// The agreement UI is enabled only when checkAgreement is true, using
			// agreementColorType as its argument.
			if (this.checkAgreement)
				this.libActiveUser.setEnableUserAgreeUI(this.agreementColorType);

			// useSandBox from this argument, then the static useDevelop, then live, choose the
			// server. An explicit showNotice=false passes false to start; an absent or true value
			// uses the overload without it. For example, useSandbox=true with showNotice=false
			// calls start(SANDBOX_SERVER, false).
			if (useSandBox) {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.SANDBOX_SERVER,
								false);
					} else {
						this.libActiveUser
								.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
					}
				} else {
					this.libActiveUser
							.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
				}
			} else if (useDevelop) {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.STAGING_SERVER,
								false);
					} else {
						this.libActiveUser
								.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
					}
				} else {
					this.libActiveUser
							.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
				}
			} else {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.LIVE_SERVER, false);
					} else {
						this.libActiveUser.start();
					}
				} else {
					this.libActiveUser.start();
				}
			}
			return new C2SModuleError();

		// A call while ActiveUser is still starting changes nothing else and reports the pending
		// state.
		case Progress:
			return new C2SModuleError("init progress",
					C2SModuleError.Code.OperationPending);

		// Restarts ActiveUser with the same server rules; the agreement UI is enabled here
		// regardless of checkAgreement. A successful start calls InitNext again through
		// FnActiveUserCB.
		case Initted:
			this.checkAgreement = arg.getBoolean("checkAgreement");
			this.agreementColorType = arg.getInteger("agreementColorType");

			this.libActiveUser.setEnableUserAgreeUI(this.agreementColorType);

			if (useSandBox) {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.SANDBOX_SERVER,
								false);
					} else {
						this.libActiveUser
								.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
					}
				} else {
					this.libActiveUser
							.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER);
				}
			} else if (useDevelop) {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.STAGING_SERVER,
								false);
					} else {
						this.libActiveUser
								.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
					}
				} else {
					this.libActiveUser
							.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
				}
			} else {
				if (arg.containsKey("showNotice")) {
					boolean showNotice = arg.getBoolean("showNotice");
					if (showNotice == false) {
						this.libActiveUser.start(
								ModuleManager.SERVER_STATE.LIVE_SERVER, false);
					} else {
						this.libActiveUser.start();
					}
				} else {
					this.libActiveUser.start();
				}
			}

			return new C2SModuleError();
		}

		return new C2SModuleError();
	}
	
	/**
	 * Each lifecycle override below forwards the matching event to ActiveUser when it exists.
	 */
	@Override
	public void onResumeInternal() {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityResumed();
	}

	@Override
	public void onPauseInternal() {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityPaused();
	}

	@Override
	public void onActivityResultInternal(int requestCode, int resultCode,
			Intent data) {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onStartInternal() {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityStarted();

	}

	@Override
	public void onStopInternal() {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityStopped();

	}

	@Override
	public void onRestartInternal() {
		if (this.libActiveUser != null)
			this.libActiveUser.onActivityRestarted();

	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
		if (this.libActiveUser != null) {
			this.libActiveUser.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
		if (this.libActiveUser != null) {
			this.libActiveUser.onNewIntent(intent);
		}
	}

	@Override
	public void onDestroyInternal() {
		if (this.libActiveUser != null) {
			this.libActiveUser.onActivityDestroyed();
		}
	}

	/**
	 * Does nothing; this class does not forward permission results to CheckPermission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	}

	@SuppressWarnings("unused")
	private class FnActiveUserCB implements ActiveUserNotifier {
		FnActiveUserCB() {
		}

		public void onActiveUserResult(int error) {
			Log.e("ActiveUserNotifier", "onActiveUserResult");
			if (error != 0) {
				social.initStatus = C2SModuleSocialInitStatus.None;
				completionHandlerList
						.Pop(C2SModuleApi.SocialInitialize,
								null,
								new C2SModuleError(
										"ACTIVE_USER_GETDID_FAIL",
										C2SModuleError.Code.FailOperation));
				return;
			}

			InitNext();
		}
	}

	@SuppressWarnings("unused")
	private class FnUserAgreeCB implements UserAgreeNotifier {
		FnUserAgreeCB() {
		}

		public void onUserAgreeResult(int error) {
			Log.e("UserAgreeNotifier", "onUserAgreeResult");
		}
	}
	
	/**
	 * Runs after ActiveUser starts. The sns initialize callback then initializes, in order, the
	 * payment module, push and the promotion module, stopping at the first non-success result.
	 */
	public void InitNext()
	{
		final C2SModuleSocial current = this;

		sns.Initialize(this.argSns, new C2SModuleSns.C2SModuleSnsInitCompletionHandler() {
			@Override
			public void onComplete(C2SModuleError error) {
				// A null error counts as success. On failure, the status is reset to None and the
				// queued initialize handler receives the sns error.
				if (error != null
						&& error.getCode() != C2SModuleError.Code.Success) {
					current.initStatus = C2SModuleSocialInitStatus.None;
					completionHandlerList.Pop(C2SModuleApi.SocialInitialize,
							null, error);
					return;
				}
				// The payment module is chosen by whether inapp exists; otherwise hiveiap and
				// argHiveIAP are used.
				if (inapp != null) {
					C2SModuleError resError = inapp.initialize(argInapp);
					if (resError.getCode() != C2SModuleError.Code.Success) {
						current.initStatus = C2SModuleSocialInitStatus.None;
						completionHandlerList.Pop(
								C2SModuleApi.SocialInitialize, null, resError);
						return;
					}
				}else
				{
					C2SModuleError resError = hiveiap.initialize(argHiveIAP);
					if (resError.getCode() != C2SModuleError.Code.Success) {
						current.initStatus = C2SModuleSocialInitStatus.None;
						completionHandlerList.Pop(
								C2SModuleApi.SocialInitialize, null, resError);
						return;
					}
				}

				C2SModuleError resError = push.initialize(argPush);
				if (resError.getCode() != C2SModuleError.Code.Success) {
					current.initStatus = C2SModuleSocialInitStatus.None;
					completionHandlerList.Pop(C2SModuleApi.SocialInitialize,
							null, resError);
					return;
				}

				// The promotion module is chosen by whether promotion exists; otherwise
				// hivePromotion and argHivePromotion are used.
				if (promotion != null) {
					resError = promotion.initialize(argPromotion);
					if (resError.getCode() != C2SModuleError.Code.Success) {
						current.initStatus = C2SModuleSocialInitStatus.None;
						completionHandlerList.Pop(
								C2SModuleApi.SocialInitialize, null, resError);
						return;
					}
				}else
				{
					resError = hivePromotion.initialize(argHivePromotion);
					if (resError.getCode() != C2SModuleError.Code.Success) {
						current.initStatus = C2SModuleSocialInitStatus.None;
						completionHandlerList.Pop(
								C2SModuleApi.SocialInitialize, null, resError);
						return;
					}
				}

				// 동기 초기화인 경우 바로 초기화 완료 처리 후 로그인 진행
				if ((C2SModuleSocial.inapp != null && !C2SModuleSocial.inapp.asyncInitialize)
						|| (C2SModuleSocial.hiveiap != null && !C2SModuleSocial.hiveiap.asyncInitialize)) {
					current.initStatus = C2SModuleSocialInitStatus.Initted;

					C2SModuleArgument arg = new C2SModuleArgument();
					arg.put("isAuthorized", social.isAuthorized);
					arg.put("autoLoginType", social.autoLoginType);
					arg.put("did", ActiveUser.getDID());
					
					 sns.PGSLoginProcInternal(arg, null);
				}

			}
		});
	}

	/**
	 * Tracks whether the instance initialize has not started, is waiting on ActiveUser, or has
	 * completed.
	 */
	public enum C2SModuleSocialInitStatus {
		None, Progress, Initted
	}

	/**
	 * Runs on the UI thread and shows the adult authorization popup for the given user and
	 * language. A result of 0 posts AdultAuthPassed, and any other value posts AdultAuthFailed,
	 * back to the UI thread.
	 */
	static class AdultAuthShow implements Runnable
	{
	    private final HiveIAPUser user;
	    private final String gameLanguage;
	    private final C2SModuleCompletionHandler handlerForCompletion;
    
	    AdultAuthShow(final HiveIAPUser user, final String gameLanguage, final C2SModuleCompletionHandler handlerForCompletion) {
	        this.user = user;
	        this.gameLanguage = gameLanguage;
	        this.handlerForCompletion = handlerForCompletion;
	    }
    
	    @Override
	    public void run() {
	        if (C2SModuleSocial.adultAuth == null) {
	            C2SModuleSocial.adultAuth = HiveAdultAuthorization.getInstance(C2SModuleSocial.weakActivity.get());
	        }
	        C2SModuleSocial.adultAuth.show(this.user, this.gameLanguage, new HiveAdultAuthorization.OnHiveAdultAuthorizationListener() {
	            @Override
	            public void onHiveAdultAuthorizationListener(final int result, final String resultMsg) {
	                if (result == 0) {
	                    C2SModuleSocial.weakActivity.get().runOnUiThread(new AdultAuthPassed(this, resultMsg, handlerForCompletion));
	                }
	                else {
	                    C2SModuleSocial.weakActivity.get().runOnUiThread(new AdultAuthFailed(this, resultMsg, handlerForCompletion));
	                }
	            }
	        });
	    }
	}

	/**
	 * Reports success with type adultAuth, the popup's message and a null error.
	 */
	static class AdultAuthPassed implements Runnable {
	    final HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer;
	    private final String message;
	    private final C2SModuleCompletionHandler handlerForCompletion;

	    AdultAuthPassed(HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer, String message,
	            C2SModuleCompletionHandler handler) {
	        this.outer = outer;
	        this.message = message;
	        handlerForCompletion = handler;
	    }

	    public void run() {
	        C2SModuleArgument arg = new C2SModuleArgument();
	        arg.put("type", "adultAuth");
	        arg.put("message", message);
	        handlerForCompletion.onComplete(arg, null);
	    }
	}

	/**
	 * Reports FailOperation with the popup's message appended to the error text; the argument
	 * carries only the type.
	 */
	static class AdultAuthFailed implements Runnable {
	    final HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer;
	    private final String message;
	    private final C2SModuleCompletionHandler handlerForCompletion;

	    AdultAuthFailed(HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer, String message,
	            C2SModuleCompletionHandler handler) {
	        this.outer = outer;
	        this.message = message;
	        handlerForCompletion = handler;
	    }

	    public void run() {
	        C2SModuleArgument arg = new C2SModuleArgument();
	        arg.put("type", "adultAuth");
	        handlerForCompletion.onComplete(arg, new C2SModuleError("adult authorization failed : " + message,
	                C2SModuleError.Code.FailOperation));
	    }
	}

	/**
	 * Maps the popup state to a result on the UI thread, comparing states by getValue. CLOSE
	 * becomes state "close" and UNSHOWN becomes "unshown", both with a null error; any other state
	 * yields FailOperation with no state key.
	 */
	static class NoticeShowListener implements ActiveUser.NoticeShowPopupCBWithData
	{
	    private final C2SModuleCompletionHandler handlerForCompletion;
    
	    NoticeShowListener(final C2SModuleCompletionHandler handlerForCompletion) {
	        this.handlerForCompletion = handlerForCompletion;
	    }
    
	    @Override
	    public void noticeShowPopupCBWithData(final ActiveUser.POPUP_STATE state) {
	        C2SModuleSocial.weakActivity.get().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                final C2SModuleArgument c2SModuleArgument = new C2SModuleArgument();
	                c2SModuleArgument.put("type", "notice");
	                if (state.getValue() == ActiveUser.POPUP_STATE.CLOSE.getValue()) {
	                    c2SModuleArgument.put("state", "close");
	                    handlerForCompletion.onComplete(c2SModuleArgument, null);
	                }
	                else if (state.getValue() == ActiveUser.POPUP_STATE.UNSHOWN.getValue()) {
	                    c2SModuleArgument.put("state", "unshown");
	                    handlerForCompletion.onComplete(c2SModuleArgument, null);
	                }
	                else {
	                    handlerForCompletion.onComplete(c2SModuleArgument, new C2SModuleError("C2SSocialShow notice error", C2SModuleError.Code.FailOperation));
	                }
	            }
	        });
	    }
	}
}
