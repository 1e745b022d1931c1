// Stand-in for the game engine's Java kernel (com.daldavel.wrapper.*): the asset folder name
// and the file suffix that the engine sets at start and the dwarf adapters read.
package com.daldavel.wrapper.kernel;

public class CWrapperData
{
	private static final CWrapperData instance = new CWrapperData();

	private String assetFolderName = "";
	private String assetFileNameAppended = "";

	public static CWrapperData getInstance()
	{
		return instance;
	}

	public String getAssetFolderName()
	{
		return assetFolderName;
	}

	public void setAssetFolderName(String name)
	{
		assetFolderName = name;
	}

	public String getAssetFileNameAppended()
	{
		return assetFileNameAppended;
	}

	public void setAssetFileNameAppended(String suffix)
	{
		assetFileNameAppended = suffix;
	}
}
