package com.daldavel.module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleTrackerTest {
	/** Initialize's "Tracking" settings: the tracking modules with their keys and event names. */
	private static final String TRACKING = ",\"Tracking\":{\"debugMode\":false,"
		+ "\"Partytrack\":{\"appID\":11,\"appKey\":\"pk\",\"Matching\":{\"Login\":\"pt_login\"},\"optimizeFacebookAd\":false},"
		+ "\"Singular\":{\"apiKey\":\"sk\",\"secretKey\":\"ss\",\"Matching\":{\"Login\":\"sg_login\"}}}";

	private Engine engine;

	private void start() throws Exception {
		engine = Bridge.start();
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}" + TRACKING);
	}

	private String play(String method, String arg, int handler) throws Exception {
		return engine.play("C2SModuleTracker." + method + " " + json(arg) + " " + handler);
	}

	/** What the module's SDK was given to send (without the user, whom an earlier login may have named). */
	private static List<String> sent(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith("event ") || item.msg.startsWith("revenue ") || item.msg.startsWith("payment "))
				messages.add(item.msg.replaceAll(" user .*", ""));
		return messages;
	}

	@Test
	public void sendEventGoesToEachModule() throws Exception {
		start();
		assertHas(play("SendEvent", "{\"event\":\"Login\"}", 40), "=  : Success");
		assertEquals(List.of("event sg_login"), sent("Singular"));
		assertEquals(List.of("event pt_login"), sent("PartyTrack"));
	}

	@Test
	public void sendEventWithRevenueSendsThePayment() throws Exception {
		start();
		assertHas(play("SendEvent", "{\"event\":\"Purchase\",\"revenue\":{\"title\":\"Gems\",\"description\":\"100 gems\","
			+ "\"itemCount\":2,\"currency\":\"usd\",\"price\":\"1.99\",\"transactionId\":\"t-1\"}}", 41), "=  : Success");
		assertEquals(List.of("revenue USD 1.99 Gems x2"), sent("Singular"));
		assertEquals(List.of("payment Gems 1.99 usd x2"), sent("PartyTrack"));
	}

	@Test
	public void setEnableSwitchesTheNamedModule() throws Exception {
		start();
		assertHas(play("SetEnable", "{\"Singular\":false}", 42), "=  : Success");
		play("SendEvent", "{\"event\":\"Login\"}", 43);
		assertEquals(List.of(), sent("Singular"));
		assertEquals(List.of("event pt_login"), sent("PartyTrack"));
	}

	@Test
	public void mistakesGiveTheirErrors() throws Exception {
		start();
		assertHas(engine.play("C2SModuleTracker.SendEvent {bad 44"), " : InvalidJsonFormat");
		assertHas(engine.play("C2SModuleTracker.SetEnable {bad 45"), " : InvalidJsonFormat");
		assertHas(play("SendEvent", "{}", 46), "= Tracking event name is missing : InvalidArg");
		assertHas(play("SendEvent", "{\"event\":\"Purchase\",\"revenue\":{\"title\":\"Gems\"}}", 47),
			"= Tracking revenue info is missing : InvalidArg");
		assertHas(play("SetEnable", "{}", 48), "= Tracking module name is missing. : InvalidArg");
		assertEquals(List.of(), sent("Singular"));
		assertEquals(List.of(), sent("PartyTrack"));
	}
}
