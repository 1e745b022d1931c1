/*
 * Exposes the installed APK path, and an asset's offset and length within the file that its
 * descriptor refers to.
 */
package com.daldavel.dwarf.core.android;

import android.content.res.AssetFileDescriptor;

import com.daldavel.dwarf.adapter.AndroidAdapter;
import com.daldavel.dwarf.adapter.WrapperAdapter;

public class AndroidAssetFileAccessor
{
	public static String createApkFullPathName()
	{
		return AndroidAdapter.getApkFullPathName();
	}

	//////////////////////////////////////////////////////////////////////////////////////////	
	
	public static boolean getAssetFileInfomation(String assetFullPathName, int[] startOffset, int[] length)
	{
		if (startOffset.length < 1 || length.length < 1)
		{
			return false;
		}
		
		// Only the suffix is added here, so the path passed in must already start with the asset
		// root, unlike WrapperAdapter.openAssetFileDescriptor.
		String tempInfo = assetFullPathName + WrapperAdapter.getAssetFileNameSuffix();	

		AssetFileDescriptor assetFileDescriptor = AndroidAdapter.openAssetFileDescriptor(tempInfo);
		if (assetFileDescriptor == null)
		{
			return false;
		}
		
		// The long values are narrowed to int. The descriptor is closed before returning, so only
		// the numbers leave.
		startOffset[0]	= (int)assetFileDescriptor.getStartOffset();	
		length[0]		= (int)assetFileDescriptor.getLength();
		
		AndroidAdapter.closeAssetFileDescriptor(assetFileDescriptor);
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
}
