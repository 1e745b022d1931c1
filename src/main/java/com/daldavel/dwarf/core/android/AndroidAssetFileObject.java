/*
 * Represents one asset file by its path relative to the asset root, without the file suffix, as
 * the WrapperAdapter index stores it.
 */
package com.daldavel.dwarf.core.android;

import android.content.res.AssetFileDescriptor;

import com.daldavel.dwarf.adapter.WrapperAdapter;

public class AndroidAssetFileObject
{
	private String _pathName = null;

	//////////////////////////////////////////////////////////////////////////////////////////
	// public
	//////////////////////////////////////////////////////////////////////////////////////////

	public AndroidAssetFileObject(String assetFullPathName)
	{	
		_pathName =  assetFullPathName;
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public boolean isValid()
	{
		// True for any path not indexed as a folder, including missing ones.
		boolean directory = WrapperAdapter.existAssetFolder(_pathName);
		
		if (true == directory)
			return false;

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public int getSize()
	{
		// WrapperAdapter adds the root and suffix before opening. A return of 0 means either an
		// empty file or one that could not be opened, and the length is narrowed to int.
		AssetFileDescriptor assetFileDescriptor = WrapperAdapter.openAssetFileDescriptor(_pathName);
		if (assetFileDescriptor == null)
		{
			return 0;
		}
			
		int size = (int)assetFileDescriptor.getLength();
		WrapperAdapter.closeAssetFileDescriptor(assetFileDescriptor);
		
		return size;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
}
