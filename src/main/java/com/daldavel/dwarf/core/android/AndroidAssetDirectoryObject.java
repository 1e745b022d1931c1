/*
 * Represents one folder in the asset index held by WrapperAdapter, identified by a path relative
 * to the asset root, where "" means the root. The listing methods scan the whole index and keep
 * only the direct children of this folder. They return bare names in the map's iteration order and
 * write the count into result[0].
 */
package com.daldavel.dwarf.core.android;

import com.daldavel.dwarf.adapter.WrapperAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AndroidAssetDirectoryObject
{
	private String _pathName = null;

	//////////////////////////////////////////////////////////////////////////////////////////
	// public
	//////////////////////////////////////////////////////////////////////////////////////////

	public AndroidAssetDirectoryObject(String assetFullPathName)
	{	
		_pathName =  assetFullPathName;
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public boolean isValid()
	{
		// True for any path not indexed as a file, including paths that do not exist; use exist to
		// check presence.
		if (true == WrapperAdapter.existAssetFile(_pathName))
			return false;

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean exist()
	{
		return WrapperAdapter.existAssetFolder(_pathName);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////

	public String[] createFileList(int[] result)
	{
		LinkedList<String> fileList = new LinkedList<String>();
		HashMap<String, Boolean> assetList = WrapperAdapter.getAssetList();

		for (Map.Entry<String, Boolean> entry : assetList.entrySet())
		{
		    if (entry.getValue() == false)
		    {
		    	String tempInfo = entry.getKey();
		    	if (_pathName.length() == 0)
		    	{
		    		// At the root, the direct children are exactly the keys with no slash.
		    		if (tempInfo.indexOf('/') == -1)
		    		{
		    			fileList.add(tempInfo);
		    			continue;
		    		}
		    	}
		    		    	
			   	// Keeps only direct children. For "img", the key "img/a.png" has its last slash at
			   	// index 3, the path's length, and yields "a.png"; "img/sub/b.png" (last slash at
			   	// 7) and "imgx/c" (last slash at 4) are skipped.
			   	if (tempInfo.indexOf(_pathName) == 0 && tempInfo.lastIndexOf('/') == _pathName.length())
			   	{
			   		fileList.add(tempInfo.substring(tempInfo.lastIndexOf('/') + 1));
			   	}
 		    }
		}
		
		// result must have at least one element.
		result[0] = fileList.size();
		return fileList.toArray(new String[result[0]]);
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////////

	public String[] createDirectoryList(int[] result)
 	{
		LinkedList<String> directoryList = new LinkedList<String>();
		HashMap<String, Boolean> assetList = WrapperAdapter.getAssetList();

		for (Map.Entry<String, Boolean> entry : assetList.entrySet())
		{
		    if (entry.getValue() == true)
		    {
		    	String tempInfo = entry.getKey();
		    	if (_pathName.length() == 0)
		    	{
		    		if (tempInfo.indexOf('/') == -1)
		    		{
		    			directoryList.add(tempInfo);
		    			continue;
		    		}
		    	}
		    		    	
			   	// Same child test as in createFileList, applied to folder entries.
			   	if (tempInfo.indexOf(_pathName) == 0 && tempInfo.lastIndexOf('/') == _pathName.length())
			   	{
			   		directoryList.add(tempInfo.substring(tempInfo.lastIndexOf('/') + 1));
			   	}
 		    }
		}
		
		result[0] = directoryList.size();
		return directoryList.toArray(new String[result[0]]);
 	}
 	
 	//////////////////////////////////////////////////////////////////////////////////////////
}
