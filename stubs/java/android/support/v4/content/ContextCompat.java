// Stand-in for the Android support library's ContextCompat (no registry here serves
// com.android.support): only the member the code calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat
{
	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}
}
