package com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.daldavel.module.C2SModule;
import com.daldavel.module.playgameservices.GameHelper;
import com.daldavel.wrapper.function.CFunction;
import com.daldavel.wrapper.kernel.CGLSurfaceView;
import com.daldavel.wrapper.kernel.CWrapperData;
import com.google.android.gms.games.GamesClient;

public class MainActivity extends Activity implements GameHelper.GameHelperListener
{
  public static final String ENGINE_LIBRARY = "actionpuzzletown";
  public static final String ASSET_FOLDER_NAME = "game";
  public static final String ASSET_FILE_SUFFIX = ".jet";

  private GLSurfaceView glView;
  private GameHelper gameHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    System.loadLibrary(ENGINE_LIBRARY);

    CFunction.setActivity(this);
    CWrapperData.getInstance().setAssetFolderName(ASSET_FOLDER_NAME);
    CWrapperData.getInstance().setAssetFileNameAppended(ASSET_FILE_SUFFIX);

    glView = new CGLSurfaceView(this);
    setContentView(glView);
    new CUserDefined(this, glView);

    gameHelper = new GameHelper(this);
    gameHelper.setup(this);
  }

  public GameHelper getGameHelper()
  {
    return gameHelper;
  }

  public void onSignInSucceeded()
  {
    CUserDefined.GameCenterCallback(CUserDefined.GAMECENTER_MSG_PLAYER_AUTH_SUCCESS);
  }

  public void onSignInFailed()
  {
    CUserDefined.GameCenterCallback(CUserDefined.GAMECENTER_MSG_PLAYER_AUTH_FAIL);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    C2SModule.onMainActivityStart();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    C2SModule.onMainActivityRestart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    glView.onResume();
    C2SModule.onMainActivityResume();
  }

  @Override
  protected void onPause()
  {
    C2SModule.onMainActivityPause();
    glView.onPause();
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    C2SModule.onMainActivityStop();
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    C2SModule.onMainActivityDestroy();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    C2SModule.onMainActivityNewIntent(intent);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    C2SModule.onMainActivityWindowFocusChanged(hasFocus);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    C2SModule.onMainActivityRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    C2SModule.onMainActivityResult(requestCode, resultCode, data);
    if (requestCode == GameHelper.RC_ACHIEVEMENTS)
      CUserDefined.AchievementClosed();
    else if (requestCode == GameHelper.RC_LEADERBOARDS)
      CUserDefined.LeaderboardClosed();
    else if (requestCode == GameHelper.RC_QUESTS) {
      if (resultCode == RESULT_OK && data != null && data.hasExtra(GamesClient.EXTRA_QUEST_ID))
        CUserDefined.GameCenterQuestCompletedCallback(data.getStringExtra(GamesClient.EXTRA_QUEST_ID), data.getStringExtra(GamesClient.EXTRA_MILESTONE_ID));
      CUserDefined.GameCenterCallback(CUserDefined.GAMECENTER_MSG_QUEST_VIEW_CLOSE);
    }
  }
}
