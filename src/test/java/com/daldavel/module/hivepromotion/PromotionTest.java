package com.daldavel.module.hivepromotion;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.Promotion.PromotionViewResultType;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

  static void touch(android.view.View view, int action)
  {
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0, 0, 0));
  }

  static android.view.View find(android.view.View parent, String id)
  {
    return parent.findViewById(Resource.getViewId(parent.getContext(), id));
  }

  @Test
  public void bannerOpensBannerViewThatItsCloseButtonCloses() throws Exception
  {
    Results results = new Results();
    Promotion.showPromotion(Promotion.PromotionViewType.BANNER, true, "uid-7", results);
    await(() -> results.got.size() == 1);
    assertEquals("off", sent("/api/init").getJSONObject("promotion").getString("forced"));
    PromotionView view = (PromotionView) shownPromotion().mMainLayout.getChildAt(0);
    assertEquals("PromotionViewBanner", view.getClass().getSimpleName());

    touch(find(view, "iv_promotion_view_custom_lower_right_outline"), android.view.MotionEvent.ACTION_UP);
    await(() -> results.got.size() == 2);
    assertEquals("CLOSED Success. null", results.got.get(1));
  }

  @Test
  public void customContentsChooseTheirViews() throws Exception
  {
    Object[][] cases = {
      {Promotion.PromotionCustomType.VIEW, "custom_view", "PromotionCustomViewFullscreen"},
      {Promotion.PromotionCustomType.BOARD, "custom_board", "PromotionCustomViewBanner"},
      {Promotion.PromotionCustomType.SPOT, "spot", "PromotionViewFullscreen"},
    };
    for (Object[] c : cases) {
      Results results = new Results();
      Promotion.showCustomContents((Promotion.PromotionCustomType) c[0], "event7", "uid-7", results);
      await(() -> results.got.size() == 1);
      JSONObject promotion = sent("/api/init").getJSONObject("promotion");
      assertEquals(c[1], promotion.getString("type_webview"));
      assertEquals("event7", promotion.getString("content_key"));
      PromotionView view = (PromotionView) shownPromotion().mMainLayout.getChildAt(0);
      assertEquals(c[2], view.getClass().getSimpleName());
      if (c[1].equals("spot"))
        link(view, "hivepromotion://close");
      else
        find(view, "promotion_customview_v2_btn_close").performClick();
      await(() -> results.got.size() == 2);
      assertEquals("CLOSED Success. null", results.got.get(1));
    }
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

  @Test
  public void offerwallOpensItsOwnDialog() throws Exception
  {
    Results results = new Results();
    Promotion.showOfferwall("uid-7", results);
    await(() -> results.got.size() == 1);
    assertEquals("OPENED Success. null", results.got.get(0));
    assertEquals(Promotion.OfferwallState.ENABLED, Promotion.getOfferwallState());
    PromotionView view = (PromotionView) shownPromotion().mMainLayout.getChildAt(0);
    touch(find(view, "iv_promotion_view_full_close_button"), android.view.MotionEvent.ACTION_UP);
    await(() -> results.got.size() == 2);
    assertEquals("CLOSED Success. null", results.got.get(1));
  }

  static TextView button(Dialog dialog, String id)
  {
    return (TextView) dialog.findViewById(Resource.getViewId(dialog.getContext(), id));
  }

  @Test
  public void reviewOpensTheStoreOnOk() throws Exception
  {
    Results results = new Results();
    Promotion.showReview("uid-7", results);
    await(() -> results.got.size() == 1);
    Dialog dialog = ShadowDialog.getLatestDialog();
    String appId = Configuration.getAppId();
    assertEquals("Rate " + appId + " in the store.", button(dialog, "promotion_popup_dialog_message").getText().toString());
    TextView ok = button(dialog, "promotion_popup_dialog_3button_3_right");
    assertEquals("Rate", ok.getText().toString());
    ok.performClick();
    await(() -> results.got.size() == 2);
    assertEquals("CLOSED Success. OK", results.got.get(1));
    assertEquals("market://details?id=" + appId, shadowOf(engine.activity).getNextStartedActivity().getDataString());
    await(() -> StubServer.last("/api/review/click") != null);
    assertEquals("ok", sent("/api/review/click").getJSONObject("promotion").getString("type_button"));
  }

  @Test
  public void nativeReviewShowsTheReviewDialog() throws Exception
  {
    int before = StubServer.requests().size();
    Promotion.showNativeReview("uid-7", new Results());
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    button(ShadowDialog.getLatestDialog(), "promotion_popup_dialog_3button_2_center").performClick();
    await(() -> StubServer.requests().size() == before + 2);
    assertEquals("next", sent("/api/review/click").getJSONObject("promotion").getString("type_button"));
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
  public void badgeInfoListsTheNewPromotions() throws Exception
  {
    Infos infos = new Infos();
    Promotion.getBadgeInfo("uid-7", infos);
    await(() -> infos.result != null);
    assertEquals(4, infos.info.size());
    JSONObject badge = ((Promotion.PromotionBadge) infos.info.get(0)).toJSON();
    assertEquals("{\"target\":\"NEWS\",\"content_key\":\"news_main\",\"badgeType\":\"new\"}", badge.toString());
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
}
