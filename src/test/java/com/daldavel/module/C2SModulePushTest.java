package com.daldavel.module;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.engine.Engine;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2SModulePushTest {
	private Engine engine;

	private void start() throws Exception {
		engine = Bridge.start();
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
	}

	private String play(String method, String arg, int handler) throws Exception {
		return engine.play("C2SModulePush." + method + " " + json(arg) + " " + handler);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) engine.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private int noticeId(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("noticeID", 0);
	}

	@Test
	public void registerSchedulesTheLocalPush() throws Exception {
		start();
		String output = play("Register", "{\"pushId\":7,\"after\":60,\"title\":\"Hearts are full\",\"message\":\"Come back\"}", 30);
		assertHas(output, "JNIComplete(30, {\"pushId\":7.0,\"after\":60.0,\"title\":\"Hearts are full\",\"message\":\"Come back\"}, 0, null)");
		assertEquals(1, alarms().size());
		assertEquals(7, noticeId(alarms().get(0)));
		assertEquals(60000, alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 1000);
		assertEquals("Hearts are full", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void unregisterCancelsTheListedOrSinglePushes() throws Exception {
		start();
		play("Register", "{\"pushId\":7,\"after\":60}", 30);
		play("Register", "{\"pushId\":8,\"after\":120}", 31);
		play("Register", "{\"pushId\":9,\"after\":180}", 32);
		assertHas(play("Unregister", "{\"pushId\":[7,9]}", 33), "JNIComplete(33, {\"pushId\":[7,9]}, 0, null)");
		assertEquals(1, alarms().size());
		assertEquals(8, noticeId(alarms().get(0)));
		assertHas(play("Unregister", "{\"pushId\":\"8\"}", 34), "JNIComplete(34, {\"pushId\":[8]}, 0, null)");
		assertEquals(0, alarms().size());
	}

	@Test
	public void descriptionChangesAndAnswersTheSettings() throws Exception {
		start();
		String output = play("Description", "{\"usePush\":false,\"sound\":false,\"useNight\":true}", 35);
		assertHas(output, "JNIComplete(35, {");
		assertHas(output, "\"usePush\":false");
		assertHas(output, "\"sound\":false");
		assertHas(output, "\"vibrate\":true");
		assertHas(output, "\"useNight\":true");
		assertHas(output, "\"pushToken\":\"APA91");
		assertEquals(2, C2SModule.push.libPush.getPush());
		assertEquals(1, C2SModule.push.libPush.getAgreeNight());
		// with nothing to change it answers what is kept
		assertHas(play("Description", "{}", 36), "\"usePush\":false");
	}

	@Test
	public void mistakesGiveTheirErrors() throws Exception {
		start();
		for (String method : new String[] {"Register", "Unregister", "Description"})
			assertHas(engine.play("C2SModulePush." + method + " {bad 40"), " : InvalidJsonFormat");
		assertHas(play("Register", "{\"after\":60}", 41), "= pushId is missing : InvalidArg");
		assertHas(play("Register", "{\"pushId\":7}", 42), "= after is missing : InvalidArg");
		assertHas(play("Unregister", "{}", 43), "= idList is missing : InvalidArg");
		assertHas(play("Unregister", "{\"pushId\":true}", 44), "= idList type is invalid : InvalidArg");
		assertEquals(0, alarms().size());
	}
}
