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
	public void eachListedLanguageHasItsText() throws Exception
	{
		new Peppermint(Engine.start().activity);
		String[][] expected = {
			{ "en", "Back to Game" }, { "ko", "Back to Game" }, { "zh-hans", "\u8FD4\u56DE\u6E38\u620F" },
			{ "zh-hant", "\u8FD4\u56DE\u904A\u6232" }, { "ja", "\u30B2\u30FC\u30E0\u3078\u623B\u308B" },
			{ "ru", "\u041D\u0430\u0437\u0430\u0434 \u043A \u0438\u0433\u0440\u0435" }, { "fr", "Retour au jeu" },
			{ "de", "Zur\u00FCck zum Spiel" }, { "es", "Regresar al juego " }, { "pt", "Retornar ao Jogo" },
			{ "id", "Kembali ke Game" }, { "in", "Kembali ke Game" }, { "ms", "Kembali ke Permainan" },
			{ "th", "\u0E01\u0E25\u0E31\u0E1A\u0E44\u0E1B\u0E22\u0E31\u0E07\u0E40\u0E01\u0E21" }, { "vi", "Quay l\u1ea1i Game" },
			{ "it", "Torna al gioco" }, { "tr", "Oyuna geri d\u00f6n" },
			{ "ar", "\u0627\u0644\u0639\u0648\u062f\u0629 \u0627\u0644\u0649 \u0627\u0644\u0644\u0639\u0628\u0629" },
		};
		for (String[] pair : expected)
			assertEquals(pair[0], pair[1], text(pair[0], "KR"));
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
