package com.daldavel.module.userengagement;

import android.os.Looper;

import com.daldavel.module.userengagement.UserEngagementNetwork.UserEngagementServerType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserEngagementTest
{
  private Engine engine;
  private UserEngagement engagement;
  private final List<Object> results = new ArrayList<Object>();

  private final UserEngagementEventCB events = new UserEngagementEventCB() {
    public void onReceiveEvent(String event) { results.add(event); }
    public void onFailedWithScheme(UserEngagementProcessResult result) { results.add(result); }
  };

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
    engagement = UserEngagement.getInstance(engine.activity);
    engagement.setCallback(null);
  }

  private Object process(String url)
  {
    results.clear();
    engagement.processEngagementScheme(url, events);
    assertEquals(1, results.size());
    return results.get(0);
  }

  private String coupon(UserEngagementServerType server, String code, String vid) throws Exception
  {
    final List<String> done = new ArrayList<String>();
    UserEngagementCoupon coupon = new UserEngagementCoupon(UserEngagementCouponPlatformType.UserEngagementCouponPlatformTypeK,
      server, code, "en", vid, "u1", "d1", "info", "1700000000000", engine.activity.getPackageName());
    assertTrue(engagement.consumeCoupon(coupon, new UserEngagementCouponCB() {
      public void onConsumeCouponCompleted(UserEngagementCouponResult result, String message) {
        synchronized (done) { done.add(result + " " + message); }
      }
    }));
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      synchronized (done) {
        if (!done.isEmpty())
          return done.get(0);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no coupon result");
  }

  @Test
  public void eachSchemeAndHostGivesItsEvent() throws Exception
  {
    String[] schemes = {"push", "interwork", "intent", engine.activity.getPackageName()};
    for (String scheme : schemes)
      for (String host : new String[] {"hive", "game"}) {
        JSONObject event = new JSONObject((String) process(scheme + "://" + host + "/reward/open?item=7&count=2"))
          .getJSONArray("events").getJSONObject(0);
        assertEquals(0, event.getInt("index"));
        assertEquals("{\"scheme\":\"" + scheme + "\",\"host\":\"" + host + "\",\"path\":\"\\/reward\\/open\","
          + "\"query\":{\"item\":\"7\",\"count\":\"2\"}}", event.getJSONObject("event").toString());
      }
  }

  @Test
  public void schemeParserRefusesWhatItDoesNotKnow() throws Exception
  {
    assertEquals(UserEngagementProcessResult.UserEngagementProcessResultInvalidScheme, process("http://game/reward"));
    assertEquals(UserEngagementProcessResult.UserEngagementProcessResultInvalidHost, process("push://shop/reward"));
    assertEquals(UserEngagementProcessResult.UserEngagementProcessResultInvalidParameter, process(null));
    assertEquals(UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat, process("game/reward"));
    JSONObject event = new JSONObject((String) process("push://game/reward")).getJSONArray("events").getJSONObject(0);
    assertEquals(JSONObject.NULL, event.getJSONObject("event").get("query"));
  }

  @Test
  public void schemesWithoutCallbackWaitForIt() throws Exception
  {
    engagement.processEngagementScheme("push://game/a");
    engagement.processEngagementScheme("http://game/b");
    engagement.processEngagementScheme("push://hive/c");
    JSONObject received = new JSONObject(engagement.getReceivedEvents());
    assertEquals(2, received.getJSONArray("events").length());
    assertEquals(1, received.getJSONArray("events").getJSONObject(1).getInt("index"));
    assertEquals("/c", received.getJSONArray("events").getJSONObject(1).getJSONObject("event").getString("path"));
    engagement.processEngagementScheme("intent://game/d");
    engagement.setCallback(events);
    assertEquals(1, results.size());
    assertTrue(results.get(0).toString().contains("\"path\":\"\\/d\""));
  }

  @Test
  public void refusedCouponGivesTheServersCode() throws Exception
  {
    assertEquals("UserEngagementCouponResultAllPaymentFailed coupon refused",
      coupon(UserEngagementServerType.Staging, "SPRING2024", null));
  }

  @Test
  public void unreachableServerGivesNetworkError() throws Exception
  {
    StubServer.stop();
    try {
      assertEquals("UserEngagementCouponResultNetworkError Coupon result error.",
        coupon(UserEngagementServerType.Staging, "SPRING2024", "v9"));
    } finally {
      StubServer.start();
    }
  }

  @Test
  public void couponCodesMapToResults() throws Exception
  {
    assertEquals(UserEngagementCouponResult.UserEngagementCouponResultUsed, UserEngagementCouponResult.valueOf(304));
    assertEquals(UserEngagementCouponResult.UserEngagementCouponResultError, UserEngagementCouponResult.valueOf(123));
  }
}
