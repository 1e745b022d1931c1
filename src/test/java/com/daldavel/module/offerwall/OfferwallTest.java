package com.daldavel.module.offerwall;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest
{
  private Offerwall offerwall;
  private final List<Integer> results = new ArrayList<Integer>();

  @Before
  public void start() throws Exception
  {
    offerwall = new Offerwall(Engine.start().activity);
  }

  private void initialize(String uid) throws InterruptedException
  {
    offerwall.initialize(uid, true, new Offerwall.OfferwallCB() {
      public void offerwallCallBack(int result) {
        results.add(result);
      }
    });
    awaitResults(1);
  }

  private void awaitResults(int count) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    while (results.size() < count && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("timed out: " + results, results.size() >= count);
  }

  private static <T extends View> T view(View root, Class<T> type)
  {
    if (type.isInstance(root))
      return type.cast(root);
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = view(((ViewGroup) root).getChildAt(i), type);
        if (found != null)
          return found;
      }
    return null;
  }

  @Test
  public void initializeBeforeLoginLeavesItInactive() throws Exception
  {
    initialize(null);
    assertEquals(Offerwall.OFFERWALL_DEACTIVATION, (int) results.get(0));
    assertEquals(Offerwall.OFFERWALL_DEACTIVATION, offerwall.getOfferwallState());
  }

  @Test
  public void showExOpensThePlayersWallWithItsInfoAndReportsItsClose() throws Exception
  {
    initialize(null);
    OfferwallData.setUID("u201");
    results.clear();
    offerwall.showEx("{\"stage\":9}");
    awaitResults(1);
    assertEquals(Offerwall.OFFERWALL_OPEN, (int) results.get(0));
    assertEquals(Offerwall.OFFERWALL_ACTIVATION, offerwall.getOfferwallState());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(shadowOf(view(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("/wall?appid="
      + dialog.getContext().getPackageName() + "&uid=u201"));
    view(dialog.getWindow().getDecorView(), ImageButton.class).performClick();
    awaitResults(2);
    assertEquals(Offerwall.OFFERWALL_CLOSE, (int) results.get(1));
    assertEquals("{\"stage\":9}", new JSONObject(StubServer.last("/show").body).getString("additionalinfo"));
  }
}
