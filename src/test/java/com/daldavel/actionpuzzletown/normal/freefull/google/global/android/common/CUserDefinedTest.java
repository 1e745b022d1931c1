package com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.gms.games.GamesClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CUserDefinedTest
{
  private Engine engine;

  @Before
  public void start() throws Exception
  {
    engine = Engine.start();
  }

  /** What Play Games was given. */
  private static List<String> played()
  {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamesClient"))
      messages.add(item.msg);
    return messages;
  }

  private static void assertHas(String output, String expected)
  {
    assertTrue(output, output.contains(expected));
  }

  @Test
  public void popupMessageShowsMessageAndCode() throws Exception
  {
    assertHas(engine.play("CUserDefined.PopupMessage \"Server busy\" 503"), "dialog Server busy (503)");
  }

  @Test
  public void linkOpenerStartsItsViewIntent() throws Exception
  {
    assertHas(engine.play("CUserDefined.GoLinkUpdate"), "started http://m.publisher.example/r?c=7259");
  }

  @Test
  public void stickPlayOpensTheGameWhenInstalledElseItsPage() throws Exception
  {
    assertHas(engine.play("CUserDefined.GoToStickPlay"), "started http://m.publisher.example/r?c=7519");

    PackageInfo stickPlay = new PackageInfo();
    stickPlay.packageName = CUserDefined.STICK_PLAY_PACKAGE_NAME;
    shadowOf(engine.activity.getPackageManager()).installPackage(stickPlay);
    ComponentName game = new ComponentName(stickPlay.packageName, "Game");
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(engine.activity.getPackageManager()).addActivityIfNotPresent(game);
    shadowOf(engine.activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
    assertHas(engine.play("CUserDefined.GoToStickPlay"), "component=" + stickPlay.packageName + "/Game;end");
  }

  @Test
  public void utilitiesGiveLanguagePathsAndBytes() throws Exception
  {
    assertHas(engine.play("CUserDefined.GetCountryCode"), "= en");
    assertArrayEquals(new byte[] {(byte) 0xed, (byte) 0x95, (byte) 0x9c}, CUserDefined.GetUtf8Bytes("\ud55c"));

    String myPath = CUserDefined.GetMyPath();
    assertTrue(myPath, myPath.endsWith(engine.activity.getPackageName()));
    assertEquals(myPath + "/CDNFolder/", CUserDefined.getCachePath());
    assertTrue(new File(CUserDefined.getCachePath()).isDirectory());
  }

  @Test
  public void imageFromUrlIsScaledCachedAndHandedToTheEngine() throws Exception
  {
    String url = "http://cdn.stub.example/files/blank.png";
    assertHas(engine.play("CUserDefined.GetImageFromUrl " + url + " 7 32 24"),
      "native AGImageCache.jniResultPostImageFromUrl(" + url + ", 7, bytes:");
    assertTrue(new File(engine.activity.getFilesDir(), "imgMap.dat").isFile());

    // a second request is answered from the cache, without the server
    int served = StubServer.requests().size();
    assertHas(engine.play("CUserDefined.GetImageFromUrl " + url + " 9 0 0"), ", 9, bytes:");
    assertEquals(served, StubServer.requests().size());
  }

  @Test
  public void imagesAskedTogetherReachEachTheirOwnCallback() throws Exception
  {
    String url = "http://cdn.stub.example/files/blank.png", none = "http://cdn.stub.example/files/none.png";
    CUserDefined.GetImageFromUrl(url, 5, 0, 0);
    String output = engine.play("CUserDefined.GetImageFromUrl " + none + " 6 0 0");
    if (!output.contains("(" + url + ", "))
      output += engine.act(() -> { }, "(" + url + ", ");
    assertHas(output, "(" + url + ", 5, bytes:");
    assertHas(output, "(" + none + ", 6, bytes:-1");
  }

  @Test
  public void imageThatCannotBeFetchedIsReportedEmpty() throws Exception
  {
    assertHas(engine.play("CUserDefined.GetImageFromUrl http://cdn.stub.example/files/none.png 3 0 0"),
      "(http://cdn.stub.example/files/none.png, 3, bytes:-1, 0, 0, 0)");
  }

  @Test
  public void cdnDownloadLandsInCdnFolder() throws Exception
  {
    assertHas(engine.play("CUserDefined.AKCDNAndroidDownloadThread http://cdn.stub.example/files/patch.dat patch/v2 patch.dat"),
      "native CUserDefined.nativeAKCDNAndroidThreadDownloadProgress(100)");
    File file = new File(CUserDefined.getCachePath() + "patch/v2/patch.dat");
    assertEquals("placeholder patch data\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
  }

  @Test
  public void cdnDownloadOfMissingFileFailsAfterThreeTries() throws Exception
  {
    Files.write(new File(CUserDefined.getCachePath() + "gone.dat").toPath(), "older".getBytes("UTF-8"));
    int before = StubServer.requests().size();
    assertHas(engine.play("CUserDefined.AKCDNAndroidDownloadThread http://cdn.stub.example/files/gone.dat null gone.dat"),
      "native CUserDefined.nativeAKCDNAndroidThreadDownloadProgress(-1)");
    assertEquals(before + 3, StubServer.requests().size());
    assertFalse(new File(CUserDefined.getCachePath() + "gone.dat").exists());
  }

  @Test
  public void smsAndEmailStartTheirIntents() throws Exception
  {
    assertHas(engine.play("CUserDefined.sendSMS \"Call %s\" 0101234"), "started smsto:#Intent;action=android.intent.action.SENDTO;S.sms_body=Call%200101234;end");
    String email = engine.play("CUserDefined.sendEmail \"Hello %s\" \"To %s\" player@example.com");
    assertHas(email, "started mailto:#Intent;action=android.intent.action.SENDTO");
    assertHas(email, "S.android.intent.extra.SUBJECT=To%20player%40example.com");
  }

  @Test
  public void gameCenterSignsInAndReportsToThePlayer() throws Exception
  {
    assertHas(engine.play("CUserDefined.jNative_IsPlayerAuth"), "= false");
    assertHas(engine.play("CUserDefined.jNative_GameCenterPlayerAuth"), "native CUserDefined.GameCenterCallback(0)");
    assertHas(engine.play("CUserDefined.jNative_IsPlayerAuth"), "= true");

    engine.play("CUserDefined.jNative_GameCenterReportAchievement first_clear 100");
    engine.play("CUserDefined.jNative_GameCenterReportLeaderboard high_score 5200");
    engine.play("CUserDefined.jNative_GameCenterReportLeaderboard \"\" 9999");
    engine.play("CUserDefined.jNative_GameCenterReportEvent stage_played 2");
    engine.play("CUserDefined.jNative_GameCenterReportEvent stage_played 3");

    assertEquals(List.of("unlock first_clear", "score high_score 5200", "increment stage_played 2", "increment stage_played 3"), played());
  }

  @Test
  public void gameCenterViewsOpenAndReportTheirClosing() throws Exception
  {
    engine.play("CUserDefined.jNative_GameCenterPlayerAuth");
    assertHas(engine.play("CUserDefined.jNative_GameCenterShowAchievement"), "VIEW_ACHIEVEMENTS;end for result");
    assertHas(engine.play("back"), "native CUserDefined.AchievementClosed()");
    assertHas(engine.play("CUserDefined.jNative_GameCenterShowLeaderboard"), "VIEW_LEADERBOARDS;end for result");
    assertHas(engine.play("back"), "native CUserDefined.LeaderboardClosed()");
    assertHas(engine.play("CUserDefined.jNative_GameCenterShowQuests"), "VIEW_QUESTS;end for result");
    assertHas(engine.play("back"), "native CUserDefined.GameCenterCallback(11)");
  }

  @Test
  public void claimedQuestReachesTheEngine() throws Exception
  {
    engine.play("CUserDefined.jNative_GameCenterPlayerAuth");
    engine.play("CUserDefined.jNative_GameCenterShowQuests");
    Intent claimed = new Intent().putExtra(GamesClient.EXTRA_QUEST_ID, "quest_7").putExtra(GamesClient.EXTRA_MILESTONE_ID, "milestone_2");
    String output = engine.act(() -> shadowOf(engine.activity).receiveResult(engine.lastStartedForResult(), Activity.RESULT_OK, claimed));
    assertHas(output, "native CUserDefined.GameCenterQuestCompletedCallback(quest_7, milestone_2)");
    assertHas(output, "native CUserDefined.GameCenterCallback(11)");
  }

  @Test
  public void gameCenterDoesNothingBeforeSignIn() throws Exception
  {
    assertFalse(engine.play("CUserDefined.jNative_GameCenterShowLeaderboard").contains("started"));
    engine.play("CUserDefined.jNative_GameCenterReportAchievement first_clear 100");
    assertEquals(List.of(), played());
  }

  @Test
  public void couponFormReachesTheServer() throws Exception
  {
    engine.play("CUserDefined.SetCouponLanguage ko");
    engine.play("CUserDefined.SetCouponVid 3001");
    engine.play("CUserDefined.SetCouponDid device-7");
    engine.play("set CUserDefined.strCoupon WINTER26");
    assertHas(engine.play("CUserDefined.SendCoupon"), "coupon {\"code\":100");

    StubServer.Request request = StubServer.last("/ci/coupon_page/version2/submit");
    assertEquals("coupon.couponhost.example", request.host);
    assertEquals("{lang=ko, coupon=WINTER26, platform=k, k=3001, appid=" + engine.activity.getPackageName() + ", did=device-7}",
      request.form().toString());
  }

  @Test
  public void couponWithoutCodeIsNotSent() throws Exception
  {
    CUserDefined.strCoupon = null;
    int before = StubServer.requests().size();
    engine.play("CUserDefined.SendCoupon");
    assertEquals(before, StubServer.requests().size());
  }

  @Test
  public void permissionCheckNeedsBothStoragePermissions() throws Exception
  {
    assertHas(engine.play("CUserDefined.CheckPermission"), "= false");
    shadowOf(engine.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    assertHas(engine.play("CUserDefined.CheckPermission"), "= false");
    shadowOf(engine.activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertHas(engine.play("CUserDefined.CheckPermission"), "= true");
  }

  @Test
  public void firstPlayIsTrueOnce() throws Exception
  {
    assertHas(engine.play("CUserDefined.CheckFirstPlay"), "= true");
    assertHas(engine.play("CUserDefined.CheckFirstPlay"), "= false");
  }
}
