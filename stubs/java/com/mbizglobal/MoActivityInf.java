// Stand-in for MBiz's payment state: nothing is unlocked here, so the game's update runnable
// (run by MBiz after a paid unlock) is never run.
package com.mbizglobal;

import android.app.Activity;

public class MoActivityInf
{
	private Runnable updateGame;

	public MoActivityInf(Activity activity)
	{
	}

	public void setUpdateGameThread(Runnable updateGame)
	{
		this.updateGame = updateGame;
	}

	public boolean isUnlockSuccess() { return false; }
	public int getCurrentCredit() { return 0; }
	public String getCurrentUnitString() { return ""; }
	public String getGameCode() { return ""; }
	public int getGameMode() { return 0; }
	public long GetTime() { return 0; }
	public float getEMoneyUnit() { return 0; }
}
