/*
 * Tracks the Android runtime permissions that the active-user module asks for and turns their
 * grant state into localized texts for the user. A lazily created singleton keeps an ordered
 * permission list. The list always starts with READ_PHONE_STATE and gains WRITE_EXTERNAL_STORAGE
 * once storage requests are enabled. getCheckPermissionCase reads the live grant state of that
 * list into a small case number, and getToastMsg and getLocalization use that number to pick rows
 * of the localization table. selectLanguageIndex maps the game language to a column shared by both
 * string tables, and each lookup falls back to the English column when the chosen cell is empty.
 * requestPermission starts AgreementUIActivity with a dedicated action, while isChecked and
 * checked read and store a marker in ActiveUserProperties.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.daldavel.module.activeuser.ActiveUserNetwork;
import com.daldavel.module.activeuser.ActiveUserProperties;
import com.daldavel.module.activeuser.useragree.AgreementUIActivity;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckPermission {
	private static final Logger logger = LoggerGroup.createLogger("ActiveUser");
	/**
	 * Ordered list of permission names read by getDeniedPermissionList and getCheckPermissionCase.
	 * Position matters: index 0 is always READ_PHONE_STATE from the constructor, and index 1, when
	 * present, is WRITE_EXTERNAL_STORAGE from setEnableRequestStoragePermission.
	 * getCheckPermissionCase turns a single denial at index 0 into case 3 and a single denial at
	 * index 1 into case 5, so inserting or reordering entries changes which message the user is
	 * shown.
	 */
	private ArrayList<String> PERMISSIONS = new ArrayList<String>();
	/**
	 * Action string that requestPermission sets on the intent that starts AgreementUIActivity. It
	 * is public, so other code can compare against the same value.
	 */
	public static final String CHECK_PERMISSION_ACTION = "com.daldavel.module.activeuser.CHECK_PERMISSION";
	public static final int CHECK_PERMISSION_REQUEST_CODE = 92295121;
	public static final int SETTING_ACTION_REQUEST_CODE = 923111211;
	/**
	 * Makes sure setEnableRequestStoragePermission adds WRITE_EXTERNAL_STORAGE to PERMISSIONS at
	 * most once. It only ever goes from false to true, because nothing in this class sets it back.
	 */
	private boolean isEnableRequestStoragePermission = false;

	/**
	 * Names of permission groups, quoted inside square brackets by the localization table. Row 0
	 * is the phone-call group and row 1 the photos, media and files group. Each row has one column
	 * per language, in the same 17-language order as CheckPermissionLocalizationArray, so one
	 * index from selectLanguageIndex picks matching text in both arrays. In this class the rows
	 * are read only while building rows 17 and 19 of CheckPermissionLocalizationArray.
	 */
	private static final String[][] PermissionNameCatalogArray = {
			// [0]make and manage phone calls
			{ "make and manage phone calls", // English
					"전화 걸기 및 관리", // Korean 
					"Appels et gestion des appels", //French
					"Telefonanrufe zu tätigen und zu verwalten", //German
					"電話と管理", // Japanese
					"拨打电话及管理", // Chinese S
					"撥打電話及管理", // Chinese T
					"осуществление телефонных звонков и управление ими", // Russian
					"hacer y administrar llamadas telefónicas", // Spanish
					"fazer e administrar chamadas telefônicas", // Portuguese
					"melakukan dan mengelola panggilan telepon", // Indonesian
					"membuat dan mengurus panggilan telefon", // Malay
					"Gọi và quản lý cuộc gọi", // Vietnamese
					"สร้างและจัดการการโทร", // Thailand
					"Impostazioni di chiamata", // Italian
					"Arama Ayarları", // Turkish
					"إجراء وإدارة المكالمات الهاتفية" // Arabic
			},

			// [1]access photos, media, and files
			{ "access photos, media, and files", // English
					"기기 사진, 미디어, 파일 엑세스", // Korean 
					"Accès aux photos, média et fichiers", //French
					"Zugriff auf Fotos, Medien und Dateien", //German
					"端末上の写真、メディア、ファイルへのアクセス", // Japanese
					"设备照片、媒体、文件访问", // Chinese S
					"讀取照片、媒體、檔案", // Chinese T
					"доступ к фото, мультимедиа, и файлам", // Russian
					"acceso a fotos, media y archivos", // Spanish
					"acessar fotos, mídia, e arquivos", // Portuguese
					"mengakses foto, media, dan file", // Indonesian
					"mengakses foto, media, dan fail", // Malay
					"truy cập hình ảnh, media và các tập tin", // Vietnamese
					"เข้าถึง รูป สื่อ และไฟล์เอกสาร", // Thailand
					"Accesso a foto, contenuti multimediali e file", // Italian
					"Fotoğraflar, Medya ve Dosya Erişimi",// Turkish
					"الوصول إلى الصور، وسائل الإعلام، والملفات" // Arabic


			} };

	/**
	 * Message table with one row per message and one column per language. The columns run English,
	 * Korean, French, German, Japanese, Simplified Chinese, Traditional Chinese, Russian, Spanish,
	 * Portuguese, Indonesian, Malay, Vietnamese, Thai, Italian, Turkish, Arabic (0 to 16).
	 * selectLanguageIndex can return 16, so every row needs all 17 entries; a shorter row would
	 * throw ArrayIndexOutOfBoundsException. Rows 17 and 19 join in names from
	 * PermissionNameCatalogArray, so that array must stay declared above this one, because Java
	 * rejects a forward reference by simple name in a static initializer.
	 */
	private final static String[][] CheckPermissionLocalizationArray = {
			// [0] request for storage and device identification
			{
					// English
					"Request permission to access storage space and for device identification to play the game and save game data.",
					// Korean
					"게임 실행과 게임 정보 저장을 위해 저장공간 접근 및 기기 식별을 위한 권한을 요청합니다.",
					// French
					"Demande de permission d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer et sauvegarder les données de jeu.",
					// German
					"Erbitte Erlaubnis für Zugriff auf Gerätespeicher und Geräteidentifikation, um das Spiel ausführen und speichern zu können.",
					// Japanese
					"ゲーム実行とゲーム情報を保存するためにストレージへのアクセスおよび機器識別の権限を要請します。",
					// Chinese Simplify
					"为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间及识别设备的权限申请。",
					// Chinese Traditional
					"為了遊戲順利運行和正常儲存, 將要求可使用手機儲存空間和設備識別權限",
					// Russian
					"Запрос на доступ к памяти устройства и идентификации вида устройства с целью запуска игры и хранения данных игры.",
					// Spanish
					"Solicitar permiso para accesar el espacio de almacenamiento y para la identificación de aparato para jugar el juego y guardar los datos de juego.",
					// Portuguese
					"Solicite permissão para acessar o espaço de armazenamento e para a identificação do aparelho para jogar o jogo e salvar os dados de jogo.",
					// Indonesian
					"Meminta izin untuk mengakses ruang penyimpanan dan identifikasi perangkat untuk menjalankan game dan untuk menyimpan data game.",
					// Malay
					"Meminta kebenaran untuk mengakses ruang penyimpanan dan juga pengenalan peranti untuk memainkan permainan dan untuk menyimpan data permainan.",
					// Vietnamese
					"Yêu cầu quyền truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game.",
					// Thailand
					"ยื่นขออนุญาตเพื่อรับสิทธิ์ในการเข้าใช้พื้นที่เก็บข้อมูล และยืนยันอุปกรณ์ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์",
					// Italian
					"Richiesta per il permesso di accedere allo spazio di archiviazione e identificazione del dispositivo, per l'esecuzione del gioco e salvataggio dei dati.",
					// Turkish
					"Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.",
					// Arabic
					"طلب إذن للوصول إلى مساحة التخزين وتحديد الجهاز للعب اللعبة وحفظ البيانات اللعبة."
			},
			// [1] "Allow" required for storage and device identification
			{
					// English
					"Please select \"Allow\" as it's required to access the storage space and for device identification to play the game.",
					// Korean
					"게임 실행을 위해 저장공간 접근과 기기 식별 권한은 필수사항이므로 허용을 선택해주세요.",
					// French
					"Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer.",
					// German
					"Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher und die Geräteidentifikation benötigt wird.",
					// Japanese
					"ゲーム実行のためにストレージへのアクセスと機器識別の権限は必須となりますので\"許可\"を選択してください。",
					// Chinese simplify
					"为正常运行游戏，访问保存空间和识别设备权限为必选选项，请选择允许。",
					// Chinese Traditional
					"為了遊戲順利的運行, 請務必勾選\"同意\"以接受設備識別及儲存於手機空間.",
					// Russian
					"Пожалуйста, выберите \"Разрешить\" для доступа к памяти устройства и запуска игры.",
					// Spanish
					"Favor de seleccionar \"Permitir\" ya que es necesario para accesar el espacio de almacenamiento y para identificación del aparato para jugar el juego.",
					// Portuguese
					"Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo.",
					// Indonesian
					"Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan dan identifikasi perangkat untuk menjalankan game.",
					// Malay
					"Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi mengakses ruang penyimpanan dan juga untuk pengenalan peranti untuk memainkan permainan.",
					// Vietnamese
					"Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để tiến hành chạy game.",
					// Thailand
					"กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นต่อการเข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกม",
					// Italian
					"L'accesso allo spazio di archiviazione di gioco e identificazione del dispositivo è necessario per poter giocare. Tocca \"Consenti\".",
					// Turkish
					"Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla.",
					// Arabic
					"يرجى إختيار \"قبول\" كما هو مطلوب للوصول إلى مساحة التخزين وتحديد الجهاز للعب اللعبة." },

			// [2] give permission in the settings and try again
			{
					// English
					"Please give permission in the settings to run the game and try again.",
					// Korean
					"게임 실행을 위해 설정에서 권한 승인을 하고 다시 이용해주세요.",
					// French
					"Donne la permission dans les paramètres pour lancer le jeu et recommence.",
					// German
					"Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird.",
					// Japanese
					"ゲーム実行のため、設定で承認を行ってから再度ご利用ください。",
					// Chinese simplify
					"为正常运行游戏，请在设置中进行权限设置后再使用。",
					// Chinese Traditional
					"請在\"設定\"開啟權限以便遊戲順利進行.",
					// Russian
					"Пожалуйста, дайте разрешение в настройках, чтобы запустить игры, и повторите попытку.",
					// Spanish
					"Favor de dar permiso en las configuraciones para correr el juego y volver a intentar de nuevo.",
					// Portuguese
					"Por favor, dê permissão nas configurações para rodar o jogo e tente novamente.",
					// Indonesian
					"Harap beri izin di pengaturan untuk menjalankan game dan coba lagi.",
					// Malay
					"Sila berikan kebenaran dalam tetapan untuk menjalankan permainan dan cuba semula.",
					// Vietnamese
					"Vui lòng cấp quyền truy cập ở mục cài đặt để chạy game và thử lại.",
					// Thailand
					"กรุณายื่นขออนุญาตในการตั้งค่า เพื่อเข้าเล่นเกมส์และลองใหม่อีกครั้ง",
					// Italian
					"Per poter giocare, preghiamo di impostare il permesso, e di riprovare.",
					// Turkish
					"İzin ayarlarını tamamladıktan sonra lütfen oyunu tekrar başlat.",
					// Arabic
					"يرجى إعطاء الإذن في الإعدادات لتشغيل اللعبة وحاول مرة أخرى." },

			// [3] request for device identification
			{
					// English
					"Request permission for device identification to play the game and save game data.",
					// Korean
					"게임 실행과 게임 정보 저장을 위해 기기 식별을 위한 권한을 요청합니다.",
					// French
					"Demande de permission d'accéder à l'identification de l'appareil pour jouer et sauvegarder tes données de jeu.",
					// German
					"Erbitte Erlaubnis zur Geräteidentifikation, um das Spiel ausführen und speichern zu können.",
					// Japanese
					"ゲーム実行とゲーム情報を保存するために機器識別の権限を要請します。",
					// Chinese simplify
					"为保证游戏的正常运行及游戏信息的正常存储，将进行识别设备的权限申请。",
					// Chinese Traditional
					"將要求可使用移動設備識別的權限",
					// Russian
					"Запрос для идентификации вида устройства с целью запуска игры и хранения данных игры.",
					// Spanish
					"Solicitar permiso para la identificación de aparato para jugar el juego y guardar el dato del juego.",
					// Portuguese
					"Solicite permissão para a identificação do aparelho para jogar o jogo e salvar dados de jogo.",
					// Indonesian
					"Meminta izin identifikasi perangkat untuk menjalankan dan menyimpan data game.",
					// Malay
					"Meminta kebenaran untuk pengenalan peranti bagi memainkan permainan dan juga untuk menyimpan data permainan.",
					// Vietnamese
					"Yêu cầu quyền xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game.",
					// Thailand
					"ยื่นขออนุญาตในการยืนยันอุปกรณ์ ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์",
					// Italian
					"Richiesta per il permesso di accedere all'identificazione del dispositivo, per l'esecuzione del gioco e salvataggio dei dati.",
					// Turkish
					"Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.",
					// Arabic
					"طلب إذن لتحديد الجهاز للعب اللعبة وحفظ بيانات اللعبة." },

			// [4] services restricted without device identification
			{
					// English
					"Some services may be unavailable because device identification has been restricted.",
					// Korean
					"기기 식별이 불가능하여 서비스 이용에 제한이 있을 수 있습니다.",
					// French
					"Certains services peuvent être indisponibles car l'identification de l'appareil n'est pas possible.",
					// German
					"Einige Funktionen sind möglicherweise nicht verfügbar, da keine Erlaubnis zur Geräteidentifikation erteilt wurde.",
					// Japanese
					"機器識別が不可能なためサービス利用に制限が生じる可能性があります。",
					// Chinese Simplify
					"因无法识别设备，可能会被限制使用服务。",
					// Chinese Traditional
					"若無開放設備識別權限, 將影響部份服務",
					// Russian
					"Некоторые услуги могут быть ограничены в виду особенностей устройства.",
					// Spanish
					"Algunos de los servicios no pueden estar disponibles porque la identificación del aparato no está permitido.",
					// Portuguese
					"Alguns serviços podem estar indisponíveis porque a identificação do jogo não foi permitido.",
					// Indonesian
					"Beberapa layanan mungkin tidak tersedia karena identifikasi perangkat tidak diizinkan.",
					// Malay
					"Sesetengah servis mungkin tidak tersedia kerana pengenalan peranti belum dibenarkan.",
					// Vietnamese
					"Một số dịch vụ sẽ không thể sử dụng do chưa được phép xác nhận thông tin thiết bị.",
					// Thailand
					"การให้บริการบางส่วนไม่สามารถใช้ได้ เนื่องจากยังมิได้มีการยืนยันอุปกรณ์การเล่นเกมส์",
					// Italian
					"Alcuni servizi potrebbero non essere disponibili a causa dell'impossibilità di identificare il dispositivo.",
					// Turkish
					"Cihaz tanımlaması yetersizliğinden dolayı bazı hizmetler mevcut olmayabilir.",
					// Arabic
					"قد تكون بعض الخدمات غير متوفرة بسبب تحديد هوية الجهاز." },

			// [5] give permission in the settings
			{
					// English
					"Please give permission in the settings.",
					// Korean
					"설정에서 권한 승인을 해주세요.",
					// French
					"Donne la permission dans les paramètres.",
					// German
					"Bitte erteile die Erlaubnis in den Einstellungen.",
					// Japanese
					"設定で権限承認を行ってください。",
					// Chinese Simplify
					"请在设置中进行权限允许。",
					// Chinese Traditional
					"請在\"設定\"開啟權限",
					// Russian
					"Пожалуйста, дайте разрешение в настройках.",
					// Spanish
					"Favor de dar permiso en las configuraciones.",
					// Portuguese
					"Por favor, dê permissão nas configurações.",
					// Indonesian
					"Harap beri izin di pengaturan.",
					// Malay
					"Sila berikan kebenaran dalam tetapan.",
					// Vietnamese
					"Vui lòng cấp quyền ở mục cài đặt.",
					// Thailand
					"กรุณาอนุญาตเข้าใช้งานใน การตั้งค่า",
					// Italian
					"Preghiamo di dare il permesso nelle impostazioni.",
					// Turkish
					"Lütfen onay ayarlarını tamamla.",
					// Arabic
					"يرجى إعطاء الإذن في الإعدادات." }

	,
			// [6] request for storage
			{
					// English
					"Request permission to access storage space to play the game and to save game data.",
					// Korean
					"게임 실행과 게임 정보 저장을 위해 저장공간 접근을 위한 권한을 요청합니다.",
					// French
					"Demande de permission d'accéder à l'espace de stockage pour jouer au jeu et sauvegarder les données de jeu.",
					// German
					"Erbitte Erlaubnis für Zugriff auf den Gerätespeicher, um das Spiel ausführen und speichern zu können.",
					// Japanese
					"ゲーム実行とゲーム情報を保存するためにストレージへのアクセスを許可してください。",
					// Chinese simplify
					"为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间的权限申请。",
					// Chinese Traditional
					"將要求可使用儲存空間的權限",
					// Russian
					"Запрос на доступ к памяти устройства с целью запуска игры и хранения данных игры.",
					// Spanish
					"Solicitar permiso para accesar el espacio de almacenamiento para jugar el juego y guardar el dato del juego.",
					// Portuguese
					"Solicite permissão para acessar o espaço de armazenamento para jogar o jogo e salvar os dados de jogo.",
					// Indonesian
					"Meminta izin untuk mengakses ruang penyimpanan untuk menjalankan dan menyimpan data game.",
					// Malay
					"Meminta kebenaran untuk mengakses ruang penyimpanan untuk memainkan permainan dan juga untuk menyimpan data permainan.",
					// Vietnamese
					"Yêu cầu quyền truy cập vào ổ chứa dữ liệu để chạy game và lưu trữ dữ liệu game.",
					// Thailand
					"ยื่นขออนุญาตในการเข้าใช้พื้นที่เก็บข้อมูล ในการเล่นเกมส์และบันทึกข้อมูลเกมส์",
					// Italian
					"Richiesta per il permesso di accedere allo spazio di archiviazione, per l'esecuzione del gioco e salvataggio dei dati.",
					// Turkish
					"Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.",
					// Arabic
					"طلب إذن للوصول إلى مساحة التخزين للعب اللعبة وحفظ بيانات اللعبة." }

	,
			// [7] "Settings"
			{
					// English
					"Settings",
					// Korean
					"설정",
					// French
					"Paramètres",
					// German
					"Einstellungen",
					// Japanese
					"設定",
					// Chinese simplify
					"设置",
					// Chinese Traditional
					"設置",
					// Russian
					"Настройки",
					// Spanish
					"Configuraciones", 
					// Portuguese
					"Configuração",
					// Indonesian
					"Pengaturan", 
					// Malay
					"Tetapan", 
					// Vietnamese
					"Cài Đặt", 
					// Thailand
					"ตั้งค่า",
					// Italian
					"Impostazioni", 
					// Turkish
					"Ayarlar",
					// Arabic
					"إعدادات" }

	,
			// [8] "OK"
			{
					// English
					"OK",
					// Korean
					"확인",
					// French
					"OK", 
					// German
					"OK", 
					// Japanese
					"OK",
					// Chinese simplify
					"确认",
					// Chinese Traditional
					"確認",
					// Russian
					"OK",
					// Spanish
					"OK", 
					// Portuguese
					"OK",
					// Indonesian
					"OK", 
					// Malay
					"OK", 
					// Vietnamese
					"OK", 
					// Thailand
					"OK", 
					// Italian
					"Consenti", 
					// Turkish
					"İzin ver",
					// Arabic 
					"موافق" }
	,
			// [9] "Request Permission"
			{
					// English
					"Request Permission",

					// Korean
					"권한 요청",
					// French
					"Demande de permission",
					// German
					"Erlaubnis anfragen",
					// Japanese
					"要請許可",
					// Chinese simplify
					"权限申请",
					// Chinese Traditional
					"權限申請",
					// Russian
					"Запрос на разрешение",
					// Spanish
					"Solicitar Permiso", 
					// Portuguese
					"Solicitar Permissão",
					// Indonesian
					"Meminta Izin",
					// Malay
					"Meminta Kebenaran",
					// Vietnamese
					"Yêu Cầu Cấp Quyền",
					// Thailand
					"ยื่นขออนุุญาต",
					// Italian
					"Richiesta di permesso",
					// Turkish
					"İzin talebi",
					// Arabic
					"طلب إذن" }
	,
			// [10] "Allow" required for device identification
			{
					// English
					"Please select \"Allow\" as it is required for device identification to play the game.",

					// Korean
					"게임 실행을 위해 기기 식별 권한은 필수사항이므로 허용을 선택해주세요.",
					// French
					"Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'identification de l'appareil pour jouer.",
					// German
					"Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf die Geräteidentifikation benötigt wird.",
					// Japanese
					"ゲーム実行のために機器識別の権限は必須となりますので\"許可\"を選択してください。",
					// Chinese simplify
					"为正常运行游戏，识别设备权限为必选选项，请选择允许。",
					// Chinese Traditional
					"為正常運行遊戲，設備識別權限為必選選項，請選擇同意。",
					// Russian
					"Пожалуйста, выберите \"Разрешить\" с целью идентификации устройства для запуска игры. ",
					// Spanish
					"Favor de seleccionar \"Permitir\" ya que es necesario para la identificación del aparato para jugar el juego.",
					// Portuguese
					"Por favor, selecione \"Permitir\" pois é necessária a identificação do aparelho para jogar o jogo.",
					// Indonesian
					"Harap pilih \"Izinkan\", karena diperlukan identifikasi perangkat untuk menjalankan game.",
					// Malay
					"Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi pengenalan peranti untuk memainkan permainan.",
					// Vietnamese
					"Vui lòng chọn \"Cho phép\" để xác nhận thông tin thiết bị trước khi chạy game.",
					// Thailand
					"กรุณาเลือก\"อนุญาต\" ซึ่งจำเป็นต่อการยืนยัน อุปกรณ์เล่นเกมส์ในการเข้าเล่นเกมส์",
					// Italian
					"L'identificazione del dispositivo è necessaria per poter giocare. Tocca \"Consenti\".",
					// Turkish
					"Oyun deposuna erişim, oyun işlemleri için gereklidir. Lütfen 'İzin ver' butonunu tıkla.",
					// Arabic
					"يرجى إختيار \"قبول\" كما هو مطلوب لتحديد الجهاز للعب اللعبة." }
	,
			// [11] "Allow" required for storage
			{	// English
					"Please select \"Allow\" as it's required to access the storage space to play the game.",
					// Korean
					"게임 실행을 위해 저장공간 접근 권한은 필수사항이므로 허용을 선택해주세요.",
					// French
					"Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage pour jouer.",
					// German
					"Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird.",
					// Japanese
					"ゲーム実行のためにストレージへのアクセス権限は必須となりますので\"許可\"を選択してください。",
					// Chinese simplify
					"为正常运行游戏，访问保存空间为必选选项，请选择允许。",
					// Chinese Traditional
					"為了遊戲順利的運行, 請選擇\"同意\"以接受遊戲儲存於手機空間.",
					// Russian
					"Пожалуйста, выберите \"Разрешить\", так как это необходимо для доступа к памяти устройства и запуска игры.",
					// Spanish
					"Por favor, selecione \"Permitir\" já que é requerido o acesso ao espaço de armazenamento para jogar o jogo.",
					// Portuguese
					"Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo.",
					// Indonesian
					"Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan untuk menjalankan game.",
					// Malay
					"Sila pilih \"Benarkan\" memandangkan ia diperlukan untuk mengakses ruang penyimpanan untuk memainkan permainan.",
					// Vietnamese
					"Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu để tiến hành chạy game.",
					// Thailand
					"กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นในการเข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกมส์",
					// Italian
					"L'accesso allo spazio di archiviazione di gioco è necessario per poter giocare. Tocca \"Consenti\".",
					// Turkish
					"Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla.",
					// Arabic
					"يرجى إختيار \"قبول\" كما هو مطلوب للوصول إلى مساحة التخزين للعب اللعبة." }

	,
			// [12] device identification required for events and rewards
			{
					// English
					"Device identification is required to participate in events and collect rewards.",
					// Korean
					"게임 내 이벤트 진행 및 보상을 위해 단말기를 식별할 수 있는 권한이 필요합니다.",
					// French
					"L'identification de l'appareil est nécessaire pour participer aux évènements et récupérer les récompenses.",
					// German
					"Die Geräteidentifikation wird benötigt, um an Events teilnehmen und Belohnungen erhalten zu können.",
					// Japanese
					"ゲーム内のイベントおよび報酬支給のために端末を識別する権限が必要です。",
					// Chinese Simplify
					"为进一步确保游戏内活动的正常进行及奖励发放，需要有可识别设备的访问权限。",
					// Chinese Traditional
					"為進一步確保遊戲內活動的正常進行及獎勵發放，需要有可識別設備的讀取權限。",
					// Russian
					"Для акций и наград в игре необходимо разрешение на проверку устройства.",
					// Spanish
					"La identificación de aparato es necesario para participar en los eventos y colectar las recompensas.",
					// Portuguese
					"Identificação do aparelho é requerido para participar nos eventos e coletar recompensas.",
					// Indonesian
					"Identifikasi perangkat diperlukan untuk partisipasi event dan penerimaan hadiah.",
					// Malay
					"Pengenalan peranti diperlukan untuk menyertai acara dan menuntut ganjaran.",
					// Vietnamese
					"C\u00e2\u0300n xa\u0301c nh\u00e2\u0323n th\u00f4ng tin thi\u00ea\u0301t bi\u0323 \u0111\u00ea\u0309 co\u0301 th\u00ea\u0309 tham gia s\u01b0\u0323 ki\u00ea\u0323n va\u0300 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng.",
					// Thailand
					"ผู้เล่นจะต้องทำการยืนยันอุปกรณ์เล่นเกมส์ ในการที่จะเข้าร่วมกิจกรรมและรับรางวัล",
					// Italian
					"L'identificazione del dispositivo è necessaria per partecipare agli eventi e raccogliere i premi.",
					// Turkish
					"Oyun içi etkinlik ve ödüller için cihaz tanımına erişim izni vermelisin.",
					// Arabic
					"مطلوب تحديد الجهاز للمشاركة في الأحداث وجمع المكافآت." }

	,
			// [13] game playable without device identification
			{
					// English
					"You can still play the game without device identification.",
					// Korean
					"이 권한이 없더라도 게임의 정상적인 이용이 가능합니다.",
					// French
					"Tu peux quand même jouer sans identifier l'appareil.",
					// German
					"Das Spiel ist auch ohne Geräteidentifikation spielbar.",
					// Japanese
					"この権限がなくてもゲームはご利用できます。",
					// Chinese Simplify
					"即使没有该权限，也可正常进行游戏。",
					// Chinese Traditional
					"即使沒有該權限，也可正常進行遊戲。",
					// Russian
					"Вы можете играть без разрешения на проверку устройства.",
					// Spanish
					"Todavía puedes jugar el juego sin hacer una identificación de aparato.",
					// Portuguese
					"Você ainda pode jogar o jogo sem a identificação do aparelho.",
					// Indonesian
					"Kamu tetap dapat bermain walaupun tanpa identifikasi perangkat.",
					// Malay
					"Anda masih boleh memainkan permainan ini tanpa pengenalan peranti.",
					// Vietnamese
					"Ba\u0323n v\u00e2\u0303n co\u0301 th\u00ea\u0309 ti\u00ea\u0301p tu\u0323c ch\u01a1i du\u0300 kh\u00f4ng xa\u0301c nh\u00e2\u0323n th\u00f4ng tin thi\u00ea\u0301t bi\u0323.",
					// Thailand
					"ผู้เล่นสามารถเข้าเล่นเกมส์ได้ แม้มิได้ทำการยืนยันอุปกรณ์เล่นเกมส์",
					// Italian
					"Puoi giocare anche senza aver selezionato questo permesso.",
					// Turkish
					"Oyunu oynamak için izin verme koşulu yoktur.",
					// Arabic
					"لا يزال بإمكانك لعب اللعبة دون تحديد الجهاز." }

	,
			// [14] game data on SD card, external storage access required
			{
					// English
					"The game data can be saved on the SD memory card. External storage access required.",
					// Korean
					"게임 데이터를 SD 메모리 카드에 저장할 수 있습니다. 이를 위해서는 외부 저장소 권한이 필요합니다.",
					// French
					"Les données de jeu peuvent être sauvegardées sur une carte mémoire SD. L'accès au stockage externe est requis.",
					// German
					"Die Spieldaten können auf der SD-Speicherkarte gespeichert werden. Zugriff auf externen Speicher benötigt.",
					// Japanese
					"ゲームデータをSDメモリーカードに保存できます。このためには外部ストレージの権限が必要です。",
					// Chinese Simplify
					"可将游戏数据保存至SD存储卡。为此，需要有访问外部存储空间的权限。",
					// Chinese Traditional
					"可將遊戲數據保存至SD存儲卡。為此，需要有讀取外部存儲空間的權限。",
					// Russian
					"Данные игры могут быть сохранены на SD-карте памяти. Необходим доступ к внешнему диску.",
					// Spanish
					"El dato del juego ha sido guardado en la memoria SD. Se requiere acceso al almacenamiento externo.",
					// Portuguese
					"Os dados de jogo podem ser salvos em um cartão de memória SD. Acesso ao armazenamento externo requerido.",
					// Indonesian
					"Akses ruang penyimpanan eksternal diperlukan untuk penyimpanan data game di kartu memori SD.",
					// Malay
					"Data permainan boleh disimpan pada kad memori SD. Akses ruang penyimpanan luaran diperlukan.",
					// Vietnamese
					"D\u01b0\u0303 li\u00ea\u0323u tro\u0300 ch\u01a1i co\u0301 th\u00ea\u0309 \u0111\u01b0\u01a1\u0323c l\u01b0u \u01a1\u0309 the\u0309 nh\u01a1\u0301 SD. Y\u00eau c\u00e2\u0300u truy c\u00e2\u0323p b\u00f4\u0323 nh\u01a1\u0301 ngoa\u0300i.",
					// Thailand
					"ข้อมูลเกมส์สามารถทำการเก็บบันทึกลงบน หน่วยความจำ SD การ์ดได้ โดยต้องได้รับอนุญาต ในการใช้หน่วยความจำเพิ่มเติมของอุปกรณ์",
					// Italian
					"Puoi salvare i dati di gioco su una scheda SD. È richiesto il tuo permesso di accesso alla memoria esterna.",
					// Turkish
					"Oyun verilerini SD bellek kartına kaydedebilirsin. Harici depolama erişimi için izin vermelisin.",
					// Arabic
					"يمكن حفظ بيانات اللعبة على بطاقة الذاكرة SD. يتطلب الوصول إلى السعة التخزينية الخارجية." }

	,
			// [15] "SKIP"
			{
					// English
					"SKIP",
					// Korean
					"SKIP",
					// French
					"PASSER",
					// German
					"Überspringen",
					// Japanese
					"SKIP",
					// Chinese Simplify
					"跳过",
					// Chinese Traditional
					"SKIP",
					// Russian
					"Пропустить",
					// Spanish
					"SALTAR ",
					// Portuguese
					"PULAR",
					// Indonesian
					"Lewati",
					// Malay
					"LANGKAU",
					// Vietnamese
					"BO\u0309 QUA",
					// Thailand
					"ข้าม",
					// Italian
					"SALTA",
					// Turkish
					"GEÇ",
					// Arabic
					"تخطى" }
	 ,
	 // [16] device identification title on the flipper page
	 {
			 // English
		"Device identification is required to participate in events and collect rewards.",
		// Korean
		"게임 내 이벤트 진행 및 보상을 위해 단말기를 식별할 수 있어야 합니다.",
		// French
		"L'identification de l'appareil est nécessaire pour participer aux évènements et récupérer les récompenses.",
		// German
		"Identifikation des Gerätes ist notwendig, um bei Events teilnehmen und Belohnungen einsammeln zu können.",
		// Japanese
		"端末の識別はゲーム内のイベント進行および報酬のために必要です。",
		// Chinese Simplify
		"为保证游戏内活动的正常进行及奖励发放，需要能够识别的设备。",
		// Chinese Traditional
		"為確保遊戲內活動的正常進行及獎勵發放，需要能夠辨識的設備。",
		// Russian 
		"Для акций и наград в игре необходима проверка устройства.",
		// Spanish
		"Identificación del aparato es requerido para participar en los eventos y colectar las recompensas.",
		// Portuguese
		"A identificação do aparelho é requerido para participar nos eventos e coletar recompensas.",
		// Indonesian
		"Identifikasi perangkat diperlukan untuk partisipasi event dan penerimaan hadiah.",
		// Malay
		"Pengenalan peranti diperlukan untuk menyertai dalam acara dan menuntut ganjaran.",
		// Vietnamese
		"ID thiết bị cần được xác thực để có thể tham gia event và nhận phần thưởng.",
		// Thailand
		"การยืนยันอุปกรณ์เป็นขั้นตอนจำเป็น ในการเข้าร่วมกิจกรรมและรับรางวัล",
		// Italian
		"L'identificazione del dispositivo è necessaria per partecipare agli eventi e raccogliere i premi.",
		// Turkish
		"Oyun içi etkinlikler ve ödüller için cihaz tanımlamasına izin vermelisin.",
		// Arabic
		"مطلوب تحديد الجهاز للمشاركة في الأحداث وجمع المكافآت."
 }
	 , 
	 // [17] device identification is part of the phone call permission
	 {
		 // English
		 "The authority to identify devices is included in the authority to [" + PermissionNameCatalogArray[0][0] + "]. (Game still available w/o authority)",
		 // Korean
		 "[" + PermissionNameCatalogArray[0][1] + "] 권한에 단말기를 식별할 수 있는 권한이 포함되어 있으며, 이 권한이 없더라도 게임의 정상적인 이용이 가능합니다.",
		 // French
		 "L'autorisation pour l'identification des appareils est incluse dans l'autorisation de [" + PermissionNameCatalogArray[0][2] + "]. (Jeu encore disponible sans autorisation)",
		 // German
		 "Die Befugnis, Geräte zu identifizieren, ist in der Befugnis von [" + PermissionNameCatalogArray[0][3] + "] miteinbezogen. (Spiel ist weiterhin verfügbar m/o Befugnis)",
		 // Japanese
		 "[" + PermissionNameCatalogArray[0][4] + "] 権限には端末を識別する権限が含まれており、この権限がなくてもゲームはご利用できます。",
		 // Chinese simplify
		 "[" + PermissionNameCatalogArray[0][5] + "] 权限设置中，包含无法识别设备的权限。 即使没有该权限，也可正常进行游戏。",
		 // Chinese Traditional
		 "[" + PermissionNameCatalogArray[0][6] + "] 權限設置中，包含無法識別設備的權限。 即使沒有該權限，也可正常進行遊戲。",
		 // Russian
		 "В [" + PermissionNameCatalogArray[0][7] + "] включено разрешение на проверку устройства. Игрок может продолжать играть даже без разрешения.",
		 // Spanish
		 "La autoridad para identificar los aparatos está incluído en la autoridad para [" + PermissionNameCatalogArray[0][8] + "]. (El juego todavía está disponible sin/con autoridad.)",
		 // Portuguese
		 "A autoridade para identificar aparelhos é incluída na autoridade para [" + PermissionNameCatalogArray[0][9] + "]. (Jogo ainda disponível sem autoridade)",
		 // Indonesian
		 "Otoritas identifikasi perangkat telah termasuk dalam otoritas [" + PermissionNameCatalogArray[0][10] + "]. Game tetap tersedia tanpa otoritas ini.",
		 // Malay
		 "Kebenaran untuk mengenalpasti peranti disertakan dalam kebenaran untuk [" + PermissionNameCatalogArray[0][11] + "]. (Permainan masih tersedia tanpa kebanaran)",
		 // Vietnamese
		 "Quyền xác thực thiết bị được bao gồm trong quyền [" + PermissionNameCatalogArray[0][12] + "], bạn vẫn có thể tiến hành chơi game mà không có quyền này.",
		 // Thailand
		 "อำนาจที่จะสามารถทำการยืนยันอุปกรณ์ได้ถูกรวมอยู่ในอำนาจ ในการที่จะ [" + PermissionNameCatalogArray[0][13] + "]. (เกมจะยังสามารถเข้าเล่นได้แม้ไม่มีอำนาจในการแก้ไขใดๆ)",
		 // Italian
		 "[" + PermissionNameCatalogArray[0][14] + "] include il permesso di accesso all'identficazione del dispositivo. Puoi giocare senza dare il permesso.",
		 // Turkish
		 "[" + PermissionNameCatalogArray[0][15] + "], cihaz tanımlamasına izin içerir. Oyunu oynamak için izin verme şartı yoktur.",
		 // Arabic
		 "يتم تضمين سلطة تحديد الأجهزة في السلطة إلى [" + PermissionNameCatalogArray[0][16] + "]. (اللعبة لا تزال متاحة  بلاسلطة)"
	 }, 
	 // [18] game data on external storage
	 {
 		 // English
		 "The game data can be saved on external storages such as SD memory cards.",
		 // Korean
		 "게임 데이터를 SD 메모리 카드 등과 같은 외부 저장소에 저장할 수 있습니다.",
		 // French
		 "Les données de jeu peuvent être sauvegardées sur des stockages externes comme une carte mémoire SD.",
		 // German
		 "Die Spieldaten können auf externen Speicher wie z.B. SD-Speicherkarten gespeichert werden.",
		 // Japanese
		 "ゲームデータをSDメモリーカードなどの外部ストレージに保存できます。",
		 // Chinese simplify
		 "可将游戏数据保存至SD扩展卡等外部存储空间。",
		 // Chinese Traditional
		 "可將遊戲數據保存至SD擴展卡等外部存儲空間。",
		 // Russian 
		 "Данные игры могут быть сохранены на SD-карте памяти и других внешних дисках.",
		 // Spanish
		 "El dato del juego puede ser guardado en almacenamientos externos, como tarjetas de memoria SD.",
		 // Portuguese
		 "Os dados de jogo podem ser salvos em um armazenamento externo, como um cartão de memória SD.",
		 // Indonesian
		 "Data permainan dapat disimpan di penyimpanan eksternal seperti kartu memori SD.",
		 // Malay
		 "Data permainan boleh disimpan pada ruang penyimpanan luaran seperti kad memori SD.",
		 // Vietnamese
		 "D\u01b0\u0303 li\u00ea\u0323u game co\u0301 th\u00ea\u0309 \u0111\u01b0\u01a1\u0323c l\u01b0u tr\u1eef \u01a1\u0309 b\u1ed9 nh\u1edb ngo\u00e0i nh\u01b0 the\u0309 nh\u01a1\u0301 SD.",
		 // Thailand
		 "ข้อมูลเกมสามารถบันทึกได้บนพื้นที่เก็บข้อมูลเพิ่มเติมเช่น SD เมมโมรี่การ์ด",
		 // Italian
		 "Puoi salvare i dati di gioco su una carta SD o altre memorie esterne.",
		 // Turkish
		 "Oyun verisi SD kartı gibi harici bir depoda kaydedilebilir.",
		 // Arabic
		 "يمكن حفظ بيانات اللعبة على بطاقة الذاكرة SD"
	 }, 
	 // [19] external storage is part of the media and files permission
	 {
		 // English
    	 "The authority to use external storage is included in the authority to [" + PermissionNameCatalogArray[1][0] + "].",
    	 // Korean
    	 "[" + PermissionNameCatalogArray[1][1] + "] 권한에 외부 저장소를 사용할 수 있는 권한이 포함되어 있습니다.",
    	 // French
    	 "L'autorisation pour utiliser des stockages externes est incluse dans l'autorisation de [" + PermissionNameCatalogArray[1][2] + "].",
    	 // German
    	 "Die Befugnis externen Speicher zu benutzen, ist in der Befugnis von [" + PermissionNameCatalogArray[1][3] + "] miteinbezogen.",
    	 // Japanese
    	 "[" + PermissionNameCatalogArray[1][4] + "] 権限には外部ストレージを使用できる権限が含まれています。",
    	 // Chinese simplify
    	 "[" + PermissionNameCatalogArray[1][5] + "] 权限设置中，包含无法使用外部存储空间的权限。",
    	 // Chinese Traditional
    	 "[" + PermissionNameCatalogArray[1][6] + "] 權限設置中，包含無法使用外部存儲空間的權限。",
    	 // Russian
    	 "В [" + PermissionNameCatalogArray[1][7] + "] включено разрешение на использование внешней памяти.",
    	 // Spanish
    	 "La autoridad para usar almacenamiento externo está incluído en la autoridad para [" + PermissionNameCatalogArray[1][8] + "].",
    	 // Portuguese
    	 "A autoridade para usar o armazenamento externo está incluída na autoridade para [" + PermissionNameCatalogArray[1][9] + "].",
    	 // Indonesian
    	 "Otoritas penggunaan penyimpanan eksternal telah termasuk dalam otoritas [" + PermissionNameCatalogArray[1][10] + "].",
    	 // Malay
    	 "Kebenaran untuk menggunakan ruang penyimpanan luaran disertakan dalam kebenaran untuk [" + PermissionNameCatalogArray[1][11] + "].",
    	 // Vietnamese
    	 "Quyền sử dụng bộ nhớ ngoài được bao gồm trong quyền [" + PermissionNameCatalogArray[1][12] + "].",
    	 // Thailand
    	 "สิทธิ์ในการเข้าใช้งานพื้นที่เก็บข้อมูลเพิ่มเติม ถูกรวมอยู่ในสิทธิ์ในการ [" + PermissionNameCatalogArray[1][13] + "]", 
    	 // Italian
    	 "[" + PermissionNameCatalogArray[1][14] + "] include il permesso di accesso all'archiviazione esterna.",
		 // Turkish
		 "[" + PermissionNameCatalogArray[1][15] + "], harici depoya erişim izni içerir.",
		 // Arabic
		 "يتم تضمين سلطة استخدام وحدة التخزين الخارجية في السلطة ل [" + PermissionNameCatalogArray[1][16] + "]."
	 },
	 // [20] note on the terms inside [ ]
 	 {
		 // English
		 "* The terms inside [ ] may vary for each device.",
		 // Korean
		 "※ [ ] 안 명칭은 기기마다 약간 다를 수 있습니다.",
		 // French
		 "* Les termes entre [ ] peuvent varier pour chaque appareil.",
		 // German
		 "* Die Bedingungen [ ] können sich je nach Gerät variieren.",
		 // Japanese
		 "※ [ ] の名称は端末ごとに異なる場合があります。",
		 // Chinese simplify
		 "※ [ ] 内的名称，可能会根据不同设备而略有不同。",
		 // Chinese Traditional
		 "※ [ ] 內的名稱，可能會根據不同設備而略有不同。",
		 // Russian 
		 "※ Наименование [ ] различно для каждого устройства.",
		 // Spanish
		 "* Los términos dentro del [ ] puede variar dependiendo del aparato.",
		 // Portuguese
		 "* Os termos dentro de [ ] podem variar para cada aparelho.",
		 // Indonesian
		 "* Istilah dalam [ ] mungkin berbeda tiap perangkat.",
		 // Malay
		 "* Istilah dalam [ ] mungkin berbeza bagi setiap peranti.",
		 // Vietnamese
		 "* Các điều khoản trong [ ] có thể khác đối với từng thiết bị.",
		 // Thailand
		 "※ ข้อตกลงภายใน [ ] อาจแตกต่างกันไปในแต่ละอุปกรณ์",
		 // Italian
		 "※ Il testo tra [ ] potrebbe variare su dispositivi diversi.",
		 // Turkish
		 "※ [ ] içindeki metinler cihaza göre değişiklik gösterebilir.",
		 // Arabic
		 "* قد تختلف الشروط داخل [] لكل جهاز."
	 }
	};


	/**
	 * Single shared instance, created on the first getInstance call. Nothing in this class clears
	 * it, so PERMISSIONS, the storage flag and the listener are shared by every caller of
	 * getInstance.
	 */
	private static CheckPermission mInstance = null;
	/**
	 * Private, so instances come only from getInstance. Adding READ_PHONE_STATE here fixes it at
	 * index 0, which the case mapping in getCheckPermissionCase depends on.
	 */
	private CheckPermission() {
		logger.d("[ActiveUserCheckPermission] create");
		PERMISSIONS.add("android.permission.READ_PHONE_STATE");
	}
	/**
	 * Builds the instance on the first call and returns that same object on every later call,
	 * along with any permissions and listener it has gathered.
	 */
	public static CheckPermission getInstance() {
		if (mInstance == null) {
			synchronized (CheckPermission.class) {
				mInstance = new CheckPermission();
			}
		}
		return mInstance;
	}
	
	/**
	 * Adds WRITE_EXTERNAL_STORAGE to the checked list. Repeat calls are harmless: the flag stops a
	 * second add, so the list never holds the permission twice. Call this before
	 * getCheckPermissionCase, getDeniedPermissionList, getToastMsg or getLocalization if storage
	 * should count. Until then storage is never checked, and the case can only be 0 or 3.
	 */
	public void setEnableRequestStoragePermission(){
		logger.d("[ActiveUserCheckPermission] setEnableRequestStoragePermission");
		if(!isEnableRequestStoragePermission){
			PERMISSIONS.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		isEnableRequestStoragePermission = true;
	}
	
	/**
	 * Callback type with one method that takes no arguments and returns nothing; an implementation
	 * is kept through setListener and handed back by getListener.
	 */
	public interface OnActiveUserCheckPermissionListener {
		void onActiveUserCheckPermissionListener();
	}

	/**
	 * Package-private holder for the registered callback; it is null until setListener is called,
	 * and it holds only one listener at a time.
	 */
	OnActiveUserCheckPermissionListener listener = null;

	public void setListener(OnActiveUserCheckPermissionListener listener) {
		logger.d("[ActiveUserCheckPermission] setParam");
		// Overwrites any earlier listener rather than adding to it; passing null clears it.
		this.listener = listener;
	}

	public OnActiveUserCheckPermissionListener getListener() {
		return listener;
	}

	/**
	 * create an array of denied permissions and returns it.
	 * @param context
	 * @return String[]
	 */
	public String[] getDeniedPermissionList(Context context) {
		logger.d("[ActiveUserCheckPermission] checkPermission");
		// Filled in PERMISSIONS order, so when both permissions are denied the result keeps
		// READ_PHONE_STATE ahead of WRITE_EXTERNAL_STORAGE.
		List<String> deniedPermissionList = new ArrayList<String>();

		for (String permission : PERMISSIONS) {
			// Context.checkSelfPermission exists from API level 23. Any result other than
			// PERMISSION_GRANTED counts as denied here.
			if (context.checkSelfPermission(permission)
					!= PackageManager.PERMISSION_GRANTED) {
				logger.d("[ActiveUserCheckPermission] " + permission + " permission denied.");
				deniedPermissionList.add(permission);
			} else {
				logger.d("[ActiveUserCheckPermission] " + permission + " permission granted.");
			}
		}

		// Returns an empty array, never null, when every listed permission is granted. For
		// example, with both permissions listed and only storage denied, the result is the
		// one-element array {"android.permission.WRITE_EXTERNAL_STORAGE"}.
		return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
	}
	
	/**
	 * Opens the permission request screen.
	 * @param activity
	 */
	public void requestPermission(final Activity activity){
		logger.d("[ActiveUserCheckPermission] requestPermission.");
		
		// The start is wrapped in runOnUiThread, so callers may invoke this from a background
		// thread. On the UI thread the runnable runs at once. On any other thread it is queued,
		// and this method returns before the activity is started.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Names AgreementUIActivity explicitly and tags the intent with
				// CHECK_PERMISSION_ACTION. No extras are added, so from here the action is the
				// only marker the launched screen receives.
				Intent i = new Intent(activity, AgreementUIActivity.class);
				i.setAction(CHECK_PERMISSION_ACTION);
				activity.startActivity(i);				
			}});
		
		
	}
	
	/** 
	 * Returns whether the permission check has been recorded as done.
	 * @return boolean
	 */
	public boolean isChecked() {
		// TextUtils.equals treats a missing property (null) as not equal, so this stays false
		// until checked has stored the exact marker value, even on first launch with empty
		// properties.
		boolean isCheckedData = TextUtils.equals(
				ActiveUserProperties.getProperty("check_permission_data"),
				"check_permission_checked");
		logger.d("[ActiveUserCheckPermission] isChecked: " + isCheckedData);
		return isCheckedData;
	}
	
	public void checked(Context context){
		logger.d("[ActiveUserCheckPermission] checked");
		// Writes the marker that isChecked compares against; both the key and the value literal
		// must stay identical in the two methods.
		ActiveUserProperties.setProperty("check_permission_data", "check_permission_checked");
		// Runs after setProperty so the new marker is part of what gets stored with the given
		// context.
		ActiveUserProperties.storeProperties(context);
	}
	
	/** 
	 * Selects the catalog column for the game language.
	 * @return int
	 */
	private int selectLanguageIndex(Context context) {
		// Both values come from ModuleManager data for the given context. Either may be null, and
		// the lines below turn null into an empty string, so missing data falls through to English
		// instead of failing.
		String gameLocale = ModuleManager.getDatas(context).getGameLanguage();
		String deviceCountry = ModuleManager.getDatas(context).getHiveCountry();

		String deviceLang = gameLocale == null ? "" : gameLocale.toLowerCase(Locale.US);
		String deviceCountry_ = deviceCountry == null ? "" : deviceCountry.toLowerCase(Locale.US);

		// Defaults to column 0, English, for any language not matched below, including the empty
		// string from null input; for example, "pl" returns 0.
		int iLang = 0;

		if (TextUtils.equals(deviceLang, "ko")) { // "ko":korean
			iLang = 1;
		} else if (TextUtils.equals(deviceLang, "fr")) { // "fr":french
			iLang = 2;
		} else if (TextUtils.equals(deviceLang, "de")) { // "de":german
			iLang = 3;
		} else if (TextUtils.equals(deviceLang, "ja")) { // "ja":japanese
			iLang = 4;
		} else if (TextUtils.equals(deviceLang, "zh-hans")) { // "zh-hans":chinese
			// The two script-tagged Chinese codes return at once, so the log line at the end is
			// skipped for them. "zh-hans" gives the Simplified column 5 and "zh-hant" the
			// Traditional column 6.
			return 5;
		} else if (TextUtils.equals(deviceLang, "zh-hant")) { // "zh-hant":chinese
			return 6;
		} else if (TextUtils.equals(deviceLang, "zh")) { // "zh" : traditional for tw, hk, mo
			if(TextUtils.equals(deviceCountry_, "tw") || TextUtils.equals(deviceCountry_, "hk") || TextUtils.equals(deviceCountry_, "mo")){
				iLang = 6;
			} else {
				iLang = 5; 
			}
		} else if (TextUtils.equals(deviceLang, "ru")) { // "ru" : russian
			iLang = 7;
		} else if (TextUtils.equals(deviceLang, "es")) { // "es" : spanish
			iLang = 8;
		} else if (TextUtils.equals(deviceLang, "pt")) { // "pt" : portuguese
			iLang = 9;
		} else if (TextUtils.equals(deviceLang, "in")
				|| TextUtils.equals(deviceLang, "id")) { // "id", "in" : indonesian
			iLang = 10;
		} else if (TextUtils.equals(deviceLang, "vi")) { // "vi" : vietnamese
			iLang = 12;
		} else if (TextUtils.equals(deviceLang, "th")) { // "th" : thailand
			iLang = 13;
		} else if (TextUtils.equals(deviceLang, "it")) { // "it" : italian
			iLang = 14;
		} else if (TextUtils.equals(deviceLang, "tr")) { // "tr" : turkish
			iLang = 15;
		} else if (TextUtils.equals(deviceLang, "ar")) { // "ar" : arabic
			iLang = 16;
		}

		logger.d("[ActiveUserCheckPermission] selectLanguageIndex : " + iLang);

		// The index is used directly as the column in both string tables, so any new branch must
		// return a value from 0 to 16, matching the column order of the tables.
		return iLang;
	}

	/*
	 * Returns 0 when every permission is granted,
	 * 3 when only the first permission (READ_PHONE_STATE) is denied,
	 * 5 when only the second permission (WRITE_EXTERNAL_STORAGE) is denied,
	 * and 1 otherwise.
	 */
	public int getCheckPermissionCase(Activity activity) {
		
		// Only logs the current list; this loop has no effect on the result.
		for(String permission : PERMISSIONS){
			logger.d("[ActiveUserCheckPermission] getCheckPermissionCase PERMISSIONS: " + permission);
		}

		int caseState = 0;
		// PermissionState counts denials as a negative number, PermissionCount is the loop index,
		// and iPermission keeps the index of the last denied entry seen.
		int PermissionState = 0;
		int PermissionCount = 0;
		int iPermission = 0; 
		// Walks PERMISSIONS by index so the position of a denial is known. Each entry that is not
		// granted lowers PermissionState by one and overwrites iPermission. After the loop, -1
		// means exactly one denial and iPermission is its index.
		for (; (PermissionCount < PERMISSIONS.size()); ) {
			// Only PERMISSION_GRANTED counts as granted; any other result is taken as a denial.
			if (activity.checkSelfPermission(PERMISSIONS.get(PermissionCount)) == PackageManager.PERMISSION_GRANTED) {
				PermissionState += 0;
			} else {
				PermissionState -= 1;
				iPermission = PermissionCount;
			}
			PermissionCount++;
		}

		// Worked cases with the list [READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE]. Both granted
		// gives state 0 and case 0. Only storage denied gives state -1, iPermission 1 and case 5.
		// Only phone state denied gives -1, 0 and case 3. Both denied gives -2, which falls to
		// default and case 1.
		switch (PermissionState) {
		case 0:
			caseState = 0;
			break;
		case -1:
			switch (iPermission) {
			case 0: caseState = 3; break;
			case 1: caseState = 5; break;
			default: caseState = 1; break;
			}
			break;
		default: caseState = 1; break;
		}
		logger.d("[ActiveUserCheckPermission] selectCheckPermissionCase : "
				+ caseState);
		// Each call asks the system again, so calls made before and after a permission dialog can
		// return different cases; getToastMsg and getLocalization each call this afresh rather
		// than sharing one result.
		return caseState;
	}

    /** 
	 * Get toast message.
	 * @return String
	 */
	public String getToastMsg(Activity activity) {
		// Every branch of the switch below assigns this, so the result is empty only if the
		// English cell of the chosen row is empty.
		String toastMessage = "";
		// The language column is chosen first; the permission case is read live in the switch
		// header below.
		int iLang = selectLanguageIndex(activity);
		// getCheckPermissionCase returns 0, 1, 3 or 5. The extra labels 4 and 6 share the branches
		// of 3 and 5. Case 0, where nothing is denied, and case 1 both reach the default branch
		// and get row 0, the combined storage and device identification request.
		switch (getCheckPermissionCase(activity)) {
		
		// Storage-only denial (case 5) uses row 6, the storage request text.
		case 5: 
		case 6: 
			// isEmpty covers both null and empty cells and falls back to column 0. For example,
			// iLang 7 reads the Russian text unless that cell is blank, in which case the English
			// sentence is returned.
			if (TextUtils.isEmpty(CheckPermissionLocalizationArray[6][iLang])) {
				toastMessage = CheckPermissionLocalizationArray[6][0]; // english
			} else {
				toastMessage = CheckPermissionLocalizationArray[6][iLang]; // select language
			}	
			break;
		// Phone-state-only denial (case 3) uses row 3, the device identification request text.
		case 3:
		case 4:
			if (TextUtils.isEmpty(CheckPermissionLocalizationArray[3][iLang])) {
				toastMessage = CheckPermissionLocalizationArray[3][0]; // english
			} else {
				toastMessage = CheckPermissionLocalizationArray[3][iLang]; // select language
			}
			break;
		default: 
			// Same English fallback, applied to row 0 for case 0, case 1 and any value not listed
			// above.
			if (TextUtils.isEmpty(CheckPermissionLocalizationArray[0][iLang])) {
				toastMessage = CheckPermissionLocalizationArray[0][0]; // english
			} else {
				toastMessage = CheckPermissionLocalizationArray[0][iLang]; // select language
			}
			break;
		}

		logger.d("[ActiveUserCheckPermission] getToastMsg : " + toastMessage);
		return toastMessage;
	}
 
	/** 
	 * Builds the notice data for the current permission case.
	 * @return ReceivedConfigurationData
	 */
	public ActiveUserNetwork.ReceivedConfigurationData getLocalization(Activity activity) {
		logger.d("[ActiveUserCheckPermission] getLocalization");
		ActiveUserNetwork.ReceivedConfigurationData data = new ActiveUserNetwork.ReceivedConfigurationData();
		// Both helpers run once per call: the case comes from the live permission state and the
		// language from ModuleManager data, in no required order.
		int caseState = getCheckPermissionCase(activity);
		int iLang = selectLanguageIndex(activity);

		// when no permission was denied.
		if(caseState == 0) {
			logger.d("[ActiveUserCheckPermission] getLocalization - all permission granted");
			// When nothing is denied, only notice_show is written; the title, message, button,
			// action and URL are left untouched.
			data.notice_show = 0;
		} else {
			// With any denial, notice_show is 1 and the title is always row 9, the Request
			// Permission label, localized with English fallback.
			data.notice_show = 1;
			data.notice_title = TextUtils.isEmpty(CheckPermissionLocalizationArray[9][iLang]) ? CheckPermissionLocalizationArray[9][0] : CheckPermissionLocalizationArray[9][iLang]; // REQUEST PERMISSION
			// The parity of the case picks the button. Even case numbers get action 11, a URL of
			// "package:" plus the app ID, and the Settings label from row 7. Odd ones get action 3
			// and the OK label from row 8. For example, case 5 gives 5 % 2 = 1, so action 3 with
			// OK.
			if (caseState % 2 == 0) {
				data.notice_action = 11;
				// A null app ID leaves notice_url null rather than building "package:null". For
				// example, app ID "com.example.game" gives "package:com.example.game".
				data.notice_url = ModuleManager.getDatas(activity).getAppID() == null ? null : (("package:") + ModuleManager.getDatas(activity).getAppID()) ;   
				data.notice_button = TextUtils.isEmpty(CheckPermissionLocalizationArray[7][iLang]) ? CheckPermissionLocalizationArray[7][0] : CheckPermissionLocalizationArray[7][iLang]; // SETTINGS 
			} else {
				// No notice_url is written in this branch; only the action and the OK label are
				// set.
				data.notice_action = 3;
				data.notice_button = TextUtils.isEmpty(CheckPermissionLocalizationArray[8][iLang]) ? CheckPermissionLocalizationArray[8][0] : CheckPermissionLocalizationArray[8][iLang]; // OK
			}
			
			// The message row follows the case: 1 uses row 1, 3 uses row 10, 5 uses row 11, 2, 4
			// and 6 use row 2, and anything else uses row 0. Each lookup falls back to English
			// when the cell is empty.
			switch(caseState) {
				// more than one permission denied
				case 1:
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[1][iLang]) ? CheckPermissionLocalizationArray[1][0] : CheckPermissionLocalizationArray[1][iLang]; // "Allow" required for storage and device identification
					break;
	
				// Device Identification
				case 3:	
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[10][iLang]) ? CheckPermissionLocalizationArray[10][0] : CheckPermissionLocalizationArray[10][iLang]; // "Allow" required for device identification
					break;
					
				case 4:	
				case 2:					
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[2][iLang]) ? CheckPermissionLocalizationArray[2][0] : CheckPermissionLocalizationArray[2][iLang]; // give permission in the settings and try again
					break;
				
				// external_storage
				case 5:		
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[11][iLang]) ? CheckPermissionLocalizationArray[11][0] : CheckPermissionLocalizationArray[11][iLang]; // "Allow" required for storage
					break;
					
				case 6:		
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[2][iLang]) ? CheckPermissionLocalizationArray[2][0] : CheckPermissionLocalizationArray[2][iLang]; // give permission in the settings and try again
					break;
				default:
					data.notice_message = TextUtils.isEmpty(CheckPermissionLocalizationArray[0][iLang]) ? CheckPermissionLocalizationArray[0][0] : CheckPermissionLocalizationArray[0][iLang]; // request for storage and device identification
					break;
			}
		}
		
		return(data);
	}
	
 
	/**
	 * Gets the texts shown on the permission request pages.
	 * @param context
	 * @return String[]
	 */
	public String[] getFlipperText(Context context) {
		logger.d("[ActiveUserCheckPermission] getFlipperText");
		// Fixed three-slot result: index 0 is the device identification page, index 1 the external
		// storage page, and index 2 the skip label.
		String[] flipperText = new String[3];

		// One language index serves all six lookups, so each page is in a single language, except
		// where an empty cell falls back to English.
		int iLang = selectLanguageIndex(context);

		String DeviceIdentification = TextUtils.isEmpty(CheckPermissionLocalizationArray[16][iLang]) ? CheckPermissionLocalizationArray[16][0] : CheckPermissionLocalizationArray[16][iLang]; // Device Identification
		// Row 17 already holds, in the same column, the phone-call group name from
		// PermissionNameCatalogArray, joined once when the class is initialized.
		String DeviceIdentificationSub = TextUtils.isEmpty(CheckPermissionLocalizationArray[17][iLang]) ? CheckPermissionLocalizationArray[17][0] : CheckPermissionLocalizationArray[17][iLang]; // permission that includes device identification
		String accessExternalStorage = TextUtils.isEmpty(CheckPermissionLocalizationArray[18][iLang]) ? CheckPermissionLocalizationArray[18][0] : CheckPermissionLocalizationArray[18][iLang]; // Access External Storage
		// Row 19 likewise holds the media and files group name from PermissionNameCatalogArray row
		// 1 for this language column.
		String accessExternalStorageSub = TextUtils.isEmpty(CheckPermissionLocalizationArray[19][iLang]) ? CheckPermissionLocalizationArray[19][0] : CheckPermissionLocalizationArray[19][iLang]; // permission that includes external storage
		// The note about names in square brackets is shared by both pages and added at the end of
		// each.
		String InfoNote = TextUtils.isEmpty(CheckPermissionLocalizationArray[20][iLang]) ? CheckPermissionLocalizationArray[20][0] : CheckPermissionLocalizationArray[20][iLang];

		// Each page is a headline, a newline, the explanation, a blank line, then the note. In
		// English, page 0 starts "Device identification is required to participate in events and
		// collect rewards." and ends "* The terms inside [ ] may vary for each device."
		flipperText[0] = DeviceIdentification + "\n" + DeviceIdentificationSub + "\n\n" + InfoNote;
		flipperText[1] = accessExternalStorage + "\n" + accessExternalStorageSub + "\n\n" + InfoNote;

		// The skip label from row 15, with the same fallback to English when the cell is empty.
		flipperText[2] = TextUtils.isEmpty(CheckPermissionLocalizationArray[15][iLang]) ? CheckPermissionLocalizationArray[15][0] : CheckPermissionLocalizationArray[15][iLang]; // SKIP
		return flipperText;
	}
}
