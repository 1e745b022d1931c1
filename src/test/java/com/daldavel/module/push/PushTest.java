package com.daldavel.module.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private Engine engine;
	private Push push;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		Field instance = Push.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		push = Push.getInstance(engine.activity);
		push.setUseTestServer(true);
		push.registerCallbackHandler(new PushCallback() {
			public void onReceivedGCMPush(int sequence, int notifyId) { received.add("gcm " + sequence + " " + notifyId); }
			public void onReceivedLocalPush(int sequence, int notifyId) { received.add("local " + sequence + " " + notifyId); }
		});
		push.start();
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) engine.activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) engine.activity.getSystemService(Context.ALARM_SERVICE));
	}

	private static Bundle localPush(int id, long after)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("noticeID", id);
		bundle.putString("title", "Hearts are full");
		bundle.putString("msg", "Come back and play");
		bundle.putLong("after", after);
		return bundle;
	}

	private void deliver(String seq, String id)
	{
		engine.activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
			.setPackage(engine.activity.getPackageName())
			.putExtra("seq", seq).putExtra("noticeID", id).putExtra("title", "Event").putExtra("msg", "Double coins today"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static StubServer.Request registration(String vid) throws InterruptedException
	{
		for (int i = 0; i < 100; i++) {
			StubServer.Request last = StubServer.last("/api/register");
			if (last != null && vid.equals(last.form().get("vid")))
				return last;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void registrationIdAndVidGoToThePushServer() throws Exception
	{
		String regId = push.getRegistrationId();
		assertTrue(regId, regId.startsWith("APA91"));
		push.setVID("v77");
		StubServer.Request registration = registration("v77");
		Map<String, String> form = registration.form();
		assertEquals("test-push.platform.example", registration.host);
		assertEquals("v77", form.get("vid"));
		assertEquals(regId, form.get("reg_id"));
		assertEquals("3", form.get("push"));
	}

	@Test
	public void localPushIsShownWhenItsAlarmFires() throws Exception
	{
		push.registerLocalpush(localPush(7, 60));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(60000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
		assertNull(notifications().getNotification(7));
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = notifications().getNotification(7);
		assertNotNull(notification);
		assertEquals("Hearts are full", shadowOf(notification).getContentTitle());
		assertEquals("Come back and play", shadowOf(notification).getContentText());
		assertEquals(List.of("local 7 7"), received);
	}

	@Test
	public void pushOffShowsAndReportsNothing() throws Exception
	{
		push.setPush(2);
		deliver("12", "5");
		assertEquals(0, notifications().size());
		assertEquals(List.of(), received);
	}

	@Test
	public void soundAndVibrationOffLeaveThemOutOfTheNotification() throws Exception
	{
		deliver("1", "1");
		push.setSound(2);
		push.setVib(2);
		deliver("2", "2");
		int both = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		assertEquals(both, notifications().getNotification(1).defaults & both);
		assertEquals(0, notifications().getNotification(2).defaults & both);
	}

	@Test
	public void whileTheGameRunsPushesAreOnlyShownWhenAsked() throws Exception
	{
		push.onActivityResumed();
		deliver("1", "1");
		push.setOperationGCMPushOnRunning(true);
		deliver("2", "2");
		assertNull(notifications().getNotification(1));
		assertNotNull(notifications().getNotification(2));
		assertEquals(List.of("gcm 1 1", "gcm 2 2"), received);
	}
}
