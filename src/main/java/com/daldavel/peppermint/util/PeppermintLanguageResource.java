/*
 * Supplies localized strings for a back-to-game label and for permission dialogs: buttons, titles,
 * and messages about address book and phone access. Each of the ten text arrays holds 17 entries
 * in one shared language order, and getCountryCode turns the game language read through
 * ModuleManager into an index into them. Texts that embed the app name are instance fields of one
 * lazily created instance, so they are built once from the name given to the first getInstance
 * call; the other texts are static arrays. Every getter reads the language again on each call, and
 * uses index 0 whenever an array's length differs from LANGUGAE_COUNT.
 */
package com.daldavel.peppermint.util;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.peppermint.Peppermint;

/**
 * Created only through getInstance. The implicit constructor's only work is running the three
 * instance field initializers that concatenate appName into the request texts.
 */
public class PeppermintLanguageResource {
	/**
	 * Expected length of every text array. The getters compare each array against it and fall back
	 * to index 0, the English entry, on a mismatch, so the largest index from getCountryCode, 16,
	 * is never used on a shorter array.
	 */
	private static final int LANGUGAE_COUNT = 17;
	/**
	 * Set on the first getInstance call and never cleared by this class, so the app-name texts
	 * built then stay in use for all later calls.
	 */
	private static PeppermintLanguageResource mInstance = null;
	/**
	 * Read by the instance field initializers while the constructor runs. Changing it after the
	 * instance exists has no effect on texts already concatenated.
	 */
	private static String appName;

	/**
	 * Entries follow the index order that getCountryCode produces: 0 English, 1 Korean, 2
	 * simplified Chinese, 3 traditional Chinese, 4 Japanese, 5 Russian, and so on up to 16 Arabic.
	 * Every array below keeps this same order, so adding a language means appending to all ten
	 * arrays and raising LANGUGAE_COUNT together.
	 */
	private static final String[] BACK_TO_GAME_TEXT = {
		"Back to Game", // english
		"Back to Game", // korean
		"\u8FD4\u56DE\u6E38\u620F", // chinese ( simple )
		"\u8FD4\u56DE\u904A\u6232", // chinese ( traditional )
		"\u30B2\u30FC\u30E0\u3078\u623B\u308B", // japanese
		
		"\u041D\u0430\u0437\u0430\u0434 \u043A \u0438\u0433\u0440\u0435", // Russian
		"Retour au jeu",	 // French
		"Zur\u00FCck zum Spiel",	 // German
		"Regresar al juego ",	 // Spanish
		"Retornar ao Jogo", // Portuguese
		
		"Kembali ke Game", // indonesian
		"Kembali ke Permainan", // malay
		"\u0E01\u0E25\u0E31\u0E1A\u0E44\u0E1B\u0E22\u0E31\u0E07\u0E40\u0E01\u0E21", // Thai
		"Quay l\u1ea1i Game", // vietnam
		"Torna al gioco", // italian
		
		"Oyuna geri d\u00f6n", // turkish
		"\u0627\u0644\u0639\u0648\u062f\u0629 \u0627\u0644\u0649 \u0627\u0644\u0644\u0639\u0628\u0629"	// arabic
	};
    
	/**
	 * Button label for permission dialogs, returned by getPermissionOkText. It is static because
	 * it needs no app name.
	 */
	private static final String[] PERMISSION_OK_TEXT = {
		"OK", // english
		"\uD655\uC778", // korean
		"\u786E\u8BA4", // chinese ( simple )
		"\u78BA\u8A8D", // chinese ( traditional )
		"OK", // japanese
		
		"OK", // Russian
		"OK",	 // French
		"OK",	 // German
		"OK",	 // Spanish
		"OK", // Portuguese
		
		"OK", // indonesian
		"OK", // malay
		"\u0E15\u0E01\u0E25\u0E07", // Thai
		"OK", // vietnam
		"Consenti", // italian
		
		"\u0130zin ver", // turkish
		"\u0645\u0648\u0627\u0641\u0642"	// arabic
	};
    
	/**
	 * Label for the button that leads to settings, returned by getPermissionSettingsText.
	 */
	private static final String[] PERMISSION_SETTINGS_TEXT = {
		"Settings", // english,
		"\uc124\uc815", // korean
		"\u8bbe\u7f6e", // chinese ( simple )
		"\u8a2d\u7f6e", // chinese ( traditional )
		"\u8a2d\u5b9a", // japanese
		
		"\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", // Russian
		"Param\u00e8tres", // French
		"Einstellungen", // German
		"Configuraci\u00f3n", // Spanish
		"Configura\u00e7\u00e3o", // Portuguese
		
		"Pengaturan", // indonesian
		"Tetapan", // malay
		"\u0E15\u0E31\u0E49\u0E07\u0E04\u0E48\u0E32", // Thai
		"C\u00e0i \u0110\u1eb7t", // vietnam
		"Impostazioni", // italian
		
		"Ayarlar", // turkish
		"\u0625\u0639\u062f\u0627\u062f\u0627\u062a" // arabic
	};
    
	/**
	 * Full-sentence explanation for the address book request, returned by
	 * getPermissionAddressText.
	 */
	private static final String[] PERMISSION_GET_ADDRESS_TEXT = {
		"Request permission to access the address book to update the Friend List.",	// english,
		"\uCE5C\uAD6C \uBAA9\uB85D \uC5C5\uB370\uC774\uD2B8\uB97C \uC704\uD574 \uC8FC\uC18C\uB85D \uC811\uADFC \uAD8C\uD55C\uC744 \uC694\uCCAD\uD569\uB2C8\uB2E4.",						// korean
		"\u4E3A\u66F4\u65B0\u597D\u53CB\u76EE\u5F55\uFF0C\u5C06\u8FDB\u884C\u8BBF\u95EE\u901A\u8BAF\u5F55\u7684\u6743\u9650\u7533\u8BF7\u3002",						// chinese ( simple )
		"\u70BA\u4E86\u65B0\u589E\u597D\u53CB\u76EE\u9304, \u8ACB\u5141\u8A31\u5B58\u53D6\u901A\u8A0A\u9304\u3002",						// chinese ( traditional )
		"\u53CB\u9054\u30EA\u30B9\u30C8\u3092\u30A2\u30C3\u30D7\u30C7\u30FC\u30C8\u3059\u308B\u305F\u3081\u306B\u96FB\u8A71\u5E33\u3078\u306E\u30A2\u30AF\u30BB\u30B9\u3092\u8981\u8ACB\u3057\u307E\u3059\u3002",	// japanese
		
		"\u041F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430, \u0432\u044B\u0431\u0435\u0440\u0438\u0442\u0435 \"\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044C\", \u0447\u0442\u043E\u0431\u044B \u043E\u0431\u043D\u043E\u0432\u0438\u0442\u044C \u0441\u043F\u0438\u0441\u043E\u043A \u0434\u0440\u0443\u0437\u0435\u0439.",	// Russian
		"Demande de permission d'acc\u00e8s au r\u00e9pertoire pour mettre \u00e0 jour la liste d'amis.",// French
		"Erbitte Zugriff auf Kontakte, um die Freundesliste aktualisieren zu k\u00f6nnen.",  // German
		"Solicitar permiso para accesar el libro de direcciones para actualizar la Lista de Amigos.",  // Spanish
		"Solicite permiss\u00e3o para acessar o livro de endere\u00e7o para atualizar a Lista de Amigos.",  // Portuguese
		
		"Meminta izin untuk mengakses daftar kontak untuk update Daftar Teman.", // indonesian
		"Meminta kebenaran untuk mengakses kenalan untuk mengemaskini Senarai Kawan.", // malay
		"\u0E22\u0E37\u0E48\u0E19\u0E02\u0E2D\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\u0E43\u0E19\u0E01\u0E32\u0E23\u0E40\u0E02\u0E49\u0E32\u0E43\u0E0A\u0E49 \u0E2A\u0E21\u0E38\u0E14\u0E23\u0E32\u0E22\u0E0A\u0E37\u0E48\u0E2D\u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E2D\u0E31\u0E1E\u0E40\u0E14\u0E15\u0E23\u0E32\u0E22\u0E0A\u0E37\u0E48\u0E2D\u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E19", // Thai
		"Y\u00eau c\u1ea7u quy\u1ec1n truy c\u1eadp v\u00e0o danh b\u1ea1 \u0111\u1ec3 ti\u1ebfn h\u00e0nh c\u1eadp nh\u1eadt Danh S\u00e1ch B\u1ea1n B\u00e8.", // vietnam
		"Richiesta di permesso di accedere ai contatti per aggiornare la lista amici.", // italian
		
		"Arkada\u015f listesini g\u00fcncellemek i\u00e7in adres defterine eri\u015fim onay\u0131na ihtiyac\u0131m\u0131z var.", // turkish
		"\u0637\u0644\u0628 \u0625\u0630\u0646 \u0644\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u062F\u0641\u062A\u0631 \u0627\u0644\u0639\u0646\u0627\u0648\u064A\u0646 \u0644\u062A\u062D\u062F\u064A\u062B \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0623\u0635\u062F\u0642\u0627\u0621." // arabic
	};

	/**
	 * Reminder sentence asking the user to allow access, returned by
	 * getPermissionRemindAddressText.
	 */
	private static final String[] PERMISSION_REMIND_ADDRESS_TEXT = {
		"Please select \"Allow\" to update the Friend List.",	// english,
		"\uCE5C\uAD6C \uBAA9\uB85D\uC744 \uC5C5\uB370\uC774\uD2B8 \uD558\uB824\uBA74 \uD5C8\uC6A9\uC744 \uC120\uD0DD\uD574\uC8FC\uC138\uC694.",			// korean
		"\u82E5\u8981\u66F4\u65B0\u597D\u53CB\u76EE\u5F55\uFF0C\u8BF7\u9009\u62E9\u5141\u8BB8\u3002",			// chinese ( simple )
		"\u5982\u679C\u8981\u65B0\u589E\u597D\u53CB, \u8ACB\u9078\u64C7\"\u540C\u610F\"\u3002",			// chinese ( traditional )
		"\u53CB\u9054\u30EA\u30B9\u30C8\u3092\u30A2\u30C3\u30D7\u30C7\u30FC\u30C8\u3059\u308B\u305F\u3081\u306B\"\u8A31\u53EF\"\u3092\u9078\u629E\u3057\u3066\u304F\u3060\u3055\u3044\u3002",		// japanese
		
		"\u041F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430, \u0432\u044B\u0431\u0435\u0440\u0438\u0442\u0435 \"\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044C\", \u0447\u0442\u043E\u0431\u044B \u043E\u0431\u043D\u043E\u0432\u0438\u0442\u044C \u0441\u043F\u0438\u0441\u043E\u043A \u0434\u0440\u0443\u0437\u0435\u0439.",		// Russian
		"Selectionne \"j'accepte\" pour mettre \u00e0 jour la liste d'amis.",	 // French
		"Bitte w\u00e4hle \u201eZulassen\", um deine Freundesliste zu aktualisieren.",	// German
		"Favor de seleccionar \"Permitir\" para actualizar su Lista de Amigos.",	// Spanish
		"Por favor, selecione \"Permitir\" para atualizar a Lista de Amigos.",		// Portuguese
		
		"Harap pilih \"Izinkan\" untuk update Daftar Teman.",	// indonesian
		"Sila pilih \"Benarkan\" untuk mengemaskini Senarai Kawan.",	// malay
		"\u0E01\u0E23\u0E38\u0E13\u0E32\u0E40\u0E25\u0E37\u0E2D\u0E01 \"\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\" \u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E2D\u0E31\u0E1E\u0E40\u0E14\u0E15\u0E23\u0E32\u0E22\u0E0A\u0E37\u0E48\u0E2D\u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E19",	// Thai
		"Vui l\u00f2ng ch\u1ecdn \"Cho ph\u00e9p\" \u0111\u1ec3 c\u1eadp nh\u1eadt Danh S\u00e1ch B\u1ea1n B\u00e8.",	// vietnam
		"Tocca \"Consenti\" per aggiornare la tua lista amici.",	// italian
		
		"L\u00fctfen '\u0130zin ver' butonuna basarak arkada\u015f listeni g\u00fcncelle.",	// turkish
		"\u064A\u0631\u062C\u0649 \u0625\u062E\u062A\u064A\u0627\u0631 \"\u0642\u0628\u0648\u0644\" \u0644\u062A\u062D\u062F\u064A\u062B \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0623\u0635\u062F\u0642\u0627\u0621."	// arabic
	};
	
	/**
	 * Sentence asking the user to grant permission in the settings, returned by
	 * getPermissionRquestAllowText.
	 */
	private static final String[] PERMISSION_REQUEST_ALLOW_TEXT = {
		"Please give permission in the settings.",	// english,
		"\uC124\uC815\uC5D0\uC11C \uAD8C\uD55C \uC2B9\uC778\uC744 \uD574\uC8FC\uC138\uC694.",			// korean
		"\u8BF7\u5728\u8BBE\u7F6E\u4E2D\u8FDB\u884C\u6743\u9650\u5141\u8BB8\u3002",			// chinese ( simple )
		"\u8ACB\u5728\"\u8A2D\u5B9A\"\u958B\u555F\u6B0A\u9650\u4EE5\u4FBF\u904A\u6232\u9806\u5229\u9032\u884C\u3002",			// chinese ( traditional )
		"\u8A2D\u5B9A\u3067\u6A29\u9650\u627F\u8A8D\u3092\u884C\u3063\u3066\u304F\u3060\u3055\u3044\u3002",		// japanese
		
		"\u041F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430, \u0434\u0430\u0439\u0442\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043D\u0438\u0435 \u0432 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0430\u0445.",		// Russian
		"Donne la permission dans les param\u00e8tres.",	 // French
		"Bitte erteile die Erlaubnis in den Einstellungen.",	// German
		"Favor de dar permiso en las configuraciones.",	// Spanish
		"Por favor, d\u00ea permiss\u00e3o nas configura\u00e7\u00f5es.",		// Portuguese
		
		"Harap beri izin di pengaturan.",	// indonesian
		"Sila berikan kebenaran dalam tetapan.",	// malay
		"\u0E01\u0E23\u0E38\u0E13\u0E32\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\u0E40\u0E02\u0E49\u0E32\u0E43\u0E0A\u0E49\u0E07\u0E32\u0E19\u0E43\u0E19 \u0E01\u0E32\u0E23\u0E15\u0E31\u0E49\u0E07\u0E04\u0E48\u0E32",	// Thai
		"Vui l\u00f2ng c\u1ea5p quy\u1ec1n \u1edf m\u1ee5c c\u00e0i \u0111\u1eb7t.",	// vietnam
		"Preghiamo di dare il permesso nelle impostazioni.",	// italian
		
		"L\u00fctfen onay ayarlar\u0131n\u0131 tamamla.",	// turkish
		"\u064A\u0631\u062C\u0649 \u0625\u0639\u0637\u0627\u0621 \u0627\u0644\u0625\u0630\u0646 \u0641\u064A \u0627\u0644\u0625\u0639\u062F\u0627\u062F\u0627\u062A." // arabic
	};
	
	/**
	 * Short title for a permission request, returned by getPermissionRquestText.
	 */
	private static final String[] PERMISSION_REQUEST_TEXT = {
		"Request Permission", // english,
		"\uAD8C\uD55C \uC694\uCCAD", // korean
		"\u6743\u9650\u7533\u8BF7", // chinese ( simple )
		"\u6B0A\u9650\u7533\u8ACB", // chinese ( traditional )
		"\u8981\u8ACB\u8A31\u53EF", // japanese
	
		"\u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043D\u0438\u0435", // Russian
		"Demande de permission", // French
		"Erlaubnis anfragen",	// German
		"Solicitar Permiso",	// Spanish
		"Solicitar Permiss\u00e3o",  // portuguese
		
		"Meminta Izin", // indonesia
		"Meminta Kebenaran", // malay
		"\u0E22\u0E37\u0E48\u0E19\u0E02\u0E2D\u0E2D\u0E19\u0E38\u0E38\u0E0D\u0E32\u0E15", // thai
		"Y\u00eau C\u1ea7u C\u1ea5p Quy\u1ec1n",  // vietnam
		"Richiesta di permesso",  // italiano
		
		"\u0130zin talebi",  // turkish
		"\u0637\u0644\u0628 \u0625\u0630\u0646"  //arabic
	};

	/**
	 * Instance field rather than static because its initializer concatenates appName, which must
	 * already be stored when the constructor runs. Example: with the name "Foo", index 0 becomes
	 * "Allow access to the phone to connect it with Foo.". A null name appears as the text null,
	 * because of Java string concatenation.
	 */
	private String[] PERMISSION_REQUEST_PHONE_TEXT = {
		"Allow access to the phone to connect it with " + appName + ".", // english,
		"\uC8FC\uC18C\uB85D \uC5F0\uB3D9\uC744 \uC704\uD574 " + appName + "\uC758 \uC804\uD654 \uAD8C\uD55C\uC744 \uD5C8\uC6A9\uD574\uC8FC\uC138\uC694.",			// korean
		"\u4E3A\u540C\u6B65\u901A\u8BAF\u5F55\uFF0C\u8BF7\u5141\u8BB8" + appName + "\u7684\u7535\u8BDD\u8BBF\u95EE\u6743\u9650\u3002",			// chinese ( simple )
		"\u70BA\u540C\u6B65\u901A\u8A0A\u9304\uFF0C\u8ACB\u5141\u8A31" + appName + "\u7684\u96FB\u8A71\u8B80\u53D6\u6B0A\u9650\u3002",			// chinese ( traditional )
		"\u96FB\u8A71\u5E33\u306E\u9023\u52D5\u306E\u305F\u3081 " + appName + "\u306E\u96FB\u8A71\u3078\u306E\u30A2\u30AF\u30BB\u30B9\u3092\u8A31\u53EF\u3057\u307E\u3059\u3002",		// japanese
		
		"\u041F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043E\u0441\u0442\u0443\u043F \u043A \u0412\u0430\u0448\u0435\u043C\u0443 \u0443\u0441\u0442\u0440\u043E\u0439\u0441\u0442\u0432\u0443 \u0434\u043B\u044F \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u044F \u0441 " + appName + ".",		// Russian
		"Autorise l'acc\u00e8s de " + appName + " au t\u00e9l\u00e9phone pour permettre l'acc\u00e8s au r\u00e9pertoire.", // French
		"Zugriff auf das Ger\u00e4t erlauben, um dieses mit " + appName + " zu verbinden.",  // German
		"Permitir acceso al tel\u00e9fono para conectarlo al " + appName + ".",  // Spanish
		"Permitir acesso ao telefone para conectar com " + appName + ".",  // portuguese
		
		"Izinkan akses ke perangkat untuk menyambungkan dengan " + appName + ".",  // indonesian
		"Benarkan akses kepada\u00a0telefon untuk menyambungkannya kepada " + appName + ".",  // malay
		"\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\u0E43\u0E2B\u0E49\u0E40\u0E02\u0E49\u0E32\u0E16\u0E36\u0E07 \u0E42\u0E17\u0E23\u0E28\u0E31\u0E1E\u0E17\u0E4C \u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E40\u0E0A\u0E37\u0E48\u0E2D\u0E21\u0E15\u0E48\u0E2D\u0E01\u0E31\u0E1A " + appName + ".",  // Thai
		"Cho phe\u0301p truy c\u00e2\u0323p \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + ".",  // vietnam
		"Dai il permesso d'accesso al telefono per collegarti con " + appName + ".",  // italian
		
		"Adres defteri senkronu i\u00e7in l\u00fctfen telefon \u00f6zelli\u011fine eri\u015fim izni ver. " + appName,  // turkish
		"\u0627\u0644\u0633\u0645\u0627\u062D \u0628\u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0647\u0627\u062A\u0641 \u0644\u062A\u0648\u0635\u064A\u0644\u0647 \u0628 " + appName + "."  // arabic
	};
	
	/**
	 * Contacts-only variant of the phone text above, built the same way from appName when the
	 * single instance is created.
	 */
	private String[] PERMISSION_REQUEST_CONTACTS_TEXT = {
		"Allow access to the address book to connect it with " + appName + ".", // english,
		"\uC8FC\uC18C\uB85D \uC5F0\uB3D9\uC744 \uC704\uD574 " + appName + "\uC758 \uC8FC\uC18C\uB85D \uAD8C\uD55C\uC744 \uD5C8\uC6A9\uD574\uC8FC\uC138\uC694.",	// korean
		"\u4E3A\u540C\u6B65\u901A\u8BAF\u5F55\uFF0C\u8BF7\u5141\u8BB8" + appName + "\u7684\u901A\u8BAF\u5F55\u8BBF\u95EE\u6743\u9650\u3002",	// chinese ( simple )
		"\u70BA\u540C\u6B65\u901A\u8A0A\u9304\uFF0C\u8ACB\u5141\u8A31" + appName + "\u7684\u901A\u8A0A\u9304\u8B80\u53D6\u6B0A\u9650\u3002",	// chinese ( traditional )
		"\u96FB\u8A71\u5E33\u306E\u9023\u52D5\u306E\u305F\u3081" + appName + "\u306E\u96FB\u8A71\u5E33\u3078\u306E\u30A2\u30AF\u30BB\u30B9\u3092\u8A31\u53EF\u3057\u307E\u3059\u3002",	// japanese
		
		"\u041F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043E\u0441\u0442\u0443\u043F \u043A \u0412\u0430\u0448\u0438\u043C \u043A\u043E\u043D\u0442\u0430\u043A\u0442\u0430\u043C \u0434\u043B\u044F \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u044F \u0441 " + appName + ".",  // Russian
		"Autorise l'acc\u00e8s de " + appName + " au r\u00e9pertoire pour y permettre l'acc\u00e8s.", // French
		"Zugriff auf die Kontaktliste erlauben, um diese mit " + appName + " zu verbinden.",   // German
		"Permitir acceso al libro de contactos para conectarlo con " + appName + ".",  // Spanish
		"Permitir acesso ao livro de endere\u00e7os para conectar com " + appName + ".",	// portuguese
		
		"Izinkan akses ke Kontak untuk menyambungkan dengan " + appName + ".",  // indonesian
		"Benarkan akses kepada kenalan untuk menyambungkannya kepada " + appName + ".",  // malay
		"\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\u0E43\u0E2B\u0E49\u0E40\u0E02\u0E49\u0E32\u0E16\u0E36\u0E07 \u0E2A\u0E21\u0E38\u0E14\u0E23\u0E32\u0E22\u0E0A\u0E37\u0E48\u0E2D \u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E40\u0E0A\u0E37\u0E48\u0E2D\u0E21\u0E15\u0E48\u0E2D\u0E01\u0E31\u0E1A " + appName,  // Thai
		"Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + ".",   // vietnam
		"Dai il permesso d'accesso ai contatti per collegarti con " + appName,  // italian
		
		"Adres defteri senkronu i\u00e7in l\u00fctfen adres defterine eri\u015fim izni ver. " + appName,  // turkish
		"\u0627\u0644\u0633\u0645\u0627\u062D \u0628\u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u062F\u0641\u062A\u0631 \u0627\u0644\u0639\u0646\u0627\u0648\u064A\u0646 \u0644\u062A\u0648\u0635\u064A\u0644\u0647 \u0628 " + appName + "."  // arabic
	};
	
	/**
	 * Combined phone and contacts variant, returned by getRequestPhoneNContactsText and built once
	 * at construction like the other two app-name arrays.
	 */
	private String[] PERMISSION_REQUEST_PHONE_CONTACTS_TEXT = {
		"Allow access to the address book and phone to connect it with " + appName + ".", // english,
		"\uC8FC\uC18C\uB85D \uC5F0\uB3D9\uC744 \uC704\uD574 " + appName + "\uC758 \uC804\uD654, \uC8FC\uC18C\uB85D \uAD8C\uD55C\uC744 \uD5C8\uC6A9\uD574\uC8FC\uC138\uC694.",			// korean
		"\u4E3A\u540C\u6B65\u901A\u8BAF\u5F55\uFF0C\u8BF7\u5141\u8BB8" + appName + "\u7684\u7535\u8BDD\u3001\u901A\u8BAF\u5F55\u8BBF\u95EE\u6743\u9650\u3002",	// chinese ( simple )
		"\u70BA\u540C\u6B65\u901A\u8A0A\u9304\uFF0C\u8ACB\u5141\u8A31" + appName + "\u7684\u96FB\u8A71\u3001\u901A\u8A0A\u9304\u8B80\u53D6\u6B0A\u9650\u3002",			// chinese ( traditional )
		"\u96FB\u8A71\u5E33\u306E\u9023\u52D5\u306E\u305F\u3081 " + appName + "\u306E\u96FB\u8A71\u3068\u96FB\u8A71\u5E33\u3078\u306E\u30A2\u30AF\u30BB\u30B9\u3092\u8A31\u53EF\u3057\u307E\u3059\u3002",		// japanese
		
		"\u041F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043E\u0441\u0442\u0443\u043F \u043A \u0412\u0430\u0448\u0438\u043C \u043A\u043E\u043D\u0442\u0430\u043A\u0442\u0430\u043C \u0438 \u0443\u0441\u0442\u0440\u043E\u0439\u0441\u0442\u0432\u0443 \u0434\u043B\u044F \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u044F \u0441 " + appName + ".",		// Russian
		"Autorise l'acc\u00e8s de " + appName + " au r\u00e9pertoire et au t\u00e9l\u00e9phone pour permettre l'acc\u00e8s au r\u00e9pertoire.", // French
		"Zugriff auf die Kontaktliste und das Ger\u00e4t erlauben, um diese mit " + appName + " zu verbinden.",  // German
		"Permitir acceso al libro de contactos y el tel\u00e9fono para conectarlo al " + appName + ".",  // Spanish
		"Permitir acesso ao livro de endere\u00e7os e telefone para conectar com " + appName + ".",  // portuguese
		
		"Izinkan akses ke Kontak dan perangkat untuk menyambungkan dengan " + appName + ".",  // indonesian
		"Benarkan akses kepada kenalan dan telefon\u00a0untuk menyambungkannya kepada " + appName + ".",  // malay
		"\u0E2D\u0E19\u0E38\u0E0D\u0E32\u0E15\u0E43\u0E2B\u0E49\u0E40\u0E02\u0E49\u0E32\u0E16\u0E36\u0E07 \u0E2A\u0E21\u0E38\u0E14\u0E23\u0E32\u0E22\u0E0A\u0E37\u0E48\u0E2D\u0E41\u0E25\u0E30\u0E42\u0E17\u0E23\u0E28\u0E31\u0E1E\u0E17\u0E4C \u0E40\u0E1E\u0E37\u0E48\u0E2D\u0E40\u0E0A\u0E37\u0E48\u0E2D\u0E21\u0E15\u0E48\u0E2D\u0E01\u0E31\u0E1A " + appName + ".",  // Thai
		"Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 va\u0300 \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + ".", // vietnam
		"Dai il permesso d'accesso al telefono e ai contatti per collegarti con " + appName + ".",  // italian
		
		"Adres defteri senkronu i\u00e7in l\u00fctfen telefon \u00f6zelli\u011fi ve adres defterine eri\u015fim izni ver. " + appName,  // turkish
		"\u0627\u0644\u0633\u0645\u0627\u062D \u0628\u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0647\u0627\u062A\u0641 \u0648 \u062F\u0641\u062A\u0631\u0627\u0644\u0639\u0646\u0627\u0648\u064A\u0646 \u0644\u062A\u0648\u0635\u064A\u0644\u0647 \u0628 " + appName + "."  // arabic
	};

	// Maps the game language (and, for plain "zh", the Hive country) to an index into the text arrays
	private static int getCountryCode()
	{
		// Starts at 0, the English index, and keeps it unless a branch below assigns another
		// value.
		int code = 0; 
		// Fetched from the module data of the main activity on every call. A language change
		// therefore applies to the next text lookup without rebuilding anything.
		String language = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage();
	    PeppermintLog.i("getCountryCode getLanguage : " + language);
	    // The country matters only when the language is the plain code zh, to choose between the
	    // two Chinese entries.
	    String country = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getHiveCountry();
	    PeppermintLog.i("getCountryCode getHiveCountry : " + country);
	    	    
	    // A missing language is treated as English, which leads to index 0.
	    if (language == null) {
	    	language = "en";
	    }
	    
	    // Every comparison ignores case, so "KO" and "ko" both give 1. Only whole codes match; no
	    // prefix is parsed.
	    if(language.equalsIgnoreCase("en")){
			code = 0;
		} else if(language.equalsIgnoreCase("ko")){
			code = 1;
		} else if(language.equalsIgnoreCase("zh-hans")){
			code = 2;
		} else if(language.equalsIgnoreCase("zh-hant")){
			code = 3;
		} else if(language.equalsIgnoreCase("zh")){
			// Example: language "zh" with country "HK" gives 3, the traditional Chinese entry.
			// Language "zh" with country "CN" reaches the else branch and gives 2.
			if(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk") || country.equalsIgnoreCase("mo")) {
				code = 3;
			} else {
				code = 2;
			}
		} else if(language.equalsIgnoreCase("ja")){
			code = 4;
		} else if(language.equalsIgnoreCase("ru")){
			code = 5;
		} else if(language.equalsIgnoreCase("fr")){
			code = 6;
		} else if(language.equalsIgnoreCase("de")){
			code = 7;
		} else if(language.equalsIgnoreCase("es")){
			code = 8;
		} else if(language.equalsIgnoreCase("pt")){
			code = 9;
		} else if(language.equalsIgnoreCase("in") || language.equalsIgnoreCase("id")){
			code = 10;
		} else if(language.equalsIgnoreCase("ms")){
			code = 11;
		} else if(language.equalsIgnoreCase("th")){
			code = 12;
		} else if(language.equalsIgnoreCase("vi")){
			code = 13;
		} else if(language.equalsIgnoreCase("it")){
			code = 14;
		} else if(language.equalsIgnoreCase("tr")){
			code = 15;
		} else if(language.equalsIgnoreCase("ar")){
			code = 16;
		} else {
			code = 0;
		}
		
		// Always between 0 and 16, one less than LANGUGAE_COUNT, so it is a valid index into any
		// array of full length.
		return code;
	}
	
	/**
	 * Only the first call's name is stored. Later calls return the existing instance and ignore
	 * their argument, so the app-name texts keep whatever name came first.
	 */
	public static PeppermintLanguageResource getInstance(String name)
	{
		if (mInstance == null) {
			// Locks on the class object while the name is stored and the instance is created.
			synchronized (PeppermintLanguageResource.class) {
				// Assigned before the constructor runs, because the instance field initializers
				// read appName during construction. Reversing these two lines would build the
				// texts from the previous value.
				appName = name;
				mInstance = new PeppermintLanguageResource();
			}
		}
		
		// Returns the same object on every call once it has been created.
		return mInstance;
	}
	
	/**
	 * Passes the name through getInstance, but the name only takes effect if no instance exists
	 * yet.
	 */
	public static String getRequestPhoneText(String name)
	{
		// Reaches the instance field through the singleton, because the text depends on the app
		// name.
		PeppermintLanguageResource instance = PeppermintLanguageResource.getInstance(name);
		// The length check protects the index from getCountryCode; an array of the wrong size
		// yields its English entry instead.
		if (instance.PERMISSION_REQUEST_PHONE_TEXT.length != LANGUGAE_COUNT)
		    return instance.PERMISSION_REQUEST_PHONE_TEXT[0];
		else
		    return instance.PERMISSION_REQUEST_PHONE_TEXT[getCountryCode()];
	}
	
	/**
	 * Same lookup as getRequestPhoneText, applied to the contacts-only message.
	 */
	public static String getRequestContactsText(String name)
	{
		PeppermintLanguageResource instance = PeppermintLanguageResource.getInstance(name);
		// Falls back to index 0 when the contacts array is not exactly LANGUGAE_COUNT long.
		if (instance.PERMISSION_REQUEST_CONTACTS_TEXT.length != LANGUGAE_COUNT)
		    return instance.PERMISSION_REQUEST_CONTACTS_TEXT[0];
		else
		    return instance.PERMISSION_REQUEST_CONTACTS_TEXT[getCountryCode()];
	}
	
	/**
	 * Same lookup again, for the message covering both phone and contacts.
	 */
	public static String getRequestPhoneNContactsText(String name)
	{
		PeppermintLanguageResource instance = PeppermintLanguageResource.getInstance(name);
		// Uses the same length guard and language index as the two getters above.
		if (instance.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT.length != LANGUGAE_COUNT)
		    return instance.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[0];
		else
		    return instance.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[getCountryCode()];
	}
	
	/**
	 * The static texts need neither an instance nor a name, so this getter and the ones below skip
	 * getInstance.
	 */
	public static String getBacktoGameText()
	{
		// Example: with game language "ja" and a 17-entry array, getCountryCode returns 4 and the
		// Japanese entry is returned.
		if (BACK_TO_GAME_TEXT.length != LANGUGAE_COUNT)
		    return BACK_TO_GAME_TEXT[0];
		else
		    return BACK_TO_GAME_TEXT[getCountryCode()];
	}
	
	/**
	 * Button label lookup. It reads the game language afresh each time.
	 */
	public static String getPermissionOkText()
	{
		// Example: for language "ar", index 16 is chosen, the last entry of the array.
		if (PERMISSION_OK_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_OK_TEXT[0];
		else
		    return PERMISSION_OK_TEXT[getCountryCode()];
	}
	
	/**
	 * Settings button label, using the same guard and index as the other static getters.
	 */
	public static String getPermissionSettingsText()
	{
		// Example: for language "vi", index 13 is chosen.
		if (PERMISSION_SETTINGS_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_SETTINGS_TEXT[0];
		else
		    return PERMISSION_SETTINGS_TEXT[getCountryCode()];
	}
	
	/**
	 * Returns the address book explanation sentence for the current game language.
	 */
	public static String getPermissionAddressText()
	{
		// Example: for language "id", index 10 is chosen, the same index as for "in".
		if (PERMISSION_GET_ADDRESS_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_GET_ADDRESS_TEXT[0];
		else
		    return PERMISSION_GET_ADDRESS_TEXT[getCountryCode()];
	}
	
	/**
	 * Returns the reminder sentence, chosen the same way as the explanation above.
	 */
	public static String getPermissionRemindAddressText()
	{
		// Example: for language "zh" with country "MO", index 3 is chosen.
		if (PERMISSION_REMIND_ADDRESS_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_REMIND_ADDRESS_TEXT[0];
		else
		    return PERMISSION_REMIND_ADDRESS_TEXT[getCountryCode()];
	}
	
	/**
	 * Returns the sentence pointing the user to the settings, localized by the current game
	 * language.
	 */
	public static String getPermissionRquestAllowText()
	{
		// Example: for a null language, index 0 is chosen, the English sentence.
		if (PERMISSION_REQUEST_ALLOW_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_REQUEST_ALLOW_TEXT[0];
		else
		    return PERMISSION_REQUEST_ALLOW_TEXT[getCountryCode()];
	}
	
	/**
	 * Returns the permission request title for the current game language.
	 */
	public static String getPermissionRquestText()
	{
		// Example: for language "TR", index 15 is chosen, because the comparison ignores case.
		if (PERMISSION_REQUEST_TEXT.length != LANGUGAE_COUNT)
		    return PERMISSION_REQUEST_TEXT[0];
		else
		    return PERMISSION_REQUEST_TEXT[getCountryCode()];
	}
}
