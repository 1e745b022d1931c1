package com.daldavel.module.mercury;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.ModuleEngagement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MercuryTest
{
  private Engine engine;
  private Mercury mercury;
  private final List<Integer> results = new ArrayList<Integer>();

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
    mercury = new Mercury(engine.activity);
    mercury.setIsUsingStaging(true);
    mercury.setUseHiveModule(true);
    mercury.setCallBack(new Mercury.MercuryCB() {
      public void mercuryCallBack(int result) {
        results.add(result);
      }
    });
    Mercury.setUid("u100");
    Mercury.isPopupOpened = false;
  }

  static void await(BooleanSupplier done) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  private void awaitResults(int count) throws InterruptedException
  {
    await(() -> results.size() >= count);
  }

  static <T extends View> List<T> views(View root, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root))
      found.add(type.cast(root));
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
        found.addAll(views(((ViewGroup) root).getChildAt(i), type));
    return found;
  }

  private static TextView text(Dialog dialog, String text)
  {
    for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class))
      if (view.getText().toString().equals(text))
        return view;
    throw new AssertionError("no text " + text);
  }

  @Test
  public void badgeIsNewUntilItsPageIsShown() throws Exception
  {
    Mercury.setUid("u-badge");
    mercury.mercuryGetBadge(-21);
    awaitResults(1);
    assertEquals(-21, (int) results.get(0));
    assertEquals(Mercury.MERCURY_BADGE_NEW, mercury.mercuryGetBadgeType(-21));

    mercury.mercuryShowEx("u-badge", -13, null);
    awaitResults(2);
    mercury.mercuryGetBadge(-21);
    awaitResults(3);
    assertEquals(-21, (int) results.get(2));
    assertEquals(Mercury.MERCURY_BADGE_NONE, mercury.mercuryGetBadgeType(-21));
    assertEquals(Mercury.MERCURY_BADGE_NONE, mercury.mercuryGetBadgeType(-22));
  }

  @Test
  public void customViewInfoComesWithItsPage() throws Exception
  {
    final String[] data = new String[1];
    final int[] code = {-1};
    mercury.mercuryGetCustomViewInfo("u100", 7001, new Mercury.MercuryCBWithData() {
      public void mercuryCallBackWithData(int result, String info) {
        code[0] = result;
        data[0] = info;
      }
    });
    await(() -> data[0] != null);
    assertEquals(0, code[0]);
    assertTrue(data[0], new JSONObject(data[0]).getString("url").endsWith("uid=u100&type=7001"));
  }

  @Test
  public void interworkLinksGoToTheEngagementAndCloseAllDialogClosesThePage() throws Exception
  {
    mercury.mercuryShowEx("u100", -12, null);
    awaitResults(1);
    Dialog dialog = ShadowDialog.getLatestDialog();
    WebView page = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
    final List<String> schemes = new ArrayList<String>();
    ModuleEngagement.setEngagementProcessor(new ModuleEngagement.EngagementProcessor() {
      public void processScheme(String from, String scheme) {
        schemes.add(from + " " + scheme);
      }
    });
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "interwork://hive/promotionshow?type=5001"));
    ModuleEngagement.setEngagementProcessor(null);
    assertEquals("[mercury interwork://hive/promotionshow?type=5001]", schemes.toString());
    assertTrue(dialog.isShowing());
    mercury.closeAllDialog();
    awaitResults(2);
    assertEquals(4, (int) results.get(1));
    assertFalse(dialog.isShowing());
  }

  /** Phone portrait and landscape scale the art by the screen's width or height; a tablet has its own margins and art size. */
  @Test
  public void popupSizeFollowsOrientationAndDeviceSize() throws Exception
  {
    String[] qualifiers = {"w360dp-h640dp-normal-port", "w640dp-h360dp-normal-land", "w800dp-h1280dp-xlarge-port"};
    int[] orientations = {1, 2, 1};
    boolean[] tablets = {false, false, true};
    for (int i = 0; i < qualifiers.length; i++) {
      RuntimeEnvironment.setQualifiers(qualifiers[i]);
      assertEquals(orientations[i], mercury.getScreenOrientation());
      assertEquals(tablets[i], mercury.isTablet());
      android.graphics.Point size = mercury.getScreenSize();
      float scale = tablets[i] ? (size.x - size.x * 170f / 640 * 2) / 716
        : orientations[i] == 1 ? (size.x - size.x * 50f / 640 * 2) / 560 : (size.y - size.y * 50f / 640 * 2) / 560;

      mercury.showNativeReviewPopup("u100", "v100", "d100");
      await(() -> ShadowDialog.getLatestDialog() instanceof MercuryPopupDialog && ShadowDialog.getLatestDialog().isShowing());
      Dialog dialog = ShadowDialog.getLatestDialog();
      TextView title = text(dialog, "Rate " + engine.activity.getPackageName());
      assertEquals(30 * scale, title.getTextSize(), 0.01);
      dialog.dismiss();
    }
  }

  @Test
  public void unreachableOrMalformedServerReportsFailure() throws Exception
  {
    StubServer.stop();
    try {
      mercury.mercuryGetBadge(-20);
      awaitResults(1);
      assertEquals(Mercury.MERCURY_BADGE_FAILED, (int) results.get(0));
      mercury.mercuryShowEx("u100", -11, null);
      awaitResults(2);
      assertEquals(Mercury.MERCURY_NETWORK_DISCONNECTED, (int) results.get(1));
    } finally {
      StubServer.start();
    }

    Configuration.ZoneType zone = Configuration.getZone();
    Configuration.setZone(Configuration.ZoneType.TEST);
    String server = UrlManager.getInstance().getUrl(UrlManager.UrlKeys.PROMOTION);
    UrlManager.getInstance().setUrl(UrlManager.UrlKeys.PROMOTION, "http://cdn.stub.example/files/patch.dat?");
    try {
      mercury.setIsUsingStaging(true);
      final int[] code = {-1};
      mercury.mercuryGetCustomViewInfo("u100", -11, new Mercury.MercuryCBWithData() {
        public void mercuryCallBackWithData(int result, String info) {
          code[0] = result;
        }
      });
      await(() -> code[0] != -1);
      assertEquals(Mercury.MERCURY_NETWORK_DISCONNECTED, code[0]);
    } finally {
      UrlManager.getInstance().setUrl(UrlManager.UrlKeys.PROMOTION, server);
      Configuration.setZone(zone);
    }
  }
}
