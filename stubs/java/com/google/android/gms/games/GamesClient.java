// Stand-in for Google Play Games services, which can't be reached here: a sign-in service where
// sign-in succeeds for a local player, logging the achievements, scores and event counts it is
// given, and the intents of the achievements, leaderboards and quests views (the
// quests view hands back a quest whose reward the player claimed in the extras named here).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GamesClient
{
	public static final String EXTRA_QUEST_ID = "com.google.android.gms.games.QUEST_ID";
	public static final String EXTRA_MILESTONE_ID = "com.google.android.gms.games.MILESTONE_ID";
	private static final String TAG = "GamesClient";

	public interface SignInCallback
	{
		void onSignInResult(boolean signedIn);
	}

	private final Context context;
	private String playerId;

	public GamesClient(Context context)
	{
		this.context = context;
	}

	public void signIn(SignInCallback callback)
	{
		playerId = "local:" + context.getPackageName();
		callback.onSignInResult(true);
	}

	public boolean isSignedIn()
	{
		return playerId != null;
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getQuestsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_QUESTS");
	}

	public void unlock(String achievementId)
	{
		Log.i(TAG, "unlock " + achievementId);
	}

	public void submitScore(String leaderboardId, long score)
	{
		Log.i(TAG, "score " + leaderboardId + " " + score);
	}

	public void increment(String eventId, int amount)
	{
		Log.i(TAG, "increment " + eventId + " " + amount);
	}
}
