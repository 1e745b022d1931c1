package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionViewTest
{
  private Engine engine;
  private final StringBuilder results = new StringBuilder();
  private final Promotion.PromotionViewListener listener = (error, type) -> results.append(type).append(' ');

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
    Configuration.setZone(Configuration.ZoneType.TEST);
    Promotion.init(engine.activity);
    Property.getInstance().loadProperties(engine.activity);
  }

  private static void await(BooleanSupplier done) throws InterruptedException
  {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue("timed out", done.getAsBoolean());
  }

  /** Shows the news and returns its view. */
  private PromotionView news(boolean forced) throws Exception
  {
    results.setLength(0);
    Promotion.showPromotion(Promotion.PromotionViewType.NEWS, forced, "uid-7", listener);
    await(() -> results.length() > 0);
    PromotionDialog dialog = (PromotionDialog) ShadowDialog.getLatestDialog();
    return dialog.isShowing() ? (PromotionView) dialog.mMainLayout.getChildAt(0) : null;
  }

  private static boolean link(PromotionView view, String url)
  {
    return shadowOf(view.getWebView()).getWebViewClient().shouldOverrideUrlLoading(view.getWebView(), url);
  }

  private Intent nextStarted()
  {
    ShadowActivity.IntentForResult started = shadowOf(engine.activity).getNextStartedActivityForResult();
    return started == null ? null : started.intent;
  }

  @Test
  public void viewLoadsItsPageWithTheRequest() throws Exception
  {
    PromotionView view = news(false);
    assertEquals("http://test-promotion.platform.example/promotion/news/news_main", view.mUrl);
    JSONObject post = new JSONObject(view.mPostdata);
    assertEquals("news", post.getJSONObject("promotion").getString("type_webview"));
    assertEquals(100, post.getJSONObject("promotion").getInt("pid"));
    link(view, "hivepromotion://close");
    await(() -> results.toString().endsWith("CLOSED "));
  }

  @Test
  public void linksOpenTheBrowserAnotherViewOrTheOfferwall() throws Exception
  {
    PromotionView view = news(true);
    assertTrue(link(view, "hivepromotion://gobrowser?0|http://www.example.com/event"));
    assertEquals("http://www.example.com/event", nextStarted().getDataString());
    assertTrue(view.isAttachedToWindow());
    assertTrue(link(view, "hivepromotion://fullscreen?http://test-promotion.platform.example/promotion/news/more"));
    PromotionDialog dialog = (PromotionDialog) ShadowDialog.getLatestDialog();
    PromotionView more = (PromotionView) dialog.mMainLayout.getChildAt(0);
    assertEquals("http://test-promotion.platform.example/promotion/news/more", more.mUrl);
    assertTrue(link(more, "hivepromotion://gobrowser?1|http://www.example.com/shop"));
    assertEquals("http://www.example.com/shop", nextStarted().getDataString());
    await(() -> results.toString().equals("OPENED CLOSED "));

    view = news(true);
    assertFalse(link(view, "http://test-promotion.platform.example/promotion/news/page2"));
    assertTrue(link(view, "hivepromotion://showOfferwall"));
    await(() -> results.toString().equals("OPENED CLOSED ") && ShadowDialog.getLatestDialog() != dialog
      && ShadowDialog.getLatestDialog().isShowing());
    PromotionView offerwall = (PromotionView) ((PromotionDialog) ShadowDialog.getLatestDialog()).mMainLayout.getChildAt(0);
    assertEquals("offerwall", offerwall.mWebviewInfo.type_webview);
    link(offerwall, "hivepromotion://close");
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void interworkLinkClosesTheViewAndGoesToEngagement() throws Exception
  {
    PromotionView view = news(true);
    assertTrue(link(view, "interwork://hive/promotion?content_key=7"));
    await(() -> results.toString().equals("OPENED CLOSED "));
  }

  @Test
  public void offautoHidesThatPromotionForTheRestOfTheDay() throws Exception
  {
    PromotionView view = news(false);
    assertTrue(link(view, "hivepromotion://offauto?news|0"));
    await(() -> results.toString().equals("OPENED CLOSED "));

    assertNull(news(false));
    assertEquals("CLOSED ", results.toString());
    view = news(true);
    link(view, "hivepromotion://close");
    await(() -> results.toString().equals("OPENED CLOSED "));
  }

  @Test
  public void videoLinkPlaysAndReportsTheEnd() throws Exception
  {
    PromotionView view = news(true);
    assertTrue(link(view, "hivepromotion://videoplay?501|5|30|https://youtu.be/abc123"));
    ShadowActivity.IntentForResult started = shadowOf(engine.activity).getNextStartedActivityForResult();
    assertEquals(PromotionImpl.YOUTUBE_VIDEO_PLAY_REQUEST, started.requestCode);
    assertEquals(PromotionVideoActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals("abc123", started.intent.getStringExtra("videoId"));
    assertEquals("501", started.intent.getStringExtra("pid"));
    assertEquals("OPENED START_PLAYBACK ", results.toString());

    // YouTube can't be reached here: the player finishes with an error, logged as a forced close
    PromotionVideoActivity video = Robolectric.buildActivity(PromotionVideoActivity.class, started.intent).setup().get();
    await(video::isFinishing);
    Intent data = shadowOf(video).getResultIntent();
    assertEquals(2, data.getIntExtra("result", -1));
    int before = StubServer.requests().size();
    PromotionImpl.getInstance().onActivityResult(engine.activity, started.requestCode, shadowOf(video).getResultCode(), data);
    await(() -> StubServer.requests().size() == before + 1);
    JSONObject close = new JSONObject(StubServer.last("/video/close").body).getJSONObject("promotion");
    assertEquals(501, close.getInt("pid"));
    assertEquals("forced", close.getString("type_video_close"));
    assertTrue(results.toString().endsWith("FINISH_PLAYBACK "));

    // a video watched to its end
    data = new Intent().putExtra("result", 0).putExtra("pid", "501");
    PromotionImpl.getInstance().onActivityResult(engine.activity, started.requestCode, Activity.RESULT_OK, data);
    await(() -> StubServer.requests().size() == before + 2);
    assertEquals(501, new JSONObject(StubServer.last("/video/end").body).getJSONObject("promotion").getInt("pid"));

    link(view, "hivepromotion://close");
  }

  @Test
  public void shortVideoLinkStartsNothing() throws Exception
  {
    PromotionView view = news(true);
    assertTrue(link(view, "hivepromotion://videoplay?501|5"));
    assertNull(nextStarted());
    assertTrue(view.isAttachedToWindow());
    link(view, "hivepromotion://close");
    await(() -> results.toString().equals("OPENED CLOSED "));
  }

  @Test
  public void initReplyMissingAStrictFieldHasNoWebviews()
  {
    String webview = "\"webview\":[{\"url\":\"http://x.example/p\",\"type_webview\":\"news\",\"style\":\"fullscreen\"}]";
    assertEquals(1, new PromotionNetwork.ResponseInit("{\"result_code\":200,\"result_message\":\"ok\",\"count\":1," + webview + "}").webview_infos.size());
    for (String field : new String[] {"\"result_code\":200,", "\"result_message\":\"ok\",", "\"count\":1,"}) {
      String reply = "{\"result_code\":200,\"result_message\":\"ok\",\"count\":1," + webview + "}";
      assertEquals(field, 0, new PromotionNetwork.ResponseInit(reply.replace(field, "")).webview_infos.size());
    }
  }
}
