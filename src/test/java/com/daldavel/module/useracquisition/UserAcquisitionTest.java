package com.daldavel.module.useracquisition;

import android.os.Looper;

import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.manager.ModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAcquisitionTest
{
  private UserAcquisition ua;
  private UAResult result;
  private UAData data;

  @Before
  public void start() throws Exception
  {
    ua = UserAcquisition.getInstance(Engine.start().activity);
    ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.STAGING_SERVER);
  }

  private final UserAcquisitionInterface.OnRequestUADataListener dataListener = new UserAcquisitionInterface.OnRequestUADataListener() {
    public void onRequestUADataListener(UAResult r, UAData d) {
      data = d;
      result = r;
    }
  };

  private final UserAcquisitionInterface.OnRequestUATypeListener typeListener = new UserAcquisitionInterface.OnRequestUATypeListener() {
    public void onRequestUATypeListener(UAResult r, UAData d) {
      data = d;
      result = r;
    }
  };

  private void awaitResult() throws InterruptedException
  {
    long end = System.currentTimeMillis() + 15000;
    while (result == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("timed out", result != null);
  }

  @Test
  public void serverRefusalAndUnreachableServerGiveTheirFailureCodes() throws Exception
  {
    ua.requestUAData(null, "u301", "d301", "", dataListener);
    awaitResult();
    assertEquals(UserAcquisition.USER_ACQUISITION_RESPONSE_FAIL, result.getResultCode());
    assertTrue(result.isFailure());
    assertNull(data);

    result = null;
    StubServer.stop();
    try {
      ua.requestUAData("v302", "u302", "d302", "", dataListener);
      awaitResult();
    } finally {
      StubServer.start();
    }
    assertEquals(UserAcquisition.USER_ACQUISITION_BAD_RESPONSE, result.getResultCode());
  }

  @Test
  public void requestUATypeRefusesOtherTypesWithoutARequest() throws Exception
  {
    int before = StubServer.requests().size();
    C2SModuleArgument type = new C2SModuleArgument();
    type.put("type", "invite");
    ua.requestUAType("v304", "u304", "d304", "", type, typeListener);
    awaitResult();
    assertEquals(UserAcquisition.USER_ACQUISITION_RESULT_FAIL, result.getResultCode());
    assertEquals(before, StubServer.requests().size());
  }
}
