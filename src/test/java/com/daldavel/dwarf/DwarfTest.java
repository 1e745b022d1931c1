package com.daldavel.dwarf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DwarfTest
{
	private Engine engine;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
	}

	private void assertPlays(String line, String expected) throws Exception
	{
		String output = engine.play(line);
		assertTrue(output, output.contains(expected));
	}

	@Test
	public void wrapperAdapterMapsTheAssetFolder() throws Exception
	{
		// the host's AssetManager lists nested files too, so the map holds files only
		assertPlays("WrapperAdapter.getAssetList", "= {image/title.png=false, readme.txt=false}");
		assertPlays("WrapperAdapter.getAssetFullPath image", "= common/game/image");
		assertPlays("WrapperAdapter.getAssetFullPath null", "= common/game");
		assertPlays("WrapperAdapter.getAssetFullPathName image/title.png", "= common/game/image/title.png.jet");
		assertPlays("WrapperAdapter.existAssetFile image/title.png", "= true");
		assertPlays("WrapperAdapter.existAssetFile image", "= false");
		assertPlays("WrapperAdapter.existAssetFolder readme.txt", "= false");
		assertPlays("fd = WrapperAdapter.openAssetFileDescriptor readme.txt", "");
		assertPlays("fd.getLength", "= 12");
		assertPlays("WrapperAdapter.closeAssetFileDescriptor fd", "= null");
	}

	@Test
	public void androidAdapterReadsAssetsAndDevice() throws Exception
	{
		assertPlays("AndroidAdapter.getVersionCode", "= 35");
		assertPlays("AndroidAdapter.canUseExternalStorage", "= false");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		assertPlays("AndroidAdapter.canUseExternalStorage", "= true");
		assertPlays("AndroidAdapter.getAssetList common/game/image", "= [title.png.jet]");
		assertPlays("AndroidAdapter.existAssetFile common/game/readme.txt.jet", "= true");
		assertPlays("AndroidAdapter.existAssetFile common/game/none.jet", "= false");
		assertPlays("AndroidAdapter.existAssetDirectory common/game/image", "= true");
		assertPlays("AndroidAdapter.openAssetFileDescriptor common/game/none.jet", "= null");
		assertPlays("AndroidAdapter.getApkFullPathName", "= /");
	}

	@Test
	public void directoryGivesThePathsTheEngineUses() throws Exception
	{
		String files = engine.activity.getFilesDir().getAbsolutePath();
		assertPlays("Directory.createPackagedResourceFullPath", "= common/game");
		assertPlays("Directory.createDocumentsFullPath", "= " + files);
		assertPlays("Directory.createCachesFullPath", "= " + engine.activity.getCacheDir().getAbsolutePath());
		assertPlays("Directory.createDocumentsExternalFullPath", "= " + engine.activity.getExternalFilesDir(null).getAbsolutePath());
		assertPlays("Directory.createCachesExternalFullPath", "= " + engine.activity.getExternalCacheDir().getAbsolutePath());
	}

	@Test
	public void assetObjectsReadFilesAndFolders() throws Exception
	{
		assertPlays("AndroidAssetFileAccessor.getAssetFileInfomation common/game/image/title.png int[1] int[1]", "out [12]");
		assertPlays("AndroidAssetFileAccessor.getAssetFileInfomation common/game/none int[1] int[1]", "= false");
		assertPlays("file = AndroidAssetFileObject.new image/title.png", "");
		assertPlays("file.isValid", "= true");
		assertPlays("file.getSize", "= 12");
		assertPlays("folder = AndroidAssetDirectoryObject.new image", "");
		assertPlays("folder.isValid", "= true");
		assertPlays("folder.exist", "= false");
		assertPlays("folder.createFileList int[1]", "= [title.png]");
		assertPlays("root = AndroidAssetDirectoryObject.new \"\"", "");
		assertPlays("root.createFileList int[1]", "= [readme.txt]");
		assertPlays("root.createDirectoryList int[1]", "out [0]");
	}
}
