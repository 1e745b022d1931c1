package com.daldavel.module;

import com.daldavel.module.manager.ModuleManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.engine.Engine;

import static org.junit.Assert.assertTrue;

/**
 * The bridge tests' start: the process state a new start would have (no modules, no library
 * singletons of an earlier test's activity), MainActivity started by the engine runner, and
 * Initialize played as the engine plays it.
 */
final class Bridge {
	/** Initialize's settings for the staging servers. */
	static final String STAGING = "\"useDevelop\":true,\"showNotice\":false,\"Sns\":{\"useStaging\":true}";

	private static final String[] SINGLETONS = {
		"com.daldavel.module.hiveiap.HiveIAP", "com.daldavel.module.hiveiap.google.PlayStore",
		"com.daldavel.module.hiveiap.onestore.OneStore", "com.daldavel.module.hiveiap.lebi.LebiStore",
		"com.daldavel.module.hiveiap.HiveIAPProperties", "com.daldavel.module.hiveiap.NotSupportMarket",
		"com.daldavel.module.push.Push", "com.daldavel.module.tracking.C2STrackingManager",
		"com.daldavel.module.mercury.Mercury",
		"com.daldavel.module.hiveauth.adult.HiveAdultAuthorization", "com.daldavel.module.useracquisition.UserAcquisition",
		"com.daldavel.module.activeuser.checkpermission.CheckPermission", "com.daldavel.module.hivepromotion.impl.PromotionImpl",
	};

	private Bridge() {
	}

	static Engine start() throws Exception {
		C2SModule.social = null;
		C2SModule.sns = null;
		C2SModule.inapp = null;
		C2SModule.hiveiap = null;
		C2SModule.push = null;
		C2SModule.promotion = null;
		C2SModule.hivePromotion = null;
		C2SModule.tracking = null;
		C2SModule.engagement = null;
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.LIVE_SERVER);
		com.daldavel.module.hivepromotion.Configuration.setZone(null);
		com.daldavel.module.manager.ModuleEngagement.setIsLoggedIn(false);
		return Engine.start();
	}

	/** A JSON argument as a script word. */
	static String json(String json) {
		return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Plays Initialize with the staging settings and the given modules; returns what it printed. */
	static String initialize(Engine engine, String modules) throws Exception {
		String output = engine.play("C2SModuleSocial.Initialize " + json("{" + STAGING + modules + "}") + " 11", "JNIComplete(11, ");
		assertHas(output, "JNIComplete(11, {");
		return output;
	}

	/** Runs a player's action until the engine has been handed what is expected; returns what was printed. */
	static String after(Engine engine, Engine.Action action, String expected) throws Exception {
		String output = engine.act(action, expected);
		assertHas(output, expected);
		return output;
	}

	static void assertHas(String output, String expected) {
		assertTrue(output, output.contains(expected));
	}
}
