/*
 * Wraps the Android platform calls that the rest of the package needs: the device API level, the
 * external-storage state, the installed APK path and asset-manager lookups. Every call that needs
 * an Activity gets it from WrapperAdapter.getActivity. Failures are caught here and turned into
 * null, false or an empty array instead of being thrown, so callers test return values rather than
 * catching exceptions.
 */
package com.daldavel.dwarf.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

public class AndroidAdapter
{
	/**
	 * Each constant's code is its position plus one, so BASE is 1 and FROYO is 8, matching
	 * Build.VERSION.SDK_INT values. Inserting or reordering constants shifts every later code. MAX
	 * has no version string.
	 */
	public static enum EAndroidSDK
	{
		BASE				("1.0"),
		BASE_1_1			("1.1"),
		CUPCAKE				("1.5"),
		DONUT				("1.6"),
		ECLAIR				("2.0"),
		ECLAIR_0_1			("2.0.1"),
		ECLAIR_MR1			("2.1"),
		FROYO				("2.2"),
		GINGERBREAD			("2.3"),
		GINGERBREAD_MR1		("2.3.3"),
		HONEYCOMB			("3.0"),
		HONEYCOMB_MR1		("3.1"),
		HONEYCOMB_MR2		("3.2"),
		ICE_CREAM_SANDWICH	("4.0"),
		ICE_CREAM_SANDWICH_MR1 ("4.0.3"),
		JELLY_BEAN ("4.1"),
		JELLY_BEAN_MR1 ("4.2"),
		MAX					(null);
		
		private String m_version;
		
		EAndroidSDK(String version)
		{
			m_version = version;
		}
		
		public String getName()
		{
			// Calls Enum.toString directly, so the constant's name is returned even if toString is
			// overridden.
			return super.toString();
		}
		
		public String getVersion()
		{
			return m_version;
		}
		
		public int getVersionCode()
		{
			return ordinal() + 1;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static boolean canUseExternalStorage()
	{
		String state = Environment.getExternalStorageState();
		
		// Only the fully mounted state counts; a read-only mount or any other state gives false.
		if(false == Environment.MEDIA_MOUNTED.equals(state))
		{
			return false;
		}
		
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static int getVersionCode()
	{
		return Build.VERSION.SDK_INT;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static String getApkFullPathName()
	{
		Activity activity =  WrapperAdapter.getActivity();
		
		PackageManager packageManager = activity.getPackageManager();
		ApplicationInfo appInfo = null;
		
		try
		{
			// Asks for the running app's own package with no extra flags. sourceDir is the
			// installed APK's path, and null is returned if the lookup throws.
			appInfo = packageManager.getApplicationInfo (activity.getPackageName(), 0);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
		
		return appInfo.sourceDir;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static AssetFileDescriptor openAssetFileDescriptor(String assetFullPathName)
	{
		Activity activity = WrapperAdapter.getActivity();
			
		AssetFileDescriptor assetFileDescriptor = null;
				
		try
		{
			// openFd succeeds only for assets stored uncompressed. On any failure the descriptor
			// stays null and null is returned. When a descriptor is returned, the caller must
			// close it, for example with closeAssetFileDescriptor.
			assetFileDescriptor = activity.getAssets().openFd(assetFullPathName);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
						
			try
			{
				assetFileDescriptor.close();
			}
			catch(Exception exception_)
			{
			}
		}			
	
		return assetFileDescriptor;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static void closeAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor)
	{
		try
		{
			// Close errors are swallowed, so this can be called on any descriptor without a try
			// block.
			assetFileDescriptor.close();
		}
		catch(Exception exception)
		{
		}
	}  		
			
	////////////////////////////////////////////////////////////////////////////////

	public static String[] getAssetList(String assetFullPathName)
	{
		Activity activity = WrapperAdapter.getActivity();
		AssetManager assetManager = activity.getAssets();
			
		// Starts as an empty array so that a failed list call yields no entries rather than null.
		String list[] = { };
		
		try
		{
	        list = assetManager.list(assetFullPathName);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		
		return list;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	public static boolean existAssetFile(String assetFullPathName)
	{
		Activity activity = WrapperAdapter.getActivity();
			
		AssetFileDescriptor assetFileDescriptor = null;
		
		try
		{
			// Existence is judged by whether openFd can open the path, so a directory or any asset
			// that openFd rejects gives false. The finally block closes the descriptor opened on
			// success.
			assetFileDescriptor = activity.getAssets().openFd(assetFullPathName);
		}
		catch (Exception e)
		{
			try
			{
				assetFileDescriptor.close();
			}
			catch(Exception exception_)
			{
			}
			
			return false;
		}
		finally
		{
			try
			{
				assetFileDescriptor.close();
			}
			catch(Exception exception_)
			{
			}
		}
		
		return true;
	}

	
	////////////////////////////////////////////////////////////////////////////////

	public static boolean existAssetDirectory(String assetFullPathName)
	{
		Activity activity = WrapperAdapter.getActivity();
		AssetManager assetManager = activity.getAssets();
		
		String fileList[] = null;
			
		try
		{
			fileList = assetManager.list(assetFullPathName);
		}
		catch(Exception exception)
		{
			return false;
		}
		
		// An empty listing counts as absent, so an empty directory, or a path that names a file,
		// returns false.
		if (null == fileList)
			return false;
			
		if (fileList.length == 0)
			return false;

		return true;
	}
}
