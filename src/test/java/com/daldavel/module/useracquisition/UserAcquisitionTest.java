package com.daldavel.module.useracquisition;

import android.os.Looper;

import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.manager.ModuleManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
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
  public void requestUADataGivesInviteLinksQrCodeAndCampaigns() throws Exception
  {
    ua.requestUAData("v300", "u300", "d300", "{\"server\":\"s1\"}", dataListener);
    awaitResult();
    assertEquals(UserAcquisition.USER_ACQUISITION_RESULT_OK, result.getResultCode());
    assertTrue(data.getInviteCommonLink(), data.getInviteCommonLink().endsWith("&vid=v300"));
    assertTrue(data.getInviteHivemsgLink().endsWith("&via=hivemsg"));
    // the invite link's QR code, a PNG picture
    assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(data.getQrcode(), 4));
    assertEquals(1, data.getEachCampaignList().length);
    assertEquals(10, data.getEachCampaignList()[0].getItem().getInt("gem"));
    assertEquals(5, data.getEachCampaignList()[0].getLimit());
    assertEquals(0, data.getStageCampaignList().length);
    JSONObject sent = new JSONObject(StubServer.last("/ua/user").body);
    assertEquals("d300", sent.getString("did"));
    assertEquals("{\"server\":\"s1\"}", sent.getString("additionalinfo"));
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
