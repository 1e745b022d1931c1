package com.daldavel.module;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleTest {
	private Engine engine;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		engine = Bridge.start();
	}

	private C2SModuleCompletionHandler handler(final String name) {
		return new C2SModuleCompletionHandler() {
			public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
				results.add(name + " " + argument.getString("n") + " " + (error == null ? "ok" : error.getCode()));
			}
		};
	}

	private static C2SModuleArgument argument(String n) {
		C2SModuleArgument argument = new C2SModuleArgument();
		argument.put("n", n);
		return argument;
	}

	@Test
	public void handlerListAnswersThePushedHandlersOfEachCall() {
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsUser, handler("first"));
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsUser, handler("second"));
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsFriends, handler("friends"));
		C2SModule.completionHandlerList.Pop(C2SModuleApi.SnsUser, argument("1"), null);
		C2SModule.completionHandlerList.Pop(C2SModuleApi.SnsFriends, argument("2"), new C2SModuleError("x", C2SModuleError.Code.FailOperation));
		C2SModule.completionHandlerList.Pop(C2SModuleApi.SnsUser, argument("3"), null);
		assertEquals("[second 1 ok, friends 2 FailOperation, first 3 ok]", results.toString());
	}

	@Test
	public void aResultWithNoHandlerWaitingGoesToTheDelegate() throws Exception {
		assertTrue(engine.act(() -> C2SModule.completionHandlerList.Pop(C2SModuleApi.PushDescription, argument("4"), null))
			.contains("JNIResultDelegate(1, " + C2SModuleApi.PushDescription.ordinal() + ", {\"n\":\"4\"}, 0, null)"));
	}

	@Test
	public void runSkipsANullHandlerAndAnswersOnTheMainThread() throws Exception {
		C2SModule.C2SModuleCompletionHandlerList.Run(null, argument("5"), null);
		final Thread[] answeredOn = new Thread[1];
		Thread worker = new Thread(() -> C2SModule.C2SModuleCompletionHandlerList.Run(
			(argument, error) -> answeredOn[0] = Thread.currentThread(), argument("6"), null));
		worker.start();
		worker.join();
		assertNull(answeredOn[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
	}

	@Test
	public void theEnginesJsonBecomesArguments() {
		C2SModuleArgument argument = C2SModule.gson.fromJson(
			"{\"type\":\"guest\",\"limit\":3,\"show\":true,\"none\":null,\"Sns\":{\"useStaging\":true},\"pidList\":[\"a\",{\"b\":1}]}",
			C2SModuleArgument.class);
		assertEquals("guest", argument.getString("type"));
		assertEquals(Double.valueOf(3), argument.get("limit"));
		assertEquals(3, argument.getInteger("limit"));
		assertTrue(argument.getBoolean("show"));
		assertTrue(argument.containsKey("none"));
		assertTrue(((C2SModuleArgument) argument.getObject("Sns")).getBoolean("useStaging"));
		Object[] pids = argument.getObject("pidList");
		assertEquals("a", pids[0]);
		assertEquals(Double.valueOf(1), ((C2SModuleArgument) pids[1]).get("b"));
	}

	@Test
	public void mainActivityHandsItsLifecycleToTheModules() throws Exception {
		final List<String> events = new ArrayList<String>();
		C2SModule.social = new C2SModuleSocial() {
			@Override public void onStartInternal() { events.add("start"); }
			@Override public void onRestartInternal() { events.add("restart"); }
			@Override public void onResumeInternal() { events.add("resume"); }
			@Override public void onPauseInternal() { events.add("pause"); }
			@Override public void onStopInternal() { events.add("stop"); }
			@Override public void onDestroyInternal() { events.add("destroy"); }
			@Override public void onActivityResultInternal(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
			@Override public void onNewIntentInternal(Intent intent) { events.add("intent " + intent.getAction()); }
			@Override public void onWindowFocusChangedInternal(boolean hasFocus) { events.add("focus " + hasFocus); }
			@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { events.add("permissions " + requestCode); }
		};
		org.robolectric.android.controller.ActivityController<?> controller =
			org.robolectric.Robolectric.buildActivity(
				com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common.MainActivity.class).setup();
		controller.newIntent(new Intent("game.OPEN")).windowFocusChanged(true).pause().stop().restart().start().resume();
		controller.get().startActivityForResult(new Intent("game.VIEW"), 5);
		shadowOf(controller.get()).receiveResult(new Intent("game.VIEW"), 0, null);
		controller.get().onRequestPermissionsResult(7, new String[0], new int[0]);
		controller.pause().stop().destroy();
		for (String event : new String[] { "start", "restart", "resume", "pause", "stop", "destroy", "result 5",
				"intent game.OPEN", "focus true", "permissions 7" })
			assertTrue(events + " lacks " + event, events.contains(event));
		assertEquals("destroy", events.get(events.size() - 1));
	}
}
