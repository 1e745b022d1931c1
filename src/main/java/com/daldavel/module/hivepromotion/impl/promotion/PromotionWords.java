/*
 * Picks a localized short text for the promotion screens: a wait message for a progress dialog and
 * a "don't show again today" label for a custom-size view. Both public methods read the hive
 * country and the game language from the ModuleData instance for the given context and lowercase
 * them. They then walk the same ordered chain of comparisons and return the first matching
 * constant, or English when nothing matches. The methods store nothing themselves, so the order of
 * the checks alone decides the result when the language and the country point to different texts.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;

public class PromotionWords {
	/**
	 * Each LOADING_TEXT constant is returned by getProgressDialogText when its language code
	 * matches. The EN entry is the fallback for unmatched or null input.
	 */
	static final String LOADING_TEXT_EN = "Please wait."; // default
	static final String LOADING_TEXT_KO = "잠시만 기다려 주세요."; // ko
	static final String LOADING_TEXT_ZH = "请稍等。";
	static final String LOADING_TEXT_JA = "しばらくお待ちください。"; // ja
	static final String LOADING_TEXT_TW = "請稍等。";
	static final String LOADING_TEXT_FR = "Chargement."; // fr
	static final String LOADING_TEXT_DE = "Bitte warten."; // de
	static final String LOADING_TEXT_RU = "Подождите.";
	static final String LOADING_TEXT_ES = "Por favor, espere.";
	static final String LOADING_TEXT_PT = "Por favor, aguarde.";
	static final String LOADING_TEXT_IN = "Harap tunggu.";
	static final String LOADING_TEXT_VI = "Vui lòng chờ.";
	static final String LOADING_TEXT_TH = "กรุณารอ.";
	static final String LOADING_TEXT_IT = "Attendere prego.";
	static final String LOADING_TEXT_TR = "Lütfen bekle.";
	static final String LOADING_TEXT_AR = "يرجى الانتظار.";
	static final String LOADING_TEXT_MS = "Sila tunggu.";
	
	/**
	 * The DIALOG1_TEXT constants mirror the LOADING_TEXT set one for one and are returned by
	 * getTextForCustomSizeView under the same rules.
	 */
	static final String DIALOG1_TEXT_EN = "Don't show this again today"; // default
	static final String DIALOG1_TEXT_KO = "오늘 하루 다시 보지 않기"; // ko
	static final String DIALOG1_TEXT_ZH = "今天不再提示";
	static final String DIALOG1_TEXT_JA = "これ以上表示しない"; // ja
	static final String DIALOG1_TEXT_TW = "今天不再提示";
	static final String DIALOG1_TEXT_FR = "Ne plus montrer aujourd'hui"; // fr
	static final String DIALOG1_TEXT_DE = "Heute nicht erneut anzeigen";// de
	static final String DIALOG1_TEXT_RU = "Сегодня больше не показывать";
	static final String DIALOG1_TEXT_ES = "No Volver a Mostrar Hoy";
	static final String DIALOG1_TEXT_PT = "Não mostre mais hoje";
	static final String DIALOG1_TEXT_IN = "Jangan munculkan lagi hari ini";
	static final String DIALOG1_TEXT_VI = "Không hiển thị lại hôm nay";
	static final String DIALOG1_TEXT_TH = "ไม่แสดงอีกในวันนี้";
	static final String DIALOG1_TEXT_IT = "Non mostrare più oggi";
	static final String DIALOG1_TEXT_TR = "Bunu bugün tekrar gösterme";
	static final String DIALOG1_TEXT_AR = "لا تعرض هذا مرة أخرى اليوم";
	static final String DIALOG1_TEXT_MS = "Jangan Tunjukkan Lagi Pada Hari Ini";
	
	/**
	 * The result comes only from constants in this class and is never null. For example, language
	 * "FR" is lowercased to "fr" and returns the French text whatever the country is.
	 */
	public static String getProgressDialogText(Context context) {
		final ModuleData moduleData = ModuleData.getInstance(context);
		
		// Lowercasing lets codes such as "TW" or "zh-Hant" match the lowercase literals below. The
		// null guards matter because TextUtils.equals treats null as unequal to any literal, so a
		// missing value simply matches no branch.
		String hiveCountry = moduleData.getHiveCountry();
		if (hiveCountry != null) {
			hiveCountry = hiveCountry.toLowerCase();
		}
		
		String gameLanguage = moduleData.getGameLanguage();
		if (gameLanguage != null) {
			gameLanguage = gameLanguage.toLowerCase();
		}
		
		// Languages checked before the country test keep their own text even in tw, hk or mo. For
		// example, "ja" with country "hk" still returns Japanese.
		if (TextUtils.equals(gameLanguage, "ko")) {
			return PromotionWords.LOADING_TEXT_KO;
		}
		if (TextUtils.equals(gameLanguage, "fr")) {
			return PromotionWords.LOADING_TEXT_FR;
		}
		if (TextUtils.equals(gameLanguage, "de")) {
			return PromotionWords.LOADING_TEXT_DE;
		}
		if (TextUtils.equals(gameLanguage, "ja")) {
			return PromotionWords.LOADING_TEXT_JA;
		}
		
		// Script-tagged Chinese codes are checked before the country so an explicit "zh-hans"
		// stays Simplified even for country "tw".
		if (TextUtils.equals(gameLanguage, "zh-hans")) {
			return PromotionWords.LOADING_TEXT_ZH;
		}
		if (TextUtils.equals(gameLanguage, "zh-hant")) {
			return PromotionWords.LOADING_TEXT_TW;
		}
		
		// these hive countries get Traditional Chinese for any remaining language
		if (	TextUtils.equals(hiveCountry, "tw")
				|| TextUtils.equals(hiveCountry, "hk")
				|| TextUtils.equals(hiveCountry, "mo"))
		{
			return PromotionWords.LOADING_TEXT_TW; // TW
		}
		
		// Plain "zh" only reaches this point when the country is not tw, hk or mo. So "zh" with
		// "hk" gives Traditional, while "zh" with "cn" gives Simplified. Likewise "ru" with
		// country "tw" never gets here and returns Traditional Chinese.
		if (TextUtils.equals(gameLanguage, "zh")) {
			return LOADING_TEXT_ZH;
		}
		
		if (TextUtils.equals(gameLanguage, "ru")) {
			return LOADING_TEXT_RU;
		}
		if (TextUtils.equals(gameLanguage, "es")) {
			return LOADING_TEXT_ES;
		}
		if (TextUtils.equals(gameLanguage, "pt")) {
			return LOADING_TEXT_PT;
		}
		// Both "in" and "id" are accepted because both codes are in use for Indonesian.
		if (TextUtils.equals(gameLanguage, "in") || TextUtils.equals(gameLanguage, "id")) {
			return LOADING_TEXT_IN;
		}
		if (TextUtils.equals(gameLanguage, "vi")) {
			return LOADING_TEXT_VI;
		}
		if (TextUtils.equals(gameLanguage, "th")) {
			return LOADING_TEXT_TH;
		}
		if (TextUtils.equals(gameLanguage, "it")) {
			return LOADING_TEXT_IT;
		}
		if (TextUtils.equals(gameLanguage, "tr")) {
			return LOADING_TEXT_TR;
		}
		if (TextUtils.equals(gameLanguage, "ar")) {
			return LOADING_TEXT_AR;
		}

		// A null language with a country other than tw, hk or mo ends up here.
		return PromotionWords.LOADING_TEXT_EN; //EN
	}
	
	/**
	 * This method uses the same decision chain as getProgressDialogText but returns the DIALOG1
	 * label. A change to the language rules must be made in both methods to keep the two texts in
	 * the same language.
	 */
	public static String getTextForCustomSizeView(Context context) {
		final ModuleData moduleData = ModuleData.getInstance(context);
		
		String hiveCountry = moduleData.getHiveCountry();
		if (hiveCountry != null) {
			hiveCountry = hiveCountry.toLowerCase();
		}
		
		String gameLanguage = moduleData.getGameLanguage();
		if (gameLanguage != null) {
			gameLanguage = gameLanguage.toLowerCase();
		}
		
		// As in getProgressDialogText, these checks come before the country test and so win over
		// it.
		if (TextUtils.equals(gameLanguage, "ko")) {
			return PromotionWords.DIALOG1_TEXT_KO;
		}
		if (TextUtils.equals(gameLanguage, "fr")) {
			return PromotionWords.DIALOG1_TEXT_FR;
		}
		if (TextUtils.equals(gameLanguage, "de")) {
			return PromotionWords.DIALOG1_TEXT_DE;
		}
		if (TextUtils.equals(gameLanguage, "ja")) {
			return PromotionWords.DIALOG1_TEXT_JA;
		}
		
		if (TextUtils.equals(gameLanguage, "zh-hans")) {
			return PromotionWords.DIALOG1_TEXT_ZH;
		}
		if (TextUtils.equals(gameLanguage, "zh-hant")) {
			return PromotionWords.DIALOG1_TEXT_TW;
		}
		
		// these hive countries get Traditional Chinese for any remaining language
		if (	TextUtils.equals(hiveCountry, "tw")
				|| TextUtils.equals(hiveCountry, "hk")
				|| TextUtils.equals(hiveCountry, "mo"))
		{
			return PromotionWords.DIALOG1_TEXT_TW; // TW
		}
		
		// Here too plain "zh" is reached only when the country has not already selected
		// Traditional Chinese.
		if (TextUtils.equals(gameLanguage, "zh")) {
			return PromotionWords.DIALOG1_TEXT_ZH;
		}
		if (TextUtils.equals(gameLanguage, "ru")) {
			return PromotionWords.DIALOG1_TEXT_RU;
		}
		if (TextUtils.equals(gameLanguage, "es")) {
			return PromotionWords.DIALOG1_TEXT_ES;
		}
		if (TextUtils.equals(gameLanguage, "pt")) {
			return PromotionWords.DIALOG1_TEXT_PT;
		}
		if (TextUtils.equals(gameLanguage, "in") || TextUtils.equals(gameLanguage, "id")) {
			return PromotionWords.DIALOG1_TEXT_IN;
		}
		if (TextUtils.equals(gameLanguage, "vi")) {
			return PromotionWords.DIALOG1_TEXT_VI;
		}
		if (TextUtils.equals(gameLanguage, "th")) {
			return PromotionWords.DIALOG1_TEXT_TH;
		}
		if (TextUtils.equals(gameLanguage, "it")) {
			return PromotionWords.DIALOG1_TEXT_IT;
		}
		if (TextUtils.equals(gameLanguage, "tr")) {
			return PromotionWords.DIALOG1_TEXT_TR;
		}
		if (TextUtils.equals(gameLanguage, "ar")) {
			return PromotionWords.DIALOG1_TEXT_AR;
		}
		
		// English is returned for any language code not listed above, as well as for a null
		// language when the country does not select Traditional Chinese.
		return PromotionWords.DIALOG1_TEXT_EN; //EN
	}
}
