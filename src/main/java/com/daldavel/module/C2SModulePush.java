/*
 * Connects a host layer to the Push library for local notifications and push settings. The
 * constructor reads staging, third-party and sender-ID options into libPush, and initialize then
 * sets logging, installs a callback and starts it. The static Register, Unregister and Description
 * methods each accept a JSON string or a parsed argument. They act on push.libPush and post the
 * result to a completion handler on the activity's UI thread. When no handler is given, the result
 * goes to delegate, tagged with the matching C2SModuleApi value. The lifecycle overrides pass
 * activity events on to libPush whenever it is set.
 */
package com.daldavel.module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.daldavel.module.push.Push;
import com.daldavel.module.push.PushCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class C2SModulePush extends C2SModule {

	/**
	 * Comes from Push.getInstance; the lifecycle forwarders below skip their call while it is
	 * still null.
	 */
	public Push libPush = null;

	public C2SModulePush(C2SModuleArgument args) { 

		boolean useStaging = false;
		useStaging = args.getBoolean("useStaging");
		
		// useThird becomes true if any one of the three provider flags is set, e.g. useJpush false
		// and useAmazonPush true gives true.
		boolean useThird = false;
		boolean useJpush = false;
		useJpush = args.getBoolean("useJpush");
		boolean useAmazonPush = false;
		useAmazonPush = args.getBoolean("useAmazonPush");
		boolean useThirdPartyPush = false;
		useThirdPartyPush = args.getBoolean("useThirdPartyPush");
		
		if (useJpush || useAmazonPush || useThirdPartyPush) {
			useThird = true;
		}
		
		String[] idList = null;
		// The String array has the same length as the input, but copying stops at the first
		// non-String element, so ["a", 5, "b"] yields {"a", null, null}; a missing list leaves
		// idList null.
		Object[] objList = (Object[])args.getObject("senderIdList");
		if (objList != null) {
			idList = new String[objList.length];
			for (int i = 0, j=0; i < objList.length; ++i) {
				if (!(objList[i] instanceof String))
					break;
	
				idList[j++] = (String) objList[i];
			}
		}
		
		// weakActivity.get() supplies the context, and the three setters apply the options before
		// initialize calls start.
		libPush = Push.getInstance(weakActivity.get());
		libPush.setUseTestServer(useStaging);
		libPush.setUseThirdPartyPush(useThird);
		libPush.setExtendsSenderIDs(idList);
	}

	/**
	 * Only fetches the shared instance and applies no options; the boolean argument is not read.
	 */
	public C2SModulePush (boolean dummy) {
		libPush = Push.getInstance(weakActivity.get());
	}

	/**
	 * Logging is set and the callback registered before start, so the library is configured when
	 * it begins; a new C2SModuleError is returned once start returns.
	 */
	public C2SModuleError initialize (C2SModuleArgument args) {
		boolean showLog = false;
		showLog = args.getBoolean("showLog");

		libPush.setLogged(showLog);
		
		libPush.registerCallbackHandler(new FnPushCallback());
		libPush.start();

		return new C2SModuleError();
	}

	/**
	 * Null or empty JSON leaves args null, which the argument overload swaps for an empty
	 * argument; a parse failure returns InvalidJsonFormat with the exception message, and the
	 * Unregister and Description string overloads follow the same pattern.
	 */
	public static C2SModuleError Register(String json) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Register(args, null);
	}

	public static C2SModuleError Register(String json, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Register(args, completionHandler);
	}

	public static C2SModuleError Register(final C2SModuleArgument args) {
		return Register(args, null);
	}

	/**
	 * Both pushId and after must be present; if either is missing, InvalidArg is returned before
	 * any bundle is built or anything is registered.
	 */
	public static C2SModuleError Register(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
		final C2SModuleArgument args = (argument == null ? new C2SModuleArgument() : argument);
		final C2SModuleCompletionHandler handlerForCompletion = (completionHandler == null ? new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
				delegate.C2SModuleResult(C2SModuleApi.PushRegister, argument, error);
			}
		} : completionHandler);

		if (args.getObject("pushId") == null)
			return new C2SModuleError("pushId is missing", C2SModuleError.Code.InvalidArg);

		int pushId      = 0;
		long after      = 0;

		String title      = null;
		String msg        = null;
		String sound      = null;
		String bigMsg     = null;
		String ticker     = null;
		String type       = null;
		String icon       = null;
		String active     = null;
		String broadcastAction = null;
		String bigPicture = null;
		int bucketType = 0;
		int bucketSize = 0;

		if (args.getObject("after") == null)
			return new C2SModuleError("after is missing", C2SModuleError.Code.InvalidArg);
		pushId      = args.getInteger("pushId");
		after       = args.getLong("after");
		title       = args.getString("title");
		msg         = args.getString("message");
		sound       = args.getString("sound");
		bigMsg      = args.getString("bigMessage");
		ticker      = args.getString("ticker");
		type        = args.getString("type");
		icon        = args.getString("icon");
		active      = args.getString("active");
		broadcastAction = args.getString("broadcastAction");
		bucketType  = args.getInteger("bucketType");
		bucketSize  = args.getInteger("bucketSize");
		bigPicture  = args.getString("bigPicture");

		int     iconColor = args.getInteger("iconColor");

		// Bundle keys differ from the argument keys in places, e.g. message becomes msg,
		// bigMessage becomes bigmsg and bucketType becomes buckettype.
		Bundle bundle = new Bundle();
		bundle.putInt("noticeID",   pushId);
		bundle.putString("title",   title);
		bundle.putString("msg",     msg);
		bundle.putString("bigmsg",  bigMsg);
		bundle.putString("ticker",  ticker);
		bundle.putString("type",    type);
		bundle.putString("icon",    icon);
		bundle.putString("sound",   sound);
		bundle.putString("active",  active);
		bundle.putLong("after",     after);
		bundle.putString("broadcastAction",     broadcastAction);
		bundle.putInt("buckettype", bucketType);
		bundle.putInt("bucketsize", bucketSize);
		bundle.putString("bigpicture", bigPicture);

		// The colour is split into 8-bit channels and its top byte is ignored, e.g. 0xFF336699
		// gives r=51, g=102, b=153; the channels are stored as a JSON string under icon_color.
		JSONObject obj = new JSONObject();
		int r = (iconColor & 0xFF0000) >> 16;
		int g = (iconColor & 0x00FF00) >> 8;
		int b = (iconColor & 0x0000FF);
		try {
			obj.put("r", r);
			obj.put("g", g);
			obj.put("b", b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("icon_color", obj.toString());

		// The static method works through push.libPush rather than an instance field, so it relies
		// on push being set beforehand.
		push.libPush.registerLocalpush(bundle);

		// The handler receives the caller's arguments and a null error later on the UI thread,
		// while this method has already returned success.
		weakActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlerForCompletion.onComplete(args, null);
			}
		});
		return new C2SModuleError();
	}

	public static C2SModuleError Unregister(String json) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Unregister(args, null);
	}

	public static C2SModuleError Unregister(String json, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Unregister(args, completionHandler);
	}

	public static C2SModuleError Unregister(C2SModuleArgument args) {
		return Unregister(args, null);
	}

	/**
	 * pushId may be one number, a numeric string, or an array of numbers.
	 */
	public static C2SModuleError Unregister(final C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
		final C2SModuleArgument args = (argument == null ? new C2SModuleArgument() : argument);
		final C2SModuleCompletionHandler handlerForCompletion = (completionHandler == null ? new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
				delegate.C2SModuleResult(C2SModuleApi.PushUnregister, argument, error);
			}
		} : completionHandler);

		Object obj = null;
		Object[] objList = null;
		int idCount = 0;
		// The same key is read twice: once as a plain object, then cast to Object[]. A scalar such
		// as 7.0 fails that cast, leaving objList null and idCount 0, so the scalar branch handles
		// it.
		try {
			obj = args.getObject("pushId");
		} catch (ClassCastException e) {
			Log.d("Push", "Unregister pushId parse fail.");
			obj = null;
		}

		try {
			objList = (Object[]) args.getObject("pushId");
			if (objList != null) {
				idCount = objList.length;
			}
		} catch (ClassCastException e) {
			Log.d("Push", "Unregister pushIdList parse fail.");
			idCount = 0;
		}

		// Both values are null only when pushId is absent.
		if (obj == null && objList == null)
			return new C2SModuleError("idList is missing", C2SModuleError.Code.InvalidArg);

		// An empty array gives idCount 0 and falls to the scalar branch, where it matches no type
		// and returns "idList type is invalid".
		if (idCount > 0) {
			if (objList instanceof Object[]) {
				// Double and Float elements are cut to int by intValue and others are cast to
				// Integer, so [3.0, 4.5] unregisters 3 and 4.
				for (Object inner : objList) {
					if (inner instanceof Double)
						push.libPush.unRegisterLocalpush(((Double) inner).intValue());
					else if (inner instanceof Float)
						push.libPush.unRegisterLocalpush(((Float) inner).intValue());
					else
						push.libPush.unRegisterLocalpush((Integer) inner);
				}

				// On the UI thread the handler gets a fresh argument whose pushId is an
				// ArrayList<Integer>, rebuilt with the same conversions.
				final Object[] idListArr = objList;
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ArrayList<Integer> idList = new ArrayList<Integer>();
						for (Object inner : idListArr) {
							if (inner instanceof Double)
								idList.add(((Double) inner).intValue());
							else if (inner instanceof Float)
								idList.add(((Float) inner).intValue());
							else
								idList.add((Integer) inner);
						}
						C2SModuleArgument arg = new C2SModuleArgument();
						arg.put("pushId", idList);
						handlerForCompletion.onComplete(arg, null);
					}
				});
			} else {
				return new C2SModuleError("idList type is invalid", C2SModuleError.Code.InvalidArg);
			}
		} else {
			// Scalar ids are accepted as Integer, Double or numeric String and returned to the
			// handler as a one-element array; a non-numeric string makes parseInt throw before
			// anything is posted.
			if (obj instanceof Integer) {
				push.libPush.unRegisterLocalpush(((Integer) obj));
				final Object idList = obj;
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModuleArgument arg = new C2SModuleArgument();
						arg.put("pushId", new Object[] { idList });
						handlerForCompletion.onComplete(arg, null);
					}
				});
			} else if (obj instanceof Double) {
				push.libPush.unRegisterLocalpush(((Double) obj).intValue());
				final Object idList = obj;
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModuleArgument arg = new C2SModuleArgument();
						arg.put("pushId", new Object[] { ((Double) idList).intValue() });
						handlerForCompletion.onComplete(arg, null);
					}
				});
			} else if (obj instanceof String) {
				push.libPush.unRegisterLocalpush(Integer.parseInt((String) obj));
				final Object idList = obj;
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModuleArgument arg = new C2SModuleArgument();
						arg.put("pushId", new Object[] { Integer.parseInt((String) idList) });
						handlerForCompletion.onComplete(arg, null);
					}
				});
			} else
				return new C2SModuleError("idList type is invalid", C2SModuleError.Code.InvalidArg);
		}
		return new C2SModuleError();
	}

	public static C2SModuleError Description(String json) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Description(args, null);
	}

	public static C2SModuleError Description(String json, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument args = null;
		if (json != null && !json.isEmpty()) {
			try {
				args = gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Description(args, completionHandler);
	}

	public static C2SModuleError Description(C2SModuleArgument args) {
		return Description(args, null);
	}

	/**
	 * Reads the stored push settings, applies any keys present in args, then reads them back and
	 * returns them to the handler in the same argument object.
	 */
	public static C2SModuleError Description(final C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
		final C2SModuleArgument args = (argument == null ? new C2SModuleArgument() : argument);
		final C2SModuleCompletionHandler handlerForCompletion = (completionHandler == null ? new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
				delegate.C2SModuleResult(C2SModuleApi.PushDescription, argument, error);
			}
		} : completionHandler);

		push.libPush.getPush();
		push.libPush.getSound();
		push.libPush.getVib();

		// Settings are stored as int codes: for push, sound and vibrate 3 means on and 2 means
		// off, while notice and night use 1 and 0.
		int set_usePush = push.libPush.getPush();
		boolean usePush = (set_usePush == 3);

		int set_useNotice = push.libPush.getAgreeNotice();
		boolean useNotice = (set_useNotice == 1);

		int set_useNight = push.libPush.getAgreeNight();
		boolean useNight = (set_useNight == 1);

		push.libPush.getOperationGCMPushOnRunning();
		push.libPush.getOperationLocalPushOnRunning();

		// Each key that is present overrides the current value. Sound, vibrate and the two
		// operation flags are written at once, while usePush, useNotice and useNight are written
		// further down, only when they differ.
		if (args.containsKey("usePush"))
			usePush = args.getBoolean("usePush");

		if (args.containsKey("sound")) {
			boolean sound = args.getBoolean("sound");
			push.libPush.setSound(sound ? 3 : 2);
		}

		if (args.containsKey("vibrate")) {
			boolean vibrate = args.getBoolean("vibrate");
			push.libPush.setVib(vibrate ? 3 : 2);
		}

		if (args.containsKey("operationGCM")) {
			boolean operationGCM = args.getBoolean("operationGCM");
			push.libPush.setOperationGCMPushOnRunning(operationGCM);
		}

		if (args.containsKey("operationLocal")) {
			boolean operationLocal = args.getBoolean("operationLocal");
			push.libPush.setOperationLocalPushOnRunning(operationLocal);
		}

		if (args.containsKey("useNotice"))
			useNotice = args.getBoolean("useNotice");

		if (args.containsKey("useNight"))
			useNight = args.getBoolean("useNight");

		int usePush_int = (usePush ? 3 : 2);
		int useNotice_int = (useNotice ? 1 : 0);
		int useNight_int = (useNight ? 1 : 0);

		if (usePush_int != push.libPush.getPush())
			push.libPush.setPush(usePush_int);

		// setAgree writes both values together, so a change in either one rewrites both.
		if (useNotice_int != push.libPush.getAgreeNotice() || useNight_int != push.libPush.getAgreeNight()) {
			push.libPush.setAgree(useNotice_int, useNight_int);
		}

		// The values are read after the updates so the reply reflects what was stored; sound or
		// vibrate counts as on for codes 1 or 3, e.g. after setSound(2) sound is reported false.
		int soundValue = push.libPush.getSound();
		int get_vib = push.libPush.getVib();

		boolean get_usePush = (push.libPush.getPush() == 3);
		boolean get_useNotice = (push.libPush.getAgreeNotice() == 1);
		boolean get_useNight = (push.libPush.getAgreeNight() == 1);
		boolean get_sound = (soundValue == 1 || soundValue == 3);
		boolean get_vibrate =  (get_vib == 1 || get_vib == 3);

		// The reply is written into the caller's argument object, which also gains the
		// registration id as pushToken.
		args.putData("usePush", get_usePush);
		args.putData("useNotice", get_useNotice);
		args.putData("useNight", get_useNight);
		args.putData("sound", get_sound);
		args.putData("vibrate", get_vibrate);
		args.putData("operationGCM", push.libPush.getOperationGCMPushOnRunning());
		args.putData("operationLocal", push.libPush.getOperationLocalPushOnRunning());
		args.putData("pushToken", push.libPush.getRegistrationId());

		weakActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlerForCompletion.onComplete(args, null);
			}
		});
		return new C2SModuleError();
	}

	/**
	 * Receives GCM and local push events from the library but takes no action on them.
	 */
	private class FnPushCallback implements PushCallback {

		@Override
		public void onReceivedGCMPush(int sequence, int notifyId) {}

		@Override
		public void onReceivedLocalPush(int sequence, int notifyId) {}
	}

	/**
	 * Each lifecycle override passes its event to the same-named libPush handler and does nothing
	 * while libPush is null.
	 */
	@Override
	public void onResumeInternal() {
		if (libPush != null) {
			libPush.onActivityResumed();
		}
	}

	@Override
	public void onPauseInternal() {
		if (libPush != null) {
			libPush.onActivityPaused();
		}
	}

	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
		if (libPush != null) {
			libPush.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Permission results are not passed to libPush.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onStartInternal() {
		if (libPush != null) {
			libPush.onActivityStarted();
		}
	}

	@Override
	public void onStopInternal() {
		if (libPush != null) {
			libPush.onActivityStopped();
		}
	}

	@Override
	public void onRestartInternal() {
		if (libPush != null) {
			libPush.onActivityRestarted();
		}
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
		if (libPush != null) {
			libPush.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
		if (libPush != null) {
			libPush.onNewIntent(intent);
		}
	}

	@Override
	public void onDestroyInternal() {
		if (libPush != null) {
			libPush.onActivityDestroyed();
		}
	}
}
