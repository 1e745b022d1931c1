/*
 * Returns base paths for the app's storage areas: the packaged asset root, the internal files and
 * cache directories, and their external counterparts. Each storage method asks the Activity for
 * the directory and returns null if none is given. Otherwise it creates the directory if missing
 * and returns its absolute path.
 */
package com.daldavel.dwarf.core.android;

import android.app.Activity;

import com.daldavel.dwarf.adapter.AndroidAdapter;
import com.daldavel.dwarf.adapter.WrapperAdapter;

import java.io.File;

public class Directory
{
	public static String createPackagedResourceFullPath()
	{
		// An asset-relative path such as "common/F", not a filesystem path.
		return WrapperAdapter.getAssetFullPath(null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public static String createDocumentsFullPath()
	{
		Activity activity = WrapperAdapter.getActivity();
		File filesDir = activity.getFilesDir();
		if (null == filesDir)
		{
			return null;
		}

		// The result of mkdirs is not checked, so the returned path does not confirm that the
		// directory exists.
		filesDir.mkdirs();
		return filesDir.getAbsolutePath();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static String createDocumentsExternalFullPath()
	{
		Activity activity = WrapperAdapter.getActivity();
		
		File externalFilesDir;
		// FROYO's code is 8, the API level where getExternalFilesDir appeared; older devices get a
		// fixed path built from the package name.
		if (AndroidAdapter.getVersionCode() >= AndroidAdapter.EAndroidSDK.FROYO.getVersionCode())
		{
			// Can return null when external storage is unavailable.
			externalFilesDir = activity.getExternalFilesDir(null);
		}
		else
		{
			externalFilesDir = new File("/sdcard/Android/data/" + activity.getPackageName() + "/files/");
		}

		if (null == externalFilesDir)
		{
			return null;
		}

		externalFilesDir.mkdirs();
		return externalFilesDir.getAbsolutePath();
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public static String createCachesFullPath()
	{
		Activity activity = WrapperAdapter.getActivity();
		File cacheDir = activity.getCacheDir();
		if (cacheDir == null)
		{
			return null;
		}

		cacheDir.mkdirs();
		return cacheDir.getAbsolutePath();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static String createCachesExternalFullPath()
	{
	 	Activity activity = WrapperAdapter.getActivity();
		
		File externalCacheDir;
		// Same API-level check and fallback as createDocumentsExternalFullPath, applied to the
		// cache directory.
		if (AndroidAdapter.getVersionCode() >= AndroidAdapter.EAndroidSDK.FROYO.getVersionCode())
		{
			externalCacheDir = activity.getExternalCacheDir();
		}
		else
		{
			externalCacheDir = new File("/sdcard/Android/data/" + activity.getPackageName() + "/cache/");
		}

		if (null == externalCacheDir)
		{
			return null;
		}

		externalCacheDir.mkdirs();
		return externalCacheDir.getAbsolutePath();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
}
