// Stand-in for Google Play Games services, which can't be reached here: a sign-in service where
// sign-in succeeds for a local player, with the achievements, scores and event counts it is
// given kept in memory, and the intents of the achievements, leaderboards and quests views (the
// quests view hands back a quest whose reward the player claimed in the extras named here).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient
{
	public static final String EXTRA_QUEST_ID = "com.google.android.gms.games.QUEST_ID";
	public static final String EXTRA_MILESTONE_ID = "com.google.android.gms.games.MILESTONE_ID";

	public interface SignInCallback
	{
		void onSignInResult(boolean signedIn);
	}

	private final Context context;
	private String playerId;
	private final Set<String> unlocked = new HashSet<String>();
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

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
		unlocked.add(achievementId);
	}

	public void submitScore(String leaderboardId, long score)
	{
		Long best = scores.get(leaderboardId);
		if (best == null || score > best)
			scores.put(leaderboardId, score);
	}

	public void increment(String eventId, int amount)
	{
		Integer count = eventCounts.get(eventId);
		eventCounts.put(eventId, (count == null ? 0 : count) + amount);
	}

	public Set<String> getUnlockedAchievements()
	{
		return unlocked;
	}

	public Map<String, Long> getScores()
	{
		return scores;
	}

	public Map<String, Integer> getEventCounts()
	{
		return eventCounts;
	}
}
