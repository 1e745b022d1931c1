/*
 * Bridges a game engine to Android through static methods that all read the shared static
 * `activity` and `imageCahce`, so the constructor must run before any of them. Link methods open
 * fixed or given URIs with view intents. `GoToStickPlay` launches another installed package or
 * falls back to a web link. CDN files are fetched on a worker thread by up to three attempts into
 * a folder beside the app's files directory, and the result goes to
 * `nativeAKCDNAndroidThreadDownloadProgress`. Game-service calls go to the `GameHelper` held by
 * `MainActivity`, coupon fields are set one by one and then posted by `SendCoupon`, and first-play
 * state is kept in default shared preferences.
 */
package com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.daldavel.module.playgameservices.GameHelper;
import com.daldavel.wrapper.kernel.CWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class CUserDefined extends CWrapper
{
  /**
   * Probed in `GoToStickPlay` by package-info lookup; a `NameNotFoundException` for it selects the
   * web fallback.
   */
  public static final String STICK_PLAY_PACKAGE_NAME = "com.daldavel.enjoyyut.kakao.freefull.google.global.android.common";
  
  /**
   * Coupon request fields, filled in by the `SetCoupon*` setters and read only by `SendCoupon`;
   * `strCoupon` is public and has no setter here, so it is assigned from outside.
   */
  static String strLanguage;
  static String strVid;
  static String strDid;
  public static String strCoupon;
  
  /**
   * Created with the no-argument `Handler` constructor, so it binds to the looper of whichever
   * thread first initializes this class. Only a bundle with `showAchievements` set does any work;
   * the other keys return with no action.
   */
  public static final Handler _popUpWndHandler = new Handler() {
    public void handleMessage(Message aMsg) {
      Bundle aBundle = aMsg.getData();
      if (aBundle.getBoolean("showAchievements")) {
        Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA4\n");
        
        // Casts the shared activity, so this throws a `ClassCastException` unless the constructor
        // was given a `MainActivity`.
        GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
        Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA5 - SHOW\n");
        aGameHelper.showAchievements();
        Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA6\n");
        
        return;
      } else if (aBundle.getBoolean("wifi")) {
        return;
      } else if (aBundle.getBoolean("video")) {
        return;
      } else if (aBundle.getBoolean("jevent")) {
        return;
        
      }
    }
  };

  /**
   * Sets the static activity and image cache that every static method in this class dereferences;
   * calling any of them before this constructor runs hits a null `activity`.
   */
  public CUserDefined(Activity theActivity, GLSurfaceView glSurfaceView)
  {
    activity = theActivity;
    imageCahce = new AGImageCache(activity, glSurfaceView);
  }

  public static void PopupMessage(final String msg, final int code) 
  {
    // Dialog building must happen on the UI thread, and callers of this static method may be on
    // another thread. The code is appended in parentheses: "Retry" with 5 becomes "Retry (5)".
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AlertDialog.Builder netalert = new AlertDialog.Builder(activity);
        netalert.setMessage(msg + " (" + code + ")");
        netalert.create().show();
      }
    });
  }

  public static void GetImageFromUrl(String sUrl, long sFlag, int nIndex,
      int nTextrureIndex) {
    // Forwards unchanged to the shared cache, so it needs the constructor to have run first.
    imageCahce.getImageFromUrl(sUrl, sFlag, nIndex, nTextrureIndex);
  }

  /**
   * Like the other `GoLink*` methods, this opens a fixed URI with `ACTION_VIEW`; if no app handles
   * the URI, `startActivity` throws `ActivityNotFoundException`.
   */
  public static void GoLinkUpdate() 
  {
    Intent intent = 
      new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=7259"));
    
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);

  }

  public static void GoLinkReview() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=7258"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkMoregames() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/ko/main/android/kakao"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerHomerunking() {
    // The `market:` scheme goes to a store app, not a browser, so this depends on a store handler
    // being installed.
    Intent intent = 
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldavel.homerunking.kakao.freefull.google.global.android.common&referrer=utm_source%3DKakaoUI%26utm_medium%3Dbanner%26utm_term%3D20121227190244%26utm_content%3D%26utm_campaign%3Dhomerunking"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerDerbydays() {
    Intent intent = 
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldavel.derbyday.kakao.freefull.google.global.android.common&referrer=utm_source%3DKakaoUI%26utm_medium%3Dbanner%26utm_term%3D20121227185856%26utm_content%3D%26utm_campaign%3Dderbydays"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerTinypang() {
    Intent intent = 
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldavel.tinypang.kakao.freefull.google.global.android.common&referrer=utm_source%3DKakaoUI%26utm_medium%3Dbanner%26utm_term%3D20121227190340%26utm_content%3D%26utm_campaign%3Dtinypang"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static Activity getActivity() {
    return activity;
  }
  
  public static void GoToStickPlay()
  {
    PackageManager pm = activity.getPackageManager();
    Boolean installed = true;
    try {
      
      // `getPackageInfo` throws `NameNotFoundException` for a package that isn't installed, and
      // that path sets `installed` to false. If the package is installed but has no launch intent,
      // nothing is started and no fallback runs.
      if ( pm.getPackageInfo(STICK_PLAY_PACKAGE_NAME, pm.GET_SIGNATURES) != null )
      {
        Intent intent = 
          pm.getLaunchIntentForPackage(STICK_PLAY_PACKAGE_NAME);
        if ( intent != null )
        {
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
        }
      }
      
    } catch (NameNotFoundException e) 
    {
      installed = false;
      e.printStackTrace();
    }
    
    if ( !installed )
    {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=7519"));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    } 

  }

  public static void GoLinkBannerBladeRush() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=5392"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerLittleLegend() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=5143"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerHeroeswar() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=5024"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerTinyPang2() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=7103"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static void GoLinkBannerPaperFriends() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example/r?c=7101"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static byte[] GetUtf8Bytes(String src) {
    try {
      // Returns null only if the UTF-8 charset is unsupported; callers get no other failure
      // signal.
      return src.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static void GotoUrlLink(String linkUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static String GetCountryCode() {
    Resources res = activity.getResources();
    Configuration conf = res.getConfiguration();
    // Returns the locale's language code, such as "ko" or "en", not a country code.
    return conf.locale.getLanguage();
  }

  public static String getCachePath()
  {
    String filesDir = activity.getFilesDir().getPath();
    // Keeps the files path up to the package name, then appends it again. "/data/data/pkg/files"
    // gives "/data/data/pkg/CDNFolder", so this depends on the files path containing the package
    // name.
    String m_paths = filesDir.substring(0, filesDir.indexOf(activity
        .getPackageName()))
        + activity.getPackageName() + "/CDNFolder";

    File mPathFolder = new File(m_paths);
    if (!mPathFolder.exists())
      mPathFolder.mkdirs();

    // The trailing slash lets callers append a subfolder or file name directly.
    return m_paths + "/";
  }
  
  public static void AKCDNAndroidDownloadThread(final String cdnUrl, final String cdnFolder, final String downloadURL) {
    // Runs the whole retry loop, including the native callback, off the caller's thread; the
    // caller gets no return value.
    new Thread() {
      public void run() {
        AKCDNDownLoadCDNFile(cdnUrl, cdnFolder, downloadURL);
      }
    }.start();
  }
  
  /**
   * Written by each download attempt with the response's content length, which is -1 when the
   * server sends none, and read by the retry loop's size check.
   */
  public static int nDownloadFileSize = 0;
  static final int AKCDN_DOWNLOAD_SUCCESS = 100;
  static final int AKCDN_DOWNLOAD_FAIL = -1;
  
  public static int AKCDNDownLoadPatchFileFunc(String strURL, String cdnFolder, String downloadURL) {
    try {
      URL url = new URL(strURL);

      HttpURLConnection httpurlconnection = null;
      URLConnection urlconnection = url.openConnection();
      // The configured timeouts are 30 seconds each for connect and read.
      if (urlconnection instanceof HttpURLConnection) {
        httpurlconnection = (HttpURLConnection) urlconnection;
      } else {
        httpurlconnection = (HttpsURLConnection) urlconnection;
      }

      httpurlconnection.setConnectTimeout(30000);
      httpurlconnection.setReadTimeout(30000);

      // Any status other than 200 falls through to `AKCDN_DOWNLOAD_FAIL` without creating a file.
      if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        String strCreateFolder = "";
        if (cdnFolder != null
            && cdnFolder.length() > 0) {
          strCreateFolder = getCachePath() + cdnFolder + "/";
        } else {
          strCreateFolder = getCachePath();
        }

        nDownloadFileSize = httpurlconnection.getContentLength();

        File file = new File(strCreateFolder);
        // An existing target file is deleted before rewriting. A missing folder is created first,
        // so the `FileOutputStream` below can open the path.
        if (file.exists()) {
          file = new File(file, downloadURL);

          if (file.exists()) {
            file.delete();
          }
        } else {
          file.mkdirs();
          file = new File(file, downloadURL);
        }

        BufferedInputStream bin = new BufferedInputStream(
            httpurlconnection.getInputStream());

        FileOutputStream fileoutputstream = new FileOutputStream(file);

        byte buffer[] = new byte[1024];
        int i;
        // Copies 1024 bytes at a time until end of stream; the byte count is not checked against
        // `nDownloadFileSize` here.
        while ((i = bin.read(buffer)) != -1) {
          fileoutputstream.write(buffer, 0, i);
        }

        bin.close();
        fileoutputstream.flush();
        fileoutputstream.close();

        httpurlconnection.disconnect();

        return AKCDN_DOWNLOAD_SUCCESS;
      }
    } catch (Exception exception) {
      // Any exception, from the URL, the connection or file I/O, is reported as
      // `AKCDN_DOWNLOAD_FAIL` rather than propagated.
      exception.printStackTrace();
      return AKCDN_DOWNLOAD_FAIL;
    }

    return AKCDN_DOWNLOAD_FAIL;
  }
  
  public static void AKCDNDownLoadCDNFile(String cdnUrl, String cdnFolder, String downloadURL) {
    int i = 0;
    int nRet = AKCDN_DOWNLOAD_FAIL;
    // Makes at most three attempts. An attempt counts as good only if it returned success and left
    // a file at least `nDownloadFileSize` bytes long. A length of -1 makes the size test always
    // pass. Two failures followed by one success break on the third pass with success.
    while (true) {
      i++;
      nRet = AKCDNDownLoadPatchFileFunc(cdnUrl, cdnFolder, downloadURL);
      String m_paths = "";
      if (cdnFolder != null && cdnFolder.length() > 0) {
        m_paths = getCachePath() + cdnFolder + "/";
      } else {
        m_paths = getCachePath();
      }

      File checkFile = new File(m_paths + downloadURL);
      if (nRet == AKCDN_DOWNLOAD_SUCCESS && checkFile.isFile() && checkFile.length() >= nDownloadFileSize) {
          break;
        }

      // Removes any partial file before retrying or giving up, so a failed download leaves no file
      // behind.
      checkFile.delete();
      if (i >= 3) {
        nRet = AKCDN_DOWNLOAD_FAIL;
        break;
      }
    }

    // Called once per download with either 100 or -1.
    nativeAKCDNAndroidThreadDownloadProgress(nRet);
  }
  
  public static String GetMyPath()
  {
    String filesDir = activity.getFilesDir().getPath();
    // Same prefix logic as `getCachePath`, but this returns the package directory itself, with no
    // trailing slash.
    String path = filesDir.substring(0, filesDir.indexOf(activity.getPackageName()))
        + activity.getPackageName();
    return path;
  }
  
  public static void sendSMS(String sosMessage, String smsNumber) {  
       
      // `smsNumber` is only a format argument, substituted where `sosMessage` has a specifier such
      // as `%s`. The `smsto:` URI names no recipient, so the user picks one.
      String message = String.format(sosMessage,smsNumber);  
      
      Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
      sendIntent.putExtra("sms_body", message);
      activity.startActivity(sendIntent);
      
    }  
    
    public static void sendEmail(String sosMessage,String emailSubject,String emailAdress){  
      
        // Both subject and body are format strings taking the address as their argument. The
        // `mailto:` URI names no recipient, and the chooser lets the user pick a mail app.
        String message = String.format(sosMessage,emailAdress); 
        String subject = String.format(emailSubject,emailAdress); 
        
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("message/rfc882");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        email.setData(Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity( Intent.createChooser(email,"Email") );
        
        
    }  
  
  /*
   *  Native callback reporting the CDN download result
   */
  public static native void nativeAKCDNAndroidThreadDownloadProgress(int DownloadSuccess);
  /**
   * Empty: kept as a callable entry point that does nothing.
   */
  public static void SetCaulyReportAction(String string)
  {
  }
  
  /* G A M E     C E N T E R */
  public static final int GAMECENTER_MSG_PLAYER_AUTH_SUCCESS = 0;
  /**
   * Codes run 0 to 11, paired success/fail or view-closed per feature. No method in this class
   * reads them.
   */
  public static final int GAMECENTER_MSG_PLAYER_AUTH_FAIL = 1;

  public static final int GAMECENTER_MSG_ACHIEVEMENT_REPORT_SUCCESS = 2;
  public static final int GAMECENTER_MSG_ACHIEVEMENT_REPORT_FAIL = 3;
  public static final int GAMECENTER_MSG_ACHIEVEMENT_VIEW_CLOSE = 4;
  
  public static final int GAMECENTER_MSG_LEADERBOARD_REPORT_SUCCESS = 5;
  public static final int GAMECENTER_MSG_LEADERBOARD_REPORT_FAIL = 6;
  public static final int GAMECENTER_MSG_LEADERBOARD_VIEW_CLOSE = 7;
  
  public static final int GAMECENTER_MSG_EVENT_REPORT_SUCCESS = 8;
  public static final int GAMECENTER_MSG_EVENT_REPORT_FAIL = 9;

  public static final int GAMECENTER_MSG_QUEST_COMPLETED = 10;
  public static final int GAMECENTER_MSG_QUEST_VIEW_CLOSE = 11;

  // game center를 이용한 player 인증 여부 확인.
  public static boolean jNative_IsPlayerAuth()
  {
      Log.d(" [game center] ", " [game center] - jNative_IsPlayerAuth called\n");
      
      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      return aGameHelper.isSignedIn();    // game center 인증 결과
  }

  public static void jNative_GameCenterPlayerAuth()
  {
      Log.d(" [game center] ", " jdoe - jNative_GameCenterPlayerAuth called\n");

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();

      Log.d(" [game center] ", " jdoe - jNative_GameCenterPlayerAuth called2\n");

      aGameHelper.beginUserInitiatedSignIn();
      
      Log.d(" [game center] ", " jdoe - jNative_GameCenterPlayerAuth called3\n");

  }

  public static void jNative_GameCenterLoadAchievement()
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterLoadAchievement called\n");
  }


  public static void jNative_GameCenterResetAchievement()
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterResetAchievement called\n");
  }

  public static void jNative_GameCenterShowAchievement()
  {
    
    Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA1\n");
      
      ((MainActivity)activity).getGameHelper();

      Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA2\n");
      
      // the achievements UI is shown from the handler's thread
      try {
        System.out.println("[Wanderer] sound handler Input");
        
        // Hands the work to `_popUpWndHandler` on that handler's looper thread; any `Throwable`
        // from posting is swallowed, so the caller gets no sign of failure.
        Message msg =  _popUpWndHandler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putBoolean("showAchievements", true);
        msg.setData(bd);
        _popUpWndHandler.sendMessage(msg);
      } catch (Throwable arg0) {
          
      }
      
      Log.d(" [game center] ", " [game center] - jNative_GameCenterShowAchievement called-JAVA3\n");
  }

  public static void jNative_GameCenterReportAchievement(String strID, double Percent)
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterReportAchievement called\n");

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      
      // `Percent` is not used: any report unlocks the achievement outright.
      aGameHelper.unlockAchievement(strID);
      
      
  }


  public static void jNative_GameCenterLoadLeaderboard()
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterLoadLeaderboard called\n");

  }


  public static void jNative_GameCenterResetLeaderboard()
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterResetLeaderboard called\n");

  }


  public static void jNative_GameCenterShowLeaderboard()
  {
      // 별도의 팝업 창 띄우기
      Log.d(" [game center] ", " [game center] - jNative_GameCenterShowLeaderboard called\n");

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      aGameHelper.showLeaderBoard();
      
  }

  public static void jNative_GameCenterReportLeaderboard(String in_szName, long in_lnScore)
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterReportLeaderboard called\n");

      boolean bFail = false;

      // invalid param check
      if( in_szName != null && in_szName.length() > 0 )
      {
          Log.d(" [game center] ", " [game center] - jNative_GameCenterReportLeaderboard : in_szName : " + in_szName + "\n");
      }
      else
      {
          bFail = true;
      }

      if(bFail)
      {
          Log.d(" [game center] ", " [game center] - jNative_GameCenterReportLeaderboard fail - invalid param\n");
          return;
      }

      Log.d(" [game center] ", " [game center] - jNative_GameCenterReportLeaderboard : in_lnScore : " + in_lnScore + "\n");

      

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      aGameHelper.submitScore(in_szName, in_lnScore);
  }

  
  public static void jNative_GameCenterShowQuests()
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterReportLeaderboard called\n");

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      aGameHelper.showQuests();
  }
  
  
  public static void jNative_GameCenterReportEvent(String strEventID, int Amount)
  {
      Log.d(" [game center] ", " [game center] - jNative_GameCenterReportEvent called strEventID : " + strEventID + ", Amount : " + Amount + "\n");

      GameHelper aGameHelper = ((MainActivity)activity).getGameHelper();
      aGameHelper.incrementEvent(strEventID, Amount);
  }
  
  
  public static native void GameCenterCallback(int type);
  public static native void LeaderboardClosed();
  public static native void AchievementClosed();
  public static native void GameCenterQuestCompletedCallback(String questId, String milestoneId);
  
  /*
   *  COUPON
   */

  public static void SetCouponLanguage(String language) 
  {
    System.out.println("SetCouponLanguage "+language);
    strLanguage = language;
  }
  
  public static void SetCouponVid(String vid)
  {
    System.out.println("SetCouponVid "+vid);
    strVid = vid;
  }

  public static void SetCouponDid(String did)
  {
    System.out.println("SetCouponDid "+did);
    strDid = did;
  }

  public static void SendCoupon()
  {
    System.out.println("SendCoupon ["+strCoupon+"]");
    // Without a coupon string, no request is made.
    if ( strCoupon == null ) 
      return;
    try
    {
      StringBuffer buffer = new StringBuffer("");
      URL url = new URL("http://coupon.couponhost.example/ci/coupon_page/version2/submit");
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      
      // Values are concatenated as they are, so a field whose setter was never called is sent as
      // the text "null".
      buffer.append("lang="+strLanguage);
      buffer.append("&coupon="+strCoupon);
      buffer.append("&platform=k");
      buffer.append("&k="+strVid);
      buffer.append("&appid=com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common");
      buffer.append("&did="+strDid);
      
      // The request runs on the calling thread; `getResponseCode` blocks until the server replies.
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
      osw.write(buffer.toString());
      osw.flush();
      System.out.println(buffer.toString());
      
      StringBuffer buffer2 = new StringBuffer("");
      // The response body is only printed; nothing is returned or stored, and an `IOException` is
      // reduced to a printed line.
      if (conn.getResponseCode() == 200)
      {
        System.out.println("coupon HTTP_OK");
        
        InputStream is = conn.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        
        String string;
        while ((string=br.readLine()) != null) 
        {
          buffer2.append(string);
        }
        
        System.out.println("coupon "+buffer2.toString());
      }
      else
        System.out.println("connection error");
    }
    catch (IOException e)
    {
      System.out.println("IOException");
    }
  }

  public static boolean CheckPermission()
  {
    /** 마시멜로 이후 버전에서 권한 확인 **/
    final int PERMISSION_GRANTED   = 0;
    // Below API 23, permissions are granted at install time, so no runtime check is made.
    if (Build.VERSION.SDK_INT < 23) {
      return true;
    }
    boolean bRead = ContextCompat.checkSelfPermission(activity,
      Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    boolean bWrite = ContextCompat.checkSelfPermission(activity,
      Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    // Returns true only if both read and write storage permissions are granted; the local constant
    // 0 equals `PackageManager.PERMISSION_GRANTED`.
    return bRead && bWrite;
  }
  public static boolean CheckFirstPlay()
  {
    Context ctx = activity;
    SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(ctx);
    boolean bFirstPlay = false;
    String uFirst="";
    // Stored as a string and defaulting to "true", so the first call on a fresh install returns
    // true and writes "false". Every later call returns false until app data is cleared.
    uFirst=pref.getString("firstplay", "true");
    if (uFirst.equals("true"))
    {
      SharedPreferences.Editor editor= pref.edit();
      editor.putString("firstplay", "false");
      // `commit` writes synchronously, so the flag is persisted before the method returns.
      editor.commit();
      bFirstPlay = true;
    }
    System.out.println("CheckFirstPlay "+bFirstPlay);
    return bFirstPlay;
  }

  public static AGImageCache imageCahce = null;
  /**
   * Set only by the constructor and shared by every static method; `getActivity` exposes it.
   */
  public static Activity activity;
}
