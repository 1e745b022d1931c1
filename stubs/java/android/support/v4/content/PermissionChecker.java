// Stand-in for the Android support library's PermissionChecker (no registry here serves
// com.android.support): only the members the code calls.
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker
{
	public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

	public static int checkCallingOrSelfPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission);
	}
}
