package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class C2SModule {
	public static WeakReference<Activity> weakActivity;
	public static C2SModuleResultDelegate delegate;
	public static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(C2SModuleArgument.class, new C2SModuleArgumentDeserializer()).create();

	public static C2SModuleSocial social;
	public static C2SModuleSns sns;
	public static C2SModuleInapp inapp;
	public static C2SModuleHiveIAP hiveiap;
	public static C2SModulePush push;
	public static C2SModulePromotion promotion;
	public static C2SModuleHivePromotion hivePromotion;
	public static C2SModuleTracker tracking;
	public static C2SModuleEngagement engagement;

	public static final C2SModuleCompletionHandlerList completionHandlerList = new C2SModuleCompletionHandlerList();

	public static class C2SModuleCompletionHandlerList {
		private final Map<C2SModuleApi, LinkedList<C2SModuleCompletionHandler>> handlers =
				new EnumMap<C2SModuleApi, LinkedList<C2SModuleCompletionHandler>>(C2SModuleApi.class);

		public synchronized void Push(C2SModuleApi api, C2SModuleCompletionHandler handler) {
			LinkedList<C2SModuleCompletionHandler> waiting = handlers.get(api);
			if (waiting == null) {
				waiting = new LinkedList<C2SModuleCompletionHandler>();
				handlers.put(api, waiting);
			}
			waiting.add(handler);
		}

		public void Pop(final C2SModuleApi api, final C2SModuleArgument argument, final C2SModuleError error) {
			C2SModuleCompletionHandler handler;
			synchronized (this) {
				LinkedList<C2SModuleCompletionHandler> waiting = handlers.get(api);
				handler = waiting == null ? null : waiting.pollLast();
			}
			if (handler == null && delegate != null) {
				handler = new C2SModuleCompletionHandler() {
					public void onComplete(C2SModuleArgument arg, C2SModuleError err) {
						delegate.C2SModuleResult(api, arg, err);
					}
				};
			}
			Run(handler, argument, error);
		}

		public static void Run(final C2SModuleCompletionHandler handler, final C2SModuleArgument argument,
				final C2SModuleError error) {
			if (handler == null)
				return;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				handler.onComplete(argument, error);
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					handler.onComplete(argument, error);
				}
			});
		}
	}

	public static class C2SModuleArgumentDeserializer implements JsonDeserializer<C2SModuleArgument> {
		public C2SModuleArgument deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			if (!json.isJsonObject())
				throw new JsonParseException("not a JSON object: " + json);
			return argument(json.getAsJsonObject());
		}

		private static C2SModuleArgument argument(JsonObject object) {
			C2SModuleArgument argument = new C2SModuleArgument();
			for (Map.Entry<String, JsonElement> entry : object.entrySet())
				argument.put(entry.getKey(), value(entry.getValue()));
			return argument;
		}

		private static Object value(JsonElement element) {
			if (element == null || element.isJsonNull())
				return null;
			if (element.isJsonObject())
				return argument(element.getAsJsonObject());
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();
				Object[] values = new Object[array.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = value(array.get(i));
				return values;
			}
			JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isBoolean())
				return primitive.getAsBoolean();
			if (primitive.isNumber())
				return primitive.getAsDouble();
			return primitive.getAsString();
		}
	}

	public abstract void onStartInternal();
	public abstract void onRestartInternal();
	public abstract void onResumeInternal();
	public abstract void onPauseInternal();
	public abstract void onStopInternal();
	public abstract void onDestroyInternal();
	public abstract void onActivityResultInternal(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntentInternal(Intent intent);
	public abstract void onWindowFocusChangedInternal(boolean hasFocus);
	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	private static C2SModule[] modules() {
		return new C2SModule[] { social, sns, inapp, hiveiap, push, promotion, hivePromotion, tracking, engagement };
	}

	public static void onMainActivityStart() {
		for (C2SModule module : modules()) if (module != null) module.onStartInternal();
	}

	public static void onMainActivityRestart() {
		for (C2SModule module : modules()) if (module != null) module.onRestartInternal();
	}

	public static void onMainActivityResume() {
		for (C2SModule module : modules()) if (module != null) module.onResumeInternal();
	}

	public static void onMainActivityPause() {
		for (C2SModule module : modules()) if (module != null) module.onPauseInternal();
	}

	public static void onMainActivityStop() {
		for (C2SModule module : modules()) if (module != null) module.onStopInternal();
	}

	public static void onMainActivityDestroy() {
		for (C2SModule module : modules()) if (module != null) module.onDestroyInternal();
	}

	public static void onMainActivityResult(int requestCode, int resultCode, Intent data) {
		for (C2SModule module : modules()) if (module != null) module.onActivityResultInternal(requestCode, resultCode, data);
	}

	public static void onMainActivityNewIntent(Intent intent) {
		for (C2SModule module : modules()) if (module != null) module.onNewIntentInternal(intent);
	}

	public static void onMainActivityWindowFocusChanged(boolean hasFocus) {
		for (C2SModule module : modules()) if (module != null) module.onWindowFocusChangedInternal(hasFocus);
	}

	public static void onMainActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (C2SModule module : modules()) if (module != null) module.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
