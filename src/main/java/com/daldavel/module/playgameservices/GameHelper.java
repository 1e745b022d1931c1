package com.daldavel.module.playgameservices;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

public class GameHelper
{
  public static final int RC_ACHIEVEMENTS = 5001;
  public static final int RC_LEADERBOARDS = 5002;
  public static final int RC_QUESTS = 5003;

  public interface GameHelperListener
  {
    void onSignInFailed();
    void onSignInSucceeded();
  }

  private final Activity activity;
  private final GamesClient gamesClient;
  private GameHelperListener listener;

  public GameHelper(Activity activity)
  {
    this.activity = activity;
    gamesClient = new GamesClient(activity);
  }

  public void setup(GameHelperListener listener)
  {
    this.listener = listener;
  }

  public boolean isSignedIn()
  {
    return gamesClient.isSignedIn();
  }

  public void beginUserInitiatedSignIn()
  {
    gamesClient.signIn(new GamesClient.SignInCallback() {
      public void onSignInResult(boolean signedIn) {
        if (signedIn)
          listener.onSignInSucceeded();
        else
          listener.onSignInFailed();
      }
    });
  }

  private boolean checkSignedIn(String what)
  {
    if (!isSignedIn())
      Log.d("GameHelper", what + " needs a signed-in player");
    return isSignedIn();
  }

  public void showAchievements()
  {
    if (checkSignedIn("showAchievements"))
      activity.startActivityForResult(gamesClient.getAchievementsIntent(), RC_ACHIEVEMENTS);
  }

  public void unlockAchievement(String achievementId)
  {
    if (checkSignedIn("unlockAchievement"))
      gamesClient.unlock(achievementId);
  }

  public void showLeaderBoard()
  {
    if (checkSignedIn("showLeaderBoard"))
      activity.startActivityForResult(gamesClient.getAllLeaderboardsIntent(), RC_LEADERBOARDS);
  }

  public void submitScore(String leaderboardId, long score)
  {
    if (checkSignedIn("submitScore"))
      gamesClient.submitScore(leaderboardId, score);
  }

  public void showQuests()
  {
    if (checkSignedIn("showQuests"))
      activity.startActivityForResult(gamesClient.getQuestsIntent(), RC_QUESTS);
  }

  public void incrementEvent(String eventId, int amount)
  {
    if (checkSignedIn("incrementEvent"))
      gamesClient.increment(eventId, amount);
  }
}
