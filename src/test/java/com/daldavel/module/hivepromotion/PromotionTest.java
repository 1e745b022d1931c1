package com.daldavel.module.hivepromotion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.Promotion.PromotionViewResultType;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest
{
  private Engine engine;

  /** The results a view listener got, as "TYPE message". */
  static class Results implements Promotion.PromotionViewListener
  {
    final List<String> got = new ArrayList<String>();

    public void onPromotionView(ResultAPI error, PromotionViewResultType type)
    {
      got.add(type + " " + error.getMessage());
    }
  }

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
    Configuration.setZone(Configuration.ZoneType.TEST);
    Promotion.init(engine.activity);
    Property.getInstance().loadProperties(engine.activity);
  }

  static void await(BooleanSupplier done) throws InterruptedException
  {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("timed out", done.getAsBoolean());
  }

  static JSONObject sent(String path) throws Exception
  {
    return new JSONObject(StubServer.last(path).body);
  }

  static PromotionDialog shownPromotion()
  {
    return (PromotionDialog) ShadowDialog.getLatestDialog();
  }

  static boolean link(PromotionView view, String url)
  {
    return shadowOf(view.getWebView()).getWebViewClient().shouldOverrideUrlLoading(view.getWebView(), url);
  }

  static android.view.View find(android.view.View parent, String id)
  {
    return parent.findViewById(Resource.getViewId(parent.getContext(), id));
  }

  @Test
  public void directContentsOpenWithoutRequest() throws Exception
  {
    int before = StubServer.requests().size();
    Results results = new Results();
    Promotion.showCustomContents(Promotion.PromotionCustomType.DIRECT, "event9", "uid-7", results);
    await(() -> results.got.size() == 1);
    assertEquals(before, StubServer.requests().size());
    PromotionView view = (PromotionView) shownPromotion().mMainLayout.getChildAt(0);
    assertTrue(link(view, "hivepromotion://close"));
    await(() -> results.got.size() == 2);
  }

  static TextView button(Dialog dialog, String id)
  {
    return (TextView) dialog.findViewById(Resource.getViewId(dialog.getContext(), id));
  }

  @Test
  public void exitDialogButtonsGiveTheirResults() throws Exception
  {
    String[][] cases = {
      {"promotion_popup_dialog_3button_1_left", "close", "[OPENED Success. null, CLOSED Success. CLOSE, NEED_TO_EXIT Success. EXIT]"},
      {"promotion_popup_dialog_3button_2_center", "cancel", "[OPENED Success. null, CLOSED Success. CANCEL]"},
      {"promotion_popup_dialog_3button_3_right", "more", "[OPENED Success. null, CLOSED Success. MORE]"},
    };
    for (String[] c : cases) {
      Results results = new Results();
      Promotion.showExit("uid-7", results);
      await(() -> results.got.size() == 1);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals("Quit the game?", button(dialog, "promotion_popup_dialog_title").getText().toString());
      button(dialog, c[0]).performClick();
      await(() -> results.got.size() > 1 && !dialog.isShowing());
      assertEquals(c[2], results.got.toString());
      await(() -> StubServer.last("/api/moregames/click") != null);
      await(() -> {
        try {
          return c[1].equals(sent("/api/moregames/click").getJSONObject("promotion").getString("type_button"));
        } catch (Exception e) {
          return false;
        }
      });
    }
    assertTrue(shadowOf(engine.activity).getNextStartedActivity().getDataString().startsWith("http://test-promotion.platform.example/moregames?appid="));
  }

  static class Infos implements Promotion.PromotionBadgeInfoListener, Promotion.PromotionViewInfoListener
  {
    ResultAPI result;
    List<?> info;

    public void onReceiveInfo(ResultAPI error, ArrayList info)
    {
      this.info = info;
      result = error;
    }
  }

  @Test
  public void badgeIsNotNewOnceItsKindWasAskedForSinceItStarted() throws Exception
  {
    com.daldavel.module.hivepromotion.impl.promotion.PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NEWS);
    Infos infos = new Infos();
    Promotion.getBadgeInfo("uid-7", infos);
    await(() -> infos.result != null);
    assertEquals(3, infos.info.size());
    for (Object badge : infos.info)
      assertTrue(((Promotion.PromotionBadge) badge).target != Promotion.PromotionBadgeTarget.NEWS);
  }

  @Test
  public void sharedImagesLeaveTheAppAsContentAddresses() throws Exception
  {
    File image = new File(engine.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png");
    image.getParentFile().mkdirs();
    assertTrue(image.createNewFile());
    // as Android does for an app that targets Android 7 or later
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
    List<Boolean> shared = new ArrayList<Boolean>();
    try {
      PlatformHelper.shareMedia(new String[] { image.getPath() }, "look", shared::add);
    } finally {
      StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }
    assertEquals("[true]", shared.toString());
    Intent sent = shadowOf(engine.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals("content", sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0).getScheme());
  }
}
