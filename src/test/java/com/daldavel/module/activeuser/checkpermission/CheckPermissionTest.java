package com.daldavel.module.activeuser.checkpermission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.daldavel.module.activeuser.ActiveUserCheckPermission;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.activeuser.ActiveUserNetwork;
import com.daldavel.module.activeuser.useragree.AgreementUIActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionTest {
	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private Engine engine;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		engine = Engine.start();
		shadowOf(engine.activity.getApplication()).denyPermissions(PHONE);
		shadowOf(engine.activity.getApplication()).grantPermissions(STORAGE);
		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, "en");
		CheckPermission.getInstance().setListener(null);
		ActiveUserCheckPermission.getInstance().setListener(null);
	}

	private AgreementUIActivity openStartedCheck() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(engine.activity).getNextStartedActivity();
		assertEquals(CheckPermission.CHECK_PERMISSION_ACTION, intent.getAction());
		assertEquals(AgreementUIActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AgreementUIActivity.class, intent).setup().get();
	}

	@Test
	public void okWithNothingDeniedReportsAtOnce() throws Exception {
		shadowOf(engine.activity.getApplication()).grantPermissions(PHONE);
		CheckPermission.getInstance().setListener(() -> calls.add("done"));
		CheckPermission.getInstance().requestPermission(engine.activity);
		AgreementUIActivity ui = openStartedCheck();
		ui.findViewById(ui.getResources().getIdentifier("permissionLayoutButtonOK", "id", ui.getPackageName())).performClick();
		assertEquals(null, shadowOf(ui).getLastRequestedPermission());
		assertEquals("[done]", calls.toString());
	}

	@Test
	public void theOlderCheckShowsItsGuidePagesAndAsksForItsPermissions() throws Exception {
		ActiveUserCheckPermission.getInstance().setListener(() -> calls.add("older"));
		ActiveUserCheckPermission.getInstance().requestPermission(engine.activity);
		AgreementUIActivity ui = openStartedCheck();
		CheckPermissionUILayout pages = (CheckPermissionUILayout) ((android.view.ViewGroup) ui.findViewById(android.R.id.content)).getChildAt(0);
		pages.finish();
		ShadowActivity.PermissionsRequest asked = shadowOf(ui).getLastRequestedPermission();
		assertArrayEquals(new String[] { PHONE }, asked.requestedPermissions);
		ui.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("[older]", calls.toString());
	}

	@Test
	public void theCaseAndTheNoticeFollowWhatIsDenied() throws Exception {
		CheckPermission check = CheckPermission.getInstance();
		check.setEnableRequestStoragePermission();
		shadowOf(engine.activity.getApplication()).denyPermissions(STORAGE);
		assertEquals(1, check.getCheckPermissionCase(engine.activity));
		ActiveUserNetwork.ReceivedConfigurationData notice = check.getLocalization(engine.activity);
		assertEquals(1, notice.notice_show);
		assertEquals(3, notice.notice_action);
		assertEquals("Request Permission", notice.notice_title);
		assertEquals("OK", notice.notice_button);
		assertTrue(notice.notice_message, notice.notice_message.contains("access the storage space and for device identification"));

		shadowOf(engine.activity.getApplication()).grantPermissions(STORAGE);
		assertEquals(3, check.getCheckPermissionCase(engine.activity));
		assertTrue(check.getLocalization(engine.activity).notice_message.contains("required for device identification"));

		shadowOf(engine.activity.getApplication()).grantPermissions(PHONE);
		shadowOf(engine.activity.getApplication()).denyPermissions(STORAGE);
		assertEquals(5, check.getCheckPermissionCase(engine.activity));
		assertTrue(check.getLocalization(engine.activity).notice_message.contains("required to access the storage space to play"));

		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, "ko");
		assertEquals("확인", check.getLocalization(engine.activity).notice_button);

		shadowOf(engine.activity.getApplication()).grantPermissions(STORAGE);
		assertEquals(0, check.getCheckPermissionCase(engine.activity));
		assertEquals(0, check.getLocalization(engine.activity).notice_show);
	}
}
