package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.useragree.AgreementUIActivity;
import com.daldavel.module.manager.ModuleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleSocialTest {
	private Engine engine;

	@Before
	public void start() throws Exception {
		engine = Bridge.start();
	}

	@Test
	public void initializeWithHiveIapAndHivePromotion() throws Exception {
		String output = Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(output, "\"did\":\"");
		assertHas(output, "JNIResultDelegate(1, " + C2SModuleApi.HiveIapInitialize.ordinal() + ", {\"marketIds\":[");
		assertNotNull(C2SModule.hiveiap);
		assertNotNull(C2SModule.hivePromotion);
		assertNull(C2SModule.inapp);
		assertNull(C2SModule.promotion);
		assertNull(C2SModule.tracking);
	}

	@Test
	public void initializeWithTheLegacyInappAndPromotion() throws Exception {
		Bridge.initialize(engine, ",\"Inapp\":{\"marketTarget\":\"ozstore\",\"pidList\":[\"gem_100\"],\"useStaging\":true},\"Promotion\":{}");
		assertNotNull(C2SModule.inapp);
		assertNotNull(C2SModule.promotion);
		assertNull(C2SModule.hiveiap);
		assertNull(C2SModule.hivePromotion);
	}

	@Test
	public void initializeWithTracking() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{},\"Tracking\":{\"Singular\":{\"apiKey\":\"key\",\"secretKey\":\"secret\",\"Matching\":{}}}");
		assertTrue(ShadowLog.getLogsForTag("Singular").stream().anyMatch(item -> item.msg.equals("init key")));
	}

	@Test
	public void initializeReachesTheSandboxAndLiveServers() throws Exception {
		String[][] modes = { { "\"useSandbox\":true,", "sandbox-login.gateway.example" }, { "", "login.gateway.example" } };
		for (String[] mode : modes) {
			engine = Bridge.start();
			engine.activity.getPreferences(Activity.MODE_PRIVATE).edit().clear().commit(); // a first start in this mode
			assertHas(engine.play("C2SModuleSocial.Initialize " + json("{" + mode[0] + "\"showNotice\":false,\"HiveIAP\":{},\"HivePromotion\":{}}") + " 11",
				"JNIComplete(11, "), "\"isPGSLogin\":true,\"did\":\"");
			assertEquals(mode[1], StubServer.last("/api/preLogin").host);
		}
	}

	@Test
	public void firstInitializeAsksForTheAgreement() throws Exception {
		assertHas(engine.play("C2SModuleSocial.Initialize " + json("{" + Bridge.STAGING + ",\"checkAgreement\":true,\"agreementColorType\":1,"
			+ "\"HiveIAP\":{},\"HivePromotion\":{}}") + " 11"), "dialog Agree to the terms of " + engine.activity.getPackageName() + "?");
		assertHas(engine.act(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(),
			"JNIComplete(11, "), "\"isPGSLogin\":true,\"did\":\"");
	}

	@Test
	public void initializeRefusesBadJsonAndAnInitializationInProgress() throws Exception {
		assertHas(engine.play("C2SModuleSocial.Initialize \"{bad\" 11"), ": InvalidJsonFormat");
		String arguments = json("{" + Bridge.STAGING.replace("\"showNotice\":false", "\"showNotice\":true") + ",\"HiveIAP\":{},\"HivePromotion\":{}}");
		assertHas(engine.play("C2SModuleSocial.Initialize " + arguments + " 11"), "dialog Maintenance is planned for tonight.");
		assertHas(engine.play("C2SModuleSocial.Initialize " + arguments + " 12"), "init progress : OperationPending");
		assertHas(engine.act(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()),
			"\"isPGSLogin\":true,\"did\":\"");
	}

	@Test
	public void noticeInfoAndShow() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(engine.play("C2SModuleSocial.Info " + json("{\"type\":\"notice\"}") + " 21"),
			"JNIComplete(21, {\"data\":{\"notice_show\":1,");
		assertHas(engine.play("C2SModuleSocial.Show " + json("{\"type\":\"notice\"}") + " 22"), "dialog Maintenance is planned for tonight.");
		assertHas(engine.act(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()),
			"JNIComplete(22, {\"state\":\"close\",\"type\":\"notice\"}, 0, null)");
		assertHas(engine.play("C2SModuleSocial.Info {} 23"), "type is missing : InvalidArg");
	}

	@Test
	public void termsOpenTheTermsPage() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(engine.play("C2SModuleSocial.Show " + json("{\"type\":\"terms\",\"redirectURL\":\"game://back\"}") + " 24"),
			"started http://test.activeuser.vendor-net.example/terms?appid=" + engine.activity.getPackageName() + "&redirect=game%3A%2F%2Fback");
	}

	@Test
	public void requestPermissionShowsThePermissionCheckAndReportsIt() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		String started = engine.play("C2SModuleSocial.Show " + json("{\"type\":\"requestPermission\"}") + " 25");
		started = started.substring(started.indexOf("started ") + "started ".length());
		Intent intent = Intent.parseUri(started.substring(0, started.indexOf(";end") + ";end".length()), 0);
		assertEquals(AgreementUIActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.daldavel.module.activeuser.CHECK_PERMISSION", intent.getAction());
		Activity ui = Robolectric.buildActivity(AgreementUIActivity.class, intent).setup().get();
		ui.findViewById(ui.getResources().getIdentifier("permissionLayoutButtonOK", "id", ui.getPackageName())).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(ui).getLastRequestedPermission();
		shadowOf(engine.activity.getApplication()).grantPermissions(asked.requestedPermissions);
		assertHas(engine.act(() -> ui.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
			new int[] { PackageManager.PERMISSION_GRANTED })), "JNIComplete(25, {\"type\":\"requestPermission\",\"isChecked\":true}, 0, null)");
	}

	@Test
	public void requestPermissionWithNothingDeniedReportsAtOnce() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		shadowOf(engine.activity.getApplication()).grantPermissions(CheckPermission.getInstance().getDeniedPermissionList(engine.activity));
		assertHas(engine.play("C2SModuleSocial.Show " + json("{\"type\":\"requestPermission\"}") + " 25"), "JNIComplete(25, {\"type\":\"requestPermission\",");
	}

	@Test
	public void adultAuthNeedsALoggedInPlayer() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		C2SModuleLoginUserInfo.getInstance().clear();
		assertHas(engine.play("C2SModuleSocial.Show " + json("{\"type\":\"adultAuth\"}") + " 26"), ": InvalidArg");
		engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12");
		assertHas(engine.play("C2SModuleSocial.Show " + json("{\"type\":\"adultAuth\"}") + " 26"),
			"JNIComplete(26, {\"type\":\"adultAuth\",\"message\":");
	}

	@Test
	public void gameInfoAndCountry() throws Exception {
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(engine.play("C2SModuleSocial.SetGameInfo " + json("{\"serverId\":\"kr1\",\"gameLanguage\":\"ko\"}")), "= ");
		assertEquals("kr1", ModuleData.getInstance(engine.activity).getServerId());
		assertEquals("ko", ModuleData.getInstance(engine.activity).getGameLanguage());
		assertHas(engine.play("C2SModuleSocial.SetGameInfo {}"), "Invalid argument. : InvalidArg");
		assertHas(engine.play("C2SModuleSocial.GetHiveCountryCode"), "= US"); // the device's, as the active-user server answered
	}
}
