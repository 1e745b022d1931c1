package com.daldavel.peppermint.util;

import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.peppermint.Peppermint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PeppermintLanguageResourceTest
{
	private static String text(String language, String country)
	{
		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, language);
		ActiveUserData.set(ActiveUserData.DATA_INDEX.COUNTRY, country);
		return PeppermintLanguageResource.getBacktoGameText();
	}

	@Test
	public void aListedLanguageTheIndonesianAliasAndMalayHaveTheirTexts() throws Exception
	{
		new Peppermint(Engine.start().activity);
		assertEquals("\u30B2\u30FC\u30E0\u3078\u623B\u308B", text("ja", "KR"));
		assertEquals("Kembali ke Game", text("in", "ID"));
		assertEquals("Kembali ke Permainan", text("ms", "MY"));
	}

	@Test
	public void plainChineseFollowsTheCountryAndOthersFallBackToEnglish() throws Exception
	{
		new Peppermint(Engine.start().activity);
		assertEquals("\u8FD4\u56DE\u904A\u6232", text("zh", "TW"));
		assertEquals("\u8FD4\u56DE\u904A\u6232", text("ZH", "hk"));
		assertEquals("\u8FD4\u56DE\u6E38\u620F", text("zh", "CN"));
		assertEquals("Back to Game", text("xx", "KR"));
	}
}
