// Stand-in for the game engine's Java kernel (com.daldavel.wrapper.*): the activity the
// engine runs in, handed over by MainActivity at start.
package com.daldavel.wrapper.function;

import android.app.Activity;

public class CFunction
{
	private static Activity activity;

	public static Activity getActivity()
	{
		return activity;
	}

	public static void setActivity(Activity theActivity)
	{
		activity = theActivity;
	}
}
