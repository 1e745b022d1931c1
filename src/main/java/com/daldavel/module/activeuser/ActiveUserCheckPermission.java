/*
 * Checks the two runtime permissions in PERMISSIONS against the device, sorts the result into a
 * numbered case, and turns that case into localized text for a permission notice. A single shared
 * instance comes from getInstance. requestPermission hands control to AgreementUIActivity.
 * getToastMsg and getLocalization each call selectCheckPermissionCase and selectLanguageIndex,
 * then pick a row and a column from CheckPermissionLocalizationArray. The case number records what
 * is denied, and its parity records whether the user must go to settings. No permission state is
 * cached, so each call asks the activity again and follows whatever the user last chose.
 */
package com.daldavel.module.activeuser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.daldavel.module.activeuser.useragree.AgreementUIActivity;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Apart from the listener, the instance keeps no state between calls; every decision comes from
 * live permission checks and from the language data held by ModuleManager.
 */
public class ActiveUserCheckPermission {
    private static final Logger logger = LoggerGroup.createLogger("ActiveUser");
    /**
     * Filled on the first getInstance call and kept for the life of the process.
     */
    private static ActiveUserCheckPermission mInstance = null;

    /**
     * Single-method callback that other code registers with setListener and reads back with
     * getListener.
     */
    public interface OnActiveUserCheckPermissionListener {
        public void onActiveUserCheckPermissionListener ();
    }

    public static final int CHECK_PERMISSION_REQUEST_CODE = 92295121;
    public static final int SETTING_ACTION_REQUEST_CODE = 923111211;
    /**
     * requestPermission sets this action on the intent that opens AgreementUIActivity.
     */
    public static final String CHECK_PERMISSION_ACTION = "com.daldavel.module.activeuser.CHECK_PERMISSION";


    /**
     * Package-private and held by the singleton, so a listener stays registered until setListener
     * replaces it.
     */
    OnActiveUserCheckPermissionListener listener = null;

    /**
     * Order matters because selectCheckPermissionCase treats index 0 (phone state) and index 1
     * (external storage) differently. Reordering or adding entries changes which case number, and
     * therefore which message, is chosen.
     */
    public static final String[] PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Rows are messages and columns are languages. Each row must keep sixteen columns in the order
     * selectLanguageIndex returns, because lookups index [row][languageIndex] directly. Only an
     * empty string falls back to column 0; a missing column throws ArrayIndexOutOfBoundsException.
     * Rows the code reads: 0 combined request, 1 combined Allow prompt, 2 go-to-settings prompt, 3
     * device identification request, 6 storage request, 7 settings button, 8 OK button, 9 title,
     * 10 and 11 single-permission Allow prompts.
     */
    private static final String[][] CheckPermissionLocalizationArray = {
            // content msg
            {
                "Request permission to access storage space and for device identification to play the game and save game data.",//English
                "게임 실행과 게임 정보 저장을 위해 저장공간 접근 및 기기 식별을 위한 권한을 요청합니다.",//Korean
                "Demande de permission d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer et sauvegarder les données de jeu.",//French
                "Erbitte Erlaubnis für Zugriff auf Gerätespeicher und Geräteidentifikation, um das Spiel ausführen und speichern zu können.",//German
                "ゲーム実行とゲーム情報をセーブするためにストレージへのアクセスおよび機器識別の権限を要請します。",//Japanese
                "为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间及识别设备的权限申请。",//Chinese PRC
                "為了遊戲順利運行和正常儲存, 將要求可使用手機儲存空間和設備識別權限",//Chinesen Taiwan
                "Запрос на доступ к памяти устройства и идентификации вида устройства с целью запуска игры и хранения данных игры.",//Russian
                "Solicitar permiso para accesar el espacio de almacenamiento y para la identificación de aparato para jugar el juego y guardar los datos de juego.",//Spanish
                "Solicite permissão para acessar o espaço de armazenamento e para a identificação do aparelho para jogar o jogo e salvar os dados de jogo.",//Portuguese
                "Meminta izin untuk mengakses ruang penyimpanan dan identifikasi perangkat untuk menjalankan game dan untuk menyimpan data game.",//Indonesian
                "Meminta kebenaran untuk mengakses ruang penyimpanan dan juga pengenalan peranti untuk memainkan permainan dan untuk menyimpan data permainan.",//Malay
                "Yêu cầu quyền truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game.",//Vietnamese
                "ยื่นขออนุญาตเพื่อรับสิทธิ์ในการเข้าใช้พื้นที่เก็บข้อมูล และยืนยันอุปกรณ์ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์",//Thai
                "Abbiamo bisogno del permesso di accedere allo spazio di archiviazione del gioco per le funzionalità di gioco e l'identificazione del dispositivo.", //Italian
                "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.", //Turkey
            },

            {
                "Please select \"Allow\" as it's required to access the storage space and for device idenfitication to play the game.",//English
                "게임 실행을 위해 저장공간 접근과 기기 식별 권한은 필수사항이므로 허용을 선택해주세요.",//Korean
                "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage pour jouer.",//French
                "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher und die Geräteidentifikation benötigt wird.",//German
                "ゲーム実行のためにストレージへのアクセスと機器識別の権限は必須となりますので\"許可\"を選択してください。",//Japanese
                "为正常运行游戏，访问保存空间和识别设备权限为必选选项，请选择允许。",//Chinese PRC
                "為了遊戲順利的運行, 請務必勾選\"同意\"以接受設備識別及儲存於手機空間.",//Chinesen Taiwan
                "Пожалуйста, выберите \"Разрешить\" для доступа к памяти устройства и запуска игры.",//Russian
                "Favor de seleccionar \"Permitir\" ya que es necesario para accesar el espacio de almacenamiento y para identificación del aparato para jugar el juego.",//Spanish
                "Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo.",//Portuguese
                "Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan dan identifikasi perangkat untuk menjalankan game.",//Indonesian
                "Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi mengakses ruang penyimpanan dan juga untuk pengenalan peranti untuk memainkan permainan.",//Malay
                "Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để tiến hành chạy game.", //Vietnamese
                "กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นต่อการ เข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกมส์ ",//Thai
                "L'accesso allo spazio di archiviazione di gioco è necessario per le operazioni di gioco. Tocca \"Consenti\".",//Italian
                "Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla.", //Turkey
            },

            {
                "Please give permission in the settings to run the game and try again.",//English
                "게임 실행을 위해 설정에서 권한 승인을 하고 다시 이용해주세요.",//Korean
                "Donne la permission dans les paramètres pour lancer le jeu et recommence.",//French
                "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird.",//German
                "ゲーム実行のためには設定で承認を行って再度ご利用ください。",//Japanese
                "为正常运行游戏，请在设置中进行权限设置后再使用。",//Chinese PRC
                "請在\"設定\"開啟權限以便遊戲順利進行.",//Chinese Taiwan
                "Пожалуйста, дайте разрешение в настройках, чтобы запустить игры, и повторите попытку.",//Russian
                "Favor de dar permiso en las configuraciones para correr el juego y volver a intentar de nuevo.",//Spanish
                "Por favor, dê permissão nas configurações para rodar o jogo e tente novamente.",//Portuguese
                "Harap beri izin di pengaturan untuk menjalankan game dan coba lagi.",//Indonesian
                "Sila berikan kebenaran dalam tetapan untuk menjalankan permainan dan cuba semula.",//Malay
                "Vui lòng cấp quyền truy cập ở mục cài đặt để chạy game và thử lại.", //Vietnamese
                "กรุณายื่นขออนุญาตในการตั้งค่า เพื่อเข้าเล่นเกมส์และลองใหม่อีกครั้ง", //Thai
                "Riavvia il gioco dopo aver impostato i permessi.", //Italian
                "İzin ayarlarını tamamladıktan sonra lütfen oyunu tekrar başlat.", //Turkey
            },

            {
                "Request permission for device identification to play the game and save game data.",//English
                "게임 실행과 게임 정보 저장을 위해 기기 식별을 위한 권한을 요청합니다.",//Korean
                "Donne la permission dans les paramètres pour jouer et sauvegarder tes données de jeu.",//French
                "Erbitte Erlaubnis zur Geräteidentifikation, um das Spiel ausführen und speichern zu können.",//German
                "ゲーム実行とゲーム情報をセーブするために機器識別の権限を要請します。",//Japanese
                "为保证游戏的正常运行及游戏信息的正常存储，将进行识别设备的权限申请。",//Chinese PRC
                "將要求可使用移動設備識別的權限",//Chinesen Taiwan
                "Запрос для идентификации вида устройства с целью запуска игры и хранения данных игры.",//Russian
                "Solicitar permiso para la identificación de aparato para jugar el juego y guardar el dato del juego.",//Spanish
                "Solicite permissão para a identificação do aparelho para jogar o jogo e salvar dados de jogo.",//Portuguese
                "Meminta izin identifikasi perangkat untuk menjalankan dan menyimpan data game.",//Indonesian
                "Meminta kebenaran untuk pengenalan peranti bagi memainkan permainan dan juga untuk menyimpan data permainan.",//Malay
                "Yêu cầu quyền xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game.",//Vietnamese
                "ยื่นขออนุญาตในการยืนยันอุปกรณ์ ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์", //Thai
                "Abbiamo bisogno del permesso di accedere allo spazio di archiviazione del gioco per le funzionalità di gioco e l'identificazione del dispositivo.", //Italian
                "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.", //Turkey

            },

            {
                "Some services may be unavailable because device identification has been restricted.",//English
                "기기 식별이 불가능하여 서비스 이용에 제한이 있을 수 있습니다.",//Korean
                "Beaucoup de services peuvent être indisponible car l'identification de l'appareil n'est pas activée.",//French
                "Einige Funktionen sind möglicherweise nicht verfügbar, da keine Erlaubnis zur Geräteidentifikation erteilt wurde.",//German
                "機器識別が不可能なためサービス利用に制限がある可能性があります。",//Japanese
                "因无法识别设备，可能会被限制使用服务。",//Chinese PRC
                "若無開放設備識別權限, 將影響部份服務",//Chinesen Taiwan
                "Некоторые услуги могут быть ограничены в виду особенностей устройства.",//Russian
                "Algunos de los servicios no pueden estar disponibles porque la identificación del aparato no está permitido.",//Spanish
                "Alguns serviços podem estar indisponíveis porque a identificação do jogo não foi permitido.",//Portuguese
                "Beberapa layanan mungkin tidak tersedia karena identifikasi perangkat tidak diizinkan.",//Indonesian
                "Sesetengah servis mungkin tidak tersedia kerana pengenalan peranti belum dibenarkan.",//Malay
                "Một số dịch vụ sẽ không thể sử dụng do chưa được phép xác nhận thông tin thiết bị.",//Vietnamese
                "การให้บริการบางส่วนไม่สามารถใช้ได้ เนื่องจากยังมิได้มีการยืนยันอุปกรณ์การเล่นเกมส์", //Thai
                "Alcuni servizi potrebbe non essere disponibili a causa dell'impossibilità di identificare il dispositivo.", //Italian
                "Cihaz tanımlaması yetersizliğinden dolayı bazı hizmetler mevcut olmayabilir.", //Turkey

            },

            {
                "Please give permission in the settings.",//English
                "설정에서 권한 승인을 해주세요.",//Korean
                "Donne la permission dans les paramètres.",//French
                "Bitte erteile die Erlaubnis in den Einstellungen.",//German
                "設定で権限承認を行ってください。",//Japanese
                "请在设置中进行权限允许。",//Chinese PRC
                "請在\"設定\"開啟權限",//Chinesen Taiwan
                "Пожалуйста, дайте разрешение в настройках.",//Russian
                "Favor de dar permiso en las configuraciones.",//Spanish
                "Por favor, dê permissão nas configurações.",//Portuguese
                "Harap beri izin di pengaturan.",//Indonesian
                "Sila berikan kebenaran dalam tetapan.",//Malay
                "Vui lòng cấp quyền ở mục cài đặt.", //Vietnamese
                "กรุณาอนุญาตเข้าใช้งานใน การตั้งค่า", //Thai
                "Completa l'impostazione dei tuoi permessi.", //Italian
                "Lütfen onay ayarlarını tamamla.", //Turkey
            },

            {
                "Request permission to access storage space to play the game and to save game data.",//English
                "게임 실행과 게임 정보 저장을 위해 저장공간 접근을 위한 권한을 요청합니다.",//Korean
                "Demande de permission d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer au jeu et sauvegarder les données de jeu.",//French
                "Erbitte Erlaubnis für Zugriff auf den Gerätespeicher, um das Spiel ausführen und speichern zu können.",//German
                "ゲーム実行とゲーム情報をセーブするためにストレージへのアクセスを許可してください。",//Japanese
                "为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间的权限申请。",//Chinese PRC
                "將要求可使用儲存空間的權限",//Chinesen Taiwan
                "Запрос на доступ к памяти устройства с целью запуска игры и хранения данных игры.",//Russian
                "Solicitar permiso para accesar el espacio de almacenamiento para jugar el juego y guardar el dato del juego.",//Spanish
                "Solicite permissão para acessar o espaço de armazenamento para jogar o jogo e salvar os dados de jogo.",//Portuguese
                "Meminta izin untuk mengakses ruang penyimpanan untuk menjalankan dan menyimpan data game.",//Indonesian
                "Meminta kebenaran untuk mengakses ruang penyimpanan untuk memainkan permainan dan juga untuk menyimpan data permainan.",//Malay
                "Yêu cầu quyền truy cập vào ổ chứa dữ liệu để chạy game và lưu trữ dữ liệu game.",//Vietnamese
                "ยื่นขออนุญาตในการเข้าใช้พื้นที่เก็บข้อมูล ในการเล่นเกมส์และบันทึกข้อมูลเกมส์", //Thai
                "Abbiamo bisogno del permesso di accedere allo spazio di archiviazione del gioco per le funzionalità di gioco e l'identificazione del dispositivo.", //Italian
                "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız.", //Turkey
            },

            //settings label
            {
                "Settings",//English
                "설정",//Korean
                "Paramètres",//French
                "Einstellungen",//German
                "設定",//Japanese
                "设置",//Chinese PRC
                "設置",//Chinesen Taiwan
                "Настройки",//Russian
                "Configuraciones",//Spanish
                "Configuração",//Portuguese
                "Pengaturan",//Indonesian
                "Tetapan",//Malay
                "Cài Đặt", //Vietnamese
                "ตั้งค่า",//Thai
                "Impostazioni", //Italian
                "Ayarlar", //Turkey
            },

            //ok btn label
            {
                "OK",//English
                "확인",//Korean
                "OK",//French
                "OK",//German
                "OK",//Japanese
                "确认",//Chinese PRC
                "確認",//Chinesen Taiwan
                "OK",//Russian
                "OK",//Spanish
                "OK",//Portuguese
                "OK",//Indonesian
                "OK",//Malay
                "OK", //Vietnamese
                "OK",//Thai
                "Consenti", //Italian
                "İzin ver", //Turkey
            },

            //request permission label
            {
                "Request Permission",//English
                "권한 요청",//Korean
                "Demande de permission",//French
                "Erlaubnis anfragen",//German
                "要請許可",//Japanese
                "权限申请",//Chinese PRC
                "權限申請",//Chinesen Taiwan
                "Запрос на разрешение",//Russian
                "Solicitar Permiso",//Spanish
                "Solicitar Permissão",//Portuguese
                "Meminta Izin",//Indonesian
                "Meminta Kebenaran",//Malay
                "Yêu Cầu Cấp Quyền", //Vietnamese
                "ยื่นขออนุุญาต",//Thai
                "Richiesta permesso", //Italian
                "İzin talebi", //Turkey
            },

            // device identification required msg
            {
                "Please select \"Allow\" as it is required for device idenfitication to play the game.",//English
                "게임 실행을 위해 기기 식별 권한은 필수사항이므로 허용을 선택해주세요.",//Korean
                "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'identification de l'appareil pour jouer.",//French
                "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf die Geräteidentifikation benötigt wird.",//German
                "ゲーム実行のために機器識別の権限は必須となりますので\"許可\"を選択してください。",//Japanese
                "为正常运行游戏，识别设备权限为必选选项，请选择允许。",//Chinese PRC
                "為正常運行遊戲，設備識別權限為必選選項，請選擇同意。",//Chinesen Taiwan
                "Пожалуйста, выберите \"Разрешить\" с целью идентификации устройства для запуска игры. ",//Russian
                "Favor de seleccionar \"Permitir\" ya que es necesario para la identificación del aparato para jugar el juego.",//Spanish
                "Por favor, selecione \"Permitir\" pois é necessária a identificação do aparelho para jogar o jogo.",//Portuguese
                "Harap pilih \"Izinkan\", karena diperlukan identifikasi perangkat untuk menjalankan game.",//Indonesian
                "Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi pengenalan peranti untuk memainkan permainan.",//Malay
                "Vui lòng chọn \"Cho phép\" để xác nhận thông tin thiết bị trước khi chạy game.", //Vietnamese
                "กรุณาเลือก\"อนุญาต\" ซึ่งจำเป็นต่อการยืนยัน อุปกรณ์เล่นเกมส์ในการเข้าเล่นเกมส์",//Thai
                "L'accesso allo spazio di archiviazione di gioco è necessario per le operazioni di gioco. Tocca \"Consenti\".",//Italian
                "Oyun deposuna erişim, oyun işlemleri için gereklidir. Lütfen 'İzin ver' butonunu tıkla.", //Turkey
            },

            // storage access required msg
            {
                "Please select \"Allow\" as it's required to access the storage space to play the game.",//English
                "게임 실행을 위해 저장공간 접근 권한은 필수사항이므로 허용을 선택해주세요.",//Korean
                "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage pour jouer.",//French
                "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird.",//German
                "ゲーム実行のためにストレージへのアクセス権限は必須となりますので\"許可\"を選択してください。",//Japanese
                "为正常运行游戏，访问保存空间为必选选项，请选择允许。",//Chinese PRC
                " 為了遊戲順利的運行, 請選擇\"同意\"以接受遊戲儲存於手機空間.",//Chinesen Taiwan
                "Пожалуйста, выберите \"Разрешить\", так как это необходимо для доступа к памяти устройства и запуска игры.",//Russian
                "Por favor, selecione \"Permitir\" já que é requerido o acesso ao espaço de armazenamento para jogar o jogo.",//Spanish
                "Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo.",//Portuguese
                "Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan untuk menjalankan game.",//Indonesian
                "Sila pilih \"Benarkan\" memandangkan ia diperlukan untuk mengakses ruang penyimpanan untuk memainkan permainan.",//Malay
                "Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu để tiến hành chạy game.", //Vietnamese
                "กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นในการเข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกมส์",//Thai
                "L'accesso allo spazio di archiviazione di gioco è necessario per le operazioni di gioco. Tocca \"Consenti\".",//Italian
                "Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla.", //Turkey
            },
    };

    /**
     * Private, so instances are made only inside getInstance; it logs once for each instance
     * created.
     */
    private ActiveUserCheckPermission() {
        logger.d("[ActiveUserCheckPermission] create");
    }

    /**
     * Creates the instance on the first call and returns the stored object on later calls.
     */
    public static ActiveUserCheckPermission getInstance() {
        if (mInstance == null) {
            synchronized(ActiveUserCheckPermission.class) {
                mInstance = new ActiveUserCheckPermission();
            }
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener without notice; passing null clears it.
     */
    public void setListener(OnActiveUserCheckPermissionListener l) {
        logger.d("[ActiveUserCheckPermission] setParam");
        listener=l;
    }

    public OnActiveUserCheckPermissionListener getListener() {
        return listener;
    }

    /**
     * Returns the entries of PERMISSIONS that are not granted, in their original order. For
     * example, if only phone state is granted, the result is just WRITE_EXTERNAL_STORAGE; if
     * everything is granted, the result is an empty array, not null. Unlike
     * selectCheckPermissionCase, this needs only a Context and ignores rationale state.
     */
    public String[] getDeniedPermissionList(Context context) {
        logger.d("[ActiveUserCheckPermission] checkPermission");
        ArrayList<String> deniedPerm = new ArrayList<String>();
        for (String perm : PERMISSIONS) {
            // Anything other than PERMISSION_GRANTED counts as denied. Context.checkSelfPermission
            // exists from API level 23.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED){
                logger.d("[ActiveUserCheckPermission] " + perm + " permission denied.");
                deniedPerm.add(perm);
            } else {
                logger.d("[ActiveUserCheckPermission] " + perm + " permission granted.");
            }
        }
        // The array is sized to the list, so it holds exactly the denied entries with no trailing
        // slots.
        return deniedPerm.toArray(new String[deniedPerm.size()]);
    }


    /**
     * Requests no permission itself: it opens AgreementUIActivity tagged with
     * CHECK_PERMISSION_ACTION and returns without waiting for any result.
     */
    public void requestPermission(final Activity activity) {
        logger.d("[ActiveUserCheckPermission] requestPermission.");

        // Posted to the UI thread so callers on background threads can use this method. When the
        // caller is already on the UI thread, runOnUiThread runs the block at once.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent=new Intent(activity, AgreementUIActivity.class);
                intent.setAction(CHECK_PERMISSION_ACTION);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Maps the language and country stored by ModuleManager to a column of
     * CheckPermissionLocalizationArray. For example, language "ZH" with country "TW" is lowered to
     * "zh" and "tw" and gives 6, while "zh" with "CN" gives 5. Any language not listed, including
     * an empty one, gives 0.
     */
    private int selectLanguageIndex(Context context) {
        String deviceLang = "";
        String deviceCountry = "";
        // Lower-casing with Locale.US keeps the comparison independent of the device's own casing
        // rules. A null language or country becomes an empty string, so the comparisons below
        // never see null.
        deviceLang = (ModuleManager.getDatas(context).getLanguage() != null) ? ModuleManager.getDatas(context).getLanguage().toLowerCase(Locale.US) : "";
        deviceCountry = (ModuleManager.getDatas(context).getCountry() != null) ? ModuleManager.getDatas(context).getCountry().toLowerCase(Locale.US) : "";

        // Column 0 is English; it is also the column every lookup falls back to when a cell is
        // empty.
        int langIndex = 0;

        if(TextUtils.equals(deviceLang, "en")) {
            langIndex = 0;
        } else if(TextUtils.equals(deviceLang, "ko")) {
            langIndex = 1;
        } else if(TextUtils.equals(deviceLang, "fr")) {
            langIndex = 2;
        } else if(TextUtils.equals(deviceLang, "de")) {
            langIndex = 3;
        } else if(TextUtils.equals(deviceLang, "ja")) {
            langIndex = 4;
        } else if(TextUtils.equals(deviceLang, "zh")) {
            // Chinese is the only language split by country; every other branch ignores
            // deviceCountry.
            if(TextUtils.equals(deviceCountry, "tw")) {
                langIndex = 6;
            } else {
                langIndex = 5;
            }
        } else if(TextUtils.equals(deviceLang, "ru")) {
            langIndex = 7;
        } else if(TextUtils.equals(deviceLang, "es")) {
            langIndex = 8;
        } else if(TextUtils.equals(deviceLang, "pt")) {
            langIndex = 9;
        } else if(TextUtils.equals(deviceLang, "id")) {
            langIndex = 10;
        } else if(TextUtils.equals(deviceLang, "my")) {
            langIndex = 11;
        } else if(TextUtils.equals(deviceLang, "vn")) {
            langIndex = 12;
        } else if(TextUtils.equals(deviceLang, "th")) {
            langIndex = 13;
        } else if(TextUtils.equals(deviceLang, "it")) {
            langIndex = 14;
        } else if(TextUtils.equals(deviceLang, "tr")) {
            langIndex = 15;
        }
        logger.d("[ActiveUserCheckPermission] selectLanguageIndex : " + langIndex);
        return langIndex;
    }

    /**
     * Builds the case from the live grant state of each entry in PERMISSIONS. check_count drops by
     * one per denied permission, denied_phone_permission keeps the index of the last denied one,
     * and checkOnPhone becomes true when any denied permission has no rationale to show. An odd
     * result means the system dialog can still be used; an even, nonzero result means the user has
     * to change the setting.
     */
    private int selectCheckPermissionCase(Activity activity) {
        // 1: not allow - several denied
        // 2: not allow - several denied, settings required
        // 3: not allow - phone permission denied
        // 4: not allow - phone permission denied, settings required
        // 5: not allow - external storage permission denied
        // 6: not allow - external storage permission denied, settings required

        // 0: success - allow all permission

        int check_count = 0;
        // Despite its name, this ends up holding the case number 0 to 6 that is returned, not a
        // count.
        int denied_count = 0;
        // Index into PERMISSIONS of the last denied permission. It is read only when check_count
        // is -1, and a denial has set it by then.
        int denied_phone_permission = 0;
        // The platform returns false from shouldShowRequestPermissionRationale after the user
        // asked not to be asked again, and also for a permission not yet requested; either way
        // this flag becomes true.
        boolean checkOnPhone = false;
        for (int i = 0; i < PERMISSIONS.length ; i++) {
            if (activity.checkSelfPermission(PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED) {
                // Adding 0 leaves the count unchanged; only denials move it.
                check_count += 0;
            } else {
                check_count += -1;
                // Overwritten on each denial, so with both permissions denied it ends at 1, a
                // value the -1 branch never sees.
                denied_phone_permission = i;
                if (!activity.shouldShowRequestPermissionRationale(PERMISSIONS[i])) {
                    logger.d("[ActiveUserCheckPermission] selectCheckPermissionCase - isRequireSetting: " + PERMISSIONS[i]);
                    checkOnPhone = true;
                }
            }
        }

        // With the current two entries this is 0 when all are granted, -1 when one is denied and
        // -2 when both are denied.
        int check_permission_stage = check_count;

        switch(check_permission_stage) {
            case 0:
                denied_count = 0;
                break;
            // Exactly one permission is denied. Its index picks the phone case (3 or 4) or the
            // storage case (5 or 6), and checkOnPhone picks the even, settings-required variant.
            case -1:
                // Example: phone granted and storage denied with a rationale available give
                // check_count -1, denied_phone_permission 1 and checkOnPhone false, so the case is
                // 5. If the user had asked not to be asked again, it would be 6.
                switch (denied_phone_permission) {
                    case 0:
                        if (checkOnPhone) {
                            denied_count = 4;
                        } else {
                            denied_count = 3;
                        }
                        break;
                    case 1:
                        if (checkOnPhone) {
                            denied_count = 6;
                        } else {
                            denied_count = 5;
                        }
                        break;
                    default:
                        if (checkOnPhone) {
                            denied_count = 2;
                        } else {
                            denied_count = 1;
                        }
                        break;
                }
                break;
            // Two or more are denied: combined case 1, or 2 when any denied permission lacks a
            // rationale, even if the other one still has one.
            default:
                if (checkOnPhone) {
                    denied_count = 2;
                } else {
                    denied_count = 1;
                }
                break;
        }

        logger.d("[ActiveUserCheckPermission] selectCheckPermissionCase : " + denied_count);
        return denied_count;
    }

    /**
     * Returns a short request text for the current case, looked up in the device's language
     * column.
     */
    public String getToastMsg(Activity activity) {

        String body = "";
        int languageIndex = selectLanguageIndex(activity);
        int denied_count = selectCheckPermissionCase(activity);

        // Cases 3 and 4 use the device identification request (row 3), cases 5 and 6 use the
        // storage request (row 6), and everything else uses the combined request (row 0).
        switch (denied_count) {
            case 3:
            case 4:
                // Resetting languageIndex means an empty cell switches only this one message to
                // English.
                if(TextUtils.isEmpty( CheckPermissionLocalizationArray[3][languageIndex])) {
                    languageIndex = 0;
                }
                body = CheckPermissionLocalizationArray[3][languageIndex];
                break;
            case 5:
            case 6:
                if(TextUtils.isEmpty( CheckPermissionLocalizationArray[6][languageIndex])) {
                    languageIndex = 0;
                }
                body = CheckPermissionLocalizationArray[6][languageIndex];
                break;
            // Also reached for case 0, so the combined request text is returned even when nothing
            // is denied.
            default:
                if(TextUtils.isEmpty( CheckPermissionLocalizationArray[0][languageIndex])) {
                    languageIndex = 0;
                }
                body = CheckPermissionLocalizationArray[0][languageIndex];
                break;
        }

        logger.d("[ActiveUserCheckPermission] getToastMsg : " + body);

        return body;
    }


    /**
     * Fills a new ReceivedConfigurationData with the notice title, message, button text and action
     * for the current case. Each text comes from CheckPermissionLocalizationArray and falls back
     * to column 0 when its cell is empty.
     */
    public ActiveUserNetwork.ReceivedConfigurationData getLocalization(Activity activity) {
        logger.d("[ActiveUserCheckPermission] getLocalization");

        ActiveUserNetwork.ReceivedConfigurationData recvConfigurationData = new ActiveUserNetwork.ReceivedConfigurationData();

        // Both lookups read live state, so calling this again after the user changes a permission
        // can give a different result.
        int denied_count = selectCheckPermissionCase(activity);
        int languageIndex = selectLanguageIndex(activity);

        String contentBodyMsg = "";
        String noticeBtnMsg = "";
        String noticeTitleMsg = "";
        String appId = "";

        //all permission granted case
        if(denied_count == 0) {
            logger.d("[ActiveUserCheckPermission] getLocalization - all permission granted");
            // All granted: only notice_show is set, and the title, message, button, action and url
            // are left as the constructor made them.
            recvConfigurationData.notice_show = 0;
        } else {
            // Cases 1 to 6 all reach this branch, and they share the same title from row 9.
            recvConfigurationData.notice_show = 1;

            // title msg
            noticeTitleMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[9][languageIndex]) ? CheckPermissionLocalizationArray[9][0] : CheckPermissionLocalizationArray[9][languageIndex];
            recvConfigurationData.notice_title = noticeTitleMsg;

            // Even cases (2, 4, 6) are those where a denied permission has no rationale. They get
            // action 11, a package URI and the Settings label; odd cases get action 3 and the OK
            // label.
            if(denied_count % 2 == 0) {
                // move to setting
                recvConfigurationData.notice_action = 11;
                // Prefixes the app ID with "package:", so an ID X gives "package:X". A null app ID
                // leaves notice_url null.
                appId = ModuleManager.getDatas(activity).getAppID() == null ? null : "package:"+ModuleManager.getDatas(activity).getAppID();
                recvConfigurationData.notice_url = appId;
                noticeBtnMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[7][languageIndex]) ? CheckPermissionLocalizationArray[7][0] : CheckPermissionLocalizationArray[7][languageIndex];
                recvConfigurationData.notice_button = noticeBtnMsg;
            } else {
                // Odd cases set no notice_url; the button uses the OK label from row 8.
                recvConfigurationData.notice_action = 3;

                noticeBtnMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[8][languageIndex]) ? CheckPermissionLocalizationArray[8][0] : CheckPermissionLocalizationArray[8][languageIndex];
                recvConfigurationData.notice_button = noticeBtnMsg;
            }

            // contents msg
            switch(denied_count) {
                // Message by case: 1 gets the combined Allow prompt (row 1); 2, 4 and 6 get the
                // go-to-settings prompt (row 2); 3 gets the device identification Allow prompt
                // (row 10); 5 gets the storage Allow prompt (row 11). Only cases 1 to 6 reach this
                // switch, so the default branch is never taken here.
                case 1:
                    contentBodyMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[1][languageIndex]) ? CheckPermissionLocalizationArray[1][0] : CheckPermissionLocalizationArray[1][languageIndex];
                    break;
                case 2:
                case 4:
                case 6:
                    contentBodyMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[2][languageIndex]) ? CheckPermissionLocalizationArray[2][0] : CheckPermissionLocalizationArray[2][languageIndex];
                    break;
                case 3:
                    contentBodyMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[10][languageIndex]) ? CheckPermissionLocalizationArray[10][0] : CheckPermissionLocalizationArray[10][languageIndex];
                    break;
                case 5:
                    contentBodyMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[11][languageIndex]) ? CheckPermissionLocalizationArray[11][0] : CheckPermissionLocalizationArray[11][languageIndex];
                    break;
                default:
                    contentBodyMsg = TextUtils.isEmpty(CheckPermissionLocalizationArray[0][languageIndex]) ? CheckPermissionLocalizationArray[0][0] : CheckPermissionLocalizationArray[0][languageIndex];
                    break;
            }
            // notice_message is set only in this branch, after the title, button and action above.
            recvConfigurationData.notice_message = contentBodyMsg;
        }
        // A new object is returned on every call, never null, whether or not a notice is needed.
        return recvConfigurationData;
    }

}
