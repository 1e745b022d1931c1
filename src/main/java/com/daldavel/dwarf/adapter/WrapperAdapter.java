/*
 * Builds, once when the class loads, an in-memory index of every asset under "common/" plus the
 * configured folder name. File and folder lookups are answered from this index instead of querying
 * the asset manager each time. Keys are paths relative to that root, with the configured suffix
 * removed from file names; the value is true for a folder and false for a file. The path helpers
 * add the root and suffix back when a real asset has to be opened.
 */
package com.daldavel.dwarf.adapter;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.daldavel.wrapper.function.CFunction;
import com.daldavel.wrapper.kernel.CWrapperData;

import java.util.HashMap;

public class WrapperAdapter
{
	private static String _assetFolderName = null;

	private static String _assetFolderNameSuffix = null;	
	private static int _assetFolderNameSuffixLength = 0;
	
	private static String _assetFullPath = null;
	/**
	 * Must stay declared above the static block, because static initializers run in textual order
	 * and createAssetMap fills this map.
	 */
	private static HashMap<String, Boolean> _assets = new HashMap<String, Boolean>();

	////////////////////////////////////////////////////////////////////////////////

	private static void createAssetMap(String assetFullPathName)
	{
		// Walks the asset tree depth first. Example with root "common/F" and suffix ".s": listing
		// the root finds "img", which does not open as a file, so "img" maps to true and is
		// walked. Inside it, "a.png.s" opens as a file and is stored as "img/a.png" mapped to
		// false.
		String tempAssetFullPathName = _assetFullPath;
		if (assetFullPathName.length() > 0)
		{
			tempAssetFullPathName += "/" + assetFullPathName;
		}
		
		String[] list = AndroidAdapter.getAssetList(tempAssetFullPathName);

		if (assetFullPathName.length() > 0)
		{
			assetFullPathName += "/";
		}
		
		for (int i = 0; i < list.length; ++i)
		{
			String tempInfo = assetFullPathName + list[i];

			if (AndroidAdapter.existAssetFile(_assetFullPath + "/" + tempInfo))
			{
				// Drops as many trailing characters as the suffix has, so stored keys match the
				// names that callers pass to getAssetFullPathName.
				tempInfo = tempInfo.substring(0, tempInfo.length() -_assetFolderNameSuffixLength);
				_assets.put(tempInfo, false);
			}
			else
			{
				_assets.put(tempInfo, true);
				createAssetMap(tempInfo);
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static Activity getActivity()
	{
	    return CFunction.getActivity();
	} 
	
	////////////////////////////////////////////////////////////////////////////////
	
	static
	{
		CWrapperData wrapperData = CWrapperData.getInstance();
		
		_assetFolderName = wrapperData.getAssetFolderName();
		_assetFolderNameSuffix = wrapperData.getAssetFileNameAppended();
		// The suffix must be non-null; its length is cached for the trimming in createAssetMap.
		_assetFolderNameSuffixLength = _assetFolderNameSuffix.length();
		
		_assetFullPath = "common/" + _assetFolderName;
		createAssetMap("");
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	public static String getAssetFolderName()
	{
		return _assetFolderName;
	}			
	
	public static String getAssetFileNameSuffix()
	{
		return _assetFolderNameSuffix;
	}	

	////////////////////////////////////////////////////////////////////////////////
	
	public static String getAssetFullPath(String assetFullPathName)
	{
		if (assetFullPathName == null || assetFullPathName.length() == 0)
		{
			return _assetFullPath;
		}	
		
		return _assetFullPath + "/" + assetFullPathName;
	}

	////////////////////////////////////////////////////////////////////////////////
	
	public static String getAssetFullPathName(String assetFullPathName)
	{
		// Reverses the key stripping: "img/a.png" becomes "common/F/img/a.png.s".
		return _assetFullPath + "/" + assetFullPathName + _assetFolderNameSuffix;
	}	
	
	////////////////////////////////////////////////////////////////////////////////
	
	public static AssetFileDescriptor openAssetFileDescriptor(String assetFullPathName)
	{
		String tempInfo = getAssetFullPathName(assetFullPathName);
		
		return AndroidAdapter.openAssetFileDescriptor(tempInfo);
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static void closeAssetFileDescriptor(AssetFileDescriptor  assetFileDescriptor)
	{
		AndroidAdapter.closeAssetFileDescriptor(assetFileDescriptor);		
	}
	
	////////////////////////////////////////////////////////////////////////////////

	public static boolean existAssetFile(String assetFullPathName)
	{
		// A path not in the index gives false here and in existAssetFolder. The root "" is never
		// stored, so it is not reported as a folder.
		Boolean tempInfo = _assets.get(assetFullPathName);
		
		if (tempInfo == null || tempInfo == true)
		{
			return false;
		}
		
		return true;
	}

	public static boolean existAssetFolder(String assetFullPathName)
	{
		Boolean tempInfo = _assets.get(assetFullPathName);
		
		if (tempInfo == null || tempInfo == false)
		{
			return false;
		}
		
		return true;		
	}

	////////////////////////////////////////////////////////////////////////////////

	public static HashMap<String, Boolean> getAssetList()
	{
		// Returns the live index itself, so any caller that modifies it changes later lookups.
		return _assets;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// private
	////////////////////////////////////////////////////////////////////////////////

	private WrapperAdapter()
	{
	}
}
