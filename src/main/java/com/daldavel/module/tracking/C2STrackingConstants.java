/*
 * Builds the tracking module's version label from fixed numbers. With the values shown, getVersion
 * returns "TrackingModule Ver 1.5.2", and STATUS is appended only when it is non-empty.
 */
package com.daldavel.module.tracking;

import android.text.TextUtils;

public class C2STrackingConstants
{
	private static int VERSION_BUILD = 2;
	private static int VERSION_MAJOR = 1;
	private static int VERSION_MINOR = 5;
	private static String STATUS;

	public static String getVersion()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("TrackingModule Ver ");
		sb.append(VERSION_MAJOR);
		sb.append(".");
		sb.append(VERSION_MINOR);
		sb.append(".");
		sb.append(VERSION_BUILD);

		if (!TextUtils.isEmpty(STATUS))
		{
			sb.append(STATUS);
		}

		return sb.toString();
	}
}
