package com.daldavel.module.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.ILogger;
import com.adjust.sdk.LogLevel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class C2STrackingManagerTest
{
  private static final String SETTINGS = "{debugMode:true,"
    + "Partytrack:{appID:11,appKey:'pk',Matching:{Login:'pt_login',Purchase:'pt_buy'},optimizeFacebookAd:false},"
    + "Adjust:{appToken:'abcdefghijkl',AppSecretInfo:{secretId:'7',info1:'1',info2:'2',info3:'3',info4:'4'},"
    + "Matching:{Login:'adj_login',Purchase:'adj_buy'}},"
    + "Singular:{apiKey:'sk',secretKey:'ss',Matching:{Login:'sg_login'}}}";

  private Engine engine;
  private final List<String> adjustLog = Collections.synchronizedList(new ArrayList<String>());

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
    // each test starts the manager and Adjust afresh; Adjust's messages are kept through its logger hook
    Field instance = C2STrackingManager.class.getDeclaredField("_instance");
    instance.setAccessible(true);
    instance.set(null, null);
    C2STrackingManager.SetVid(null);
    AdjustTestOptions options = new AdjustTestOptions();
    options.teardown = true;
    options.context = engine.activity;
    Adjust.setTestOptions(options);
    AdjustFactory.setLogger(new ILogger() {
      void log(String message, Object... args) { adjustLog.add(String.format(Locale.US, message, args)); }
      public void setLogLevel(LogLevel level, boolean production) {}
      public void setLogLevelString(String level, boolean production) {}
      public void verbose(String message, Object... args) { log(message, args); }
      public void debug(String message, Object... args) { log(message, args); }
      public void info(String message, Object... args) { log(message, args); }
      public void warn(String message, Object... args) { log(message, args); }
      public void warnInProduction(String message, Object... args) { log(message, args); }
      public void error(String message, Object... args) { log(message, args); }
      public void Assert(String message, Object... args) { log(message, args); }
      public void lockLogLevel() {}
    });
  }

  private C2STrackingManager manager(String settings) throws Exception
  {
    return C2STrackingManager.Start(engine.activity, new JSONObject(settings));
  }

  private static List<String> logged(String tag)
  {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      messages.add(item.msg);
    return messages;
  }

  /** What the module's SDK was given to send. */
  private static List<String> sent(String tag)
  {
    List<String> messages = new ArrayList<String>();
    for (String message : logged(tag))
      if (message.startsWith("event ") || message.startsWith("revenue ") || message.startsWith("payment "))
        messages.add(message);
    return messages;
  }

  /** Waits for Adjust's worker thread to log the message. */
  private boolean adjustLogged(String message) throws InterruptedException
  {
    for (int i = 0; i < 100; i++) {
      synchronized (adjustLog) {
        for (String line : adjustLog)
          if (line.contains(message))
            return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  private static C2SRevenueInfo gems()
  {
    C2SRevenueInfo info = new C2SRevenueInfo();
    info.pid = "gem100";
    info.title = "Gems";
    info.currency = "usd";
    info.amountMicros = 1990000;
    return info;
  }

  @Test
  public void startSetsUpEachModuleFromItsSettings() throws Exception
  {
    manager(SETTINGS);
    assertTrue(logged("Singular").contains("init sk"));
    assertTrue(logged("PartyTrack").contains("start 11 optimize true"));
    assertTrue(adjustLogged("Adjust is running in Sandbox mode"));
    assertTrue(adjustLogged("secret_id=\"7\""));
    assertTrue(adjustLogged("Added package 1 (session)"));
  }

  @Test
  public void moduleWithoutKeysIsNotStarted() throws Exception
  {
    manager("{debugMode:false, Singular:{apiKey:'',secretKey:'ss',Matching:{Login:'sg_login'}}}");
    assertEquals(Collections.emptyList(), logged("Singular"));
    assertEquals(Collections.emptyList(), logged("PartyTrack"));
  }


  @Test
  public void revenueFromPidUsesTheItemList() throws Exception
  {
    C2STrackingManager manager = manager(SETTINGS);
    manager.SetItemList(new ArrayList<C2SRevenueInfo>(List.of(gems())));
    manager.SendRevenueEventFromPid("unknown");
    manager.SendRevenueEventFromPid("gem100");
    assertEquals(List.of("payment Gems 1.99 usd x1"), sent("PartyTrack"));
    assertTrue(adjustLogged("(event(1.99000 usd, 'adj_buy'))"));
  }

  @Test
  public void setVidNamesTheUserOfLaterEvents() throws Exception
  {
    C2STrackingManager.SetVid("v42");
    manager(SETTINGS).SendEvent("Login");
    assertTrue(logged("Singular").contains("event sg_login user v42"));
  }
}
