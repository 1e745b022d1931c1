/*
 * Guesses whether the app runs on an Android emulator, and which one, by scoring device evidence.
 * checkEmulator runs one check per known emulator, and each check returns an Emulator that gains
 * one hit per matching clue (a Build field, an input device or sensor name, a marker file or
 * folder). An Emulator's score is its hit count times its fixed weight, the known candidates are
 * sorted with the highest score first, and the generic "Unknown" check is used only if every known
 * candidate scores zero. Each run also logs a full device listing line by line, built by
 * getDeviceListing from Build fields, devices, paths, features and system properties.
 */
package com.daldavel.module.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EmulatorDetector {

	private static final String TAG = "EmulatorDetector";

	/**
	 * Shared by all instances; checkEmulator and logcat write their debug output here.
	 */
	private static Logger logger = LoggerGroup.createLogger("ModuleManager");

	public static final String Default = "DefaultAndroid";
	public static final String Genymotion = "Genymotion";
	public static final String BlueStacks = "BlueStacks";
	public static final String Andy = "Andy";
	public static final String Nox = "Nox";
	public static final String MEmu = "MEmu";
	public static final String KoPlayer = "KoPlayer";
	public static final String Unknown = "Unknown";

	/**
	 * Source of the sensor, Wi-Fi and activity services, the permission checks and the app
	 * directories, so it must not be null before any check or getDeviceListing runs.
	 */
	private Activity _activity;

	public EmulatorDetector(Activity activity) {
		_activity = activity;
	}

	/**
	 * Returns null when no known or unknown clue matched, so callers must handle null as "no
	 * emulator found".
	 */
	public Emulator checkEmulator() throws Exception {
		Emulator emulator  = null;

		// 알려진 에뮬레이터 확인
		Emulator genyMotion = checkGenymotion();
		// Every check runs and no check stops early, so every candidate's causes can be logged
		// below.
		Emulator blueStacks = checkBlueStacks();
		Emulator andyEmulator = checkAndyEmulator();
		Emulator noxEmulator = checkNoxEmulator();
		Emulator memuEmulator = checkMemuEmulator();
		Emulator koPlayerEmulator = checkKoPlayerEmulator();
		Emulator defaultEmulator = checkDefaultAndroidEmulator();

		// 알려지지 않는 에뮬레이터 확인
		Emulator unknownEmualtor = checkUnknwonEmulator();

		//에뮬레이터 sorting 후에 리스트 중 가장 높은 값을 가질수 있는 에뮬레이터를 반환
		List<Emulator> emulators = Arrays.asList(genyMotion, blueStacks, andyEmulator, noxEmulator, memuEmulator, koPlayerEmulator, defaultEmulator);
		// Emulator.compareTo returns 1 when this score is lower, so the sort puts the highest
		// score first; for example Genymotion with 3 hits (3*5=15) comes before BlueStacks with 1
		// hit (1*10=10).
		Collections.sort(emulators);
		for (Emulator emul : emulators)
			logger.d(TAG + " emul.getCause() : " + emul.getCause());

		// The Unknown result is consulted only when even the top known score is zero, so a single
		// known hit always wins over any number of generic clues.
		if (emulators.get(0).getRate() > 0)
			emulator = emulators.get(0);
		else
		if (unknownEmualtor.getRate() > 0)
			emulator = unknownEmualtor;

		// Runs on every call, after the result is chosen, and it builds and logs the whole
		// getDeviceListing output.
		logcat();

		return emulator;
	}

	protected Emulator checkGenymotion() throws Exception {
		// Weight 5: each matching clue below adds 5 to this candidate's score.
		Emulator emulator = new Emulator(5, Genymotion);

		if (Build.PRODUCT.equals("vbox86p"))
			emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT);

		if (Build.MANUFACTURER.contains("Genymotion"))
			emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER);

		if (Build.DEVICE.equals("vbox86p"))
			emulator.increaseRate("Build.DEVICE = " + Build.DEVICE);

		if (Build.HARDWARE.equals("vbox86"))
			emulator.increaseRate("Build.HARDWARE = " + Build.HARDWARE);

		if (Build.FINGERPRINT.contains("vbox86p"))
			emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT);


		// The name match here is case-sensitive, unlike the Nox, MEmu and KoPlayer checks, which
		// upper-case the name first.
		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				if (device.getName().contains("Genymotion"))
				emulator.increaseRate("InputDevice contain " + device.getName());
		}

		SensorManager sensorManager = (SensorManager)_activity.getSystemService(Context.SENSOR_SERVICE);
		for( Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			if (sensor != null && sensor.getName().contains("Genymotion"))
				emulator.increaseRate("Sensor contain " + sensor.getName());
		}

		if (FileExist("/init.vbox86.rc"))
			emulator.increaseRate("/init.vbox86.rc is Exist");

		if (FileExist("/init.vbox86p.rc"))
			emulator.increaseRate("/init.vbox86p.rc is Exist");

		return emulator;
	}

	protected Emulator checkBlueStacks() throws Exception {
		// Weight 10, double the other candidates, so one BlueStacks hit ties two hits of any
		// weight-5 candidate.
		Emulator emulator = new Emulator(10, BlueStacks);
		try {
			// Builds <external storage>/windows/BstSharedFolder; any exception while building or
			// testing the path is swallowed and simply adds no hit.
			File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
			if (dir.exists())
				emulator.increaseRate("Environment.getExternalStorageDirectory() has \"windows/BstShredFolder\"");
		} catch (Exception e) {
		}

		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				if (device.getName().contains("BlueStacks"))
				emulator.increaseRate("InputDevice contain " + device.getName());
		}

		return emulator;
	}

	protected Emulator checkAndyEmulator() throws Exception {
		Emulator emulator = new Emulator(5, Andy);

		if (Build.PRODUCT.contains("Andy"))
			emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT);

		if (Build.MANUFACTURER.contains("Andy"))
			emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER);

		if (Build.BRAND.contains("Andy"))
			emulator.increaseRate("Build.BRAND = " + Build.BRAND);

		if (Build.DEVICE.equals("Andy"))
			emulator.increaseRate("Build.DEVICE = " + Build.DEVICE);

		if (Build.MODEL.equals("Andy"))
			emulator.increaseRate("Build.MODEL = " + Build.MODEL);

		if (Build.FINGERPRINT.contains("Andy"))
			emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT);

		if (FileExist("/init.andy.rc"))
			emulator.increaseRate("/init.andy.rc is Exist");

		return  emulator;
	}

	protected Emulator checkNoxEmulator() throws Exception {
		// Device names are upper-cased before matching, so "Nox", "nox" and "NOX" all count.
		Emulator emulator = new Emulator(5, Nox);

		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				if (device.getName().toUpperCase().contains("NOX"))
					emulator.increaseRate("InputDevice contain " + device.getName());
		}

		if (FileExist("/init.nox.rc"))
			emulator.increaseRate("/init.nox.rc is Exist");

		return emulator;
	}

	protected Emulator checkMemuEmulator() throws Exception {
		Emulator emulator = new Emulator(5, MEmu);

		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				if (device.getName().toUpperCase().contains("MEMU"))
					emulator.increaseRate("InputDevice contain " + device.getName());
		}

		return emulator;
	}

	protected Emulator checkKoPlayerEmulator() throws Exception {
		// Collects clues from three sources (input device names, sensor names and marker files),
		// so one environment can add several hits.
		Emulator emulator = new Emulator(5, KoPlayer);

		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				if (device.getName().toUpperCase().contains("TTVM"))
					emulator.increaseRate("InputDevice contain " + device.getName());
		}

		SensorManager sensorManager = (SensorManager)_activity.getSystemService(Context.SENSOR_SERVICE);
		for( Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			if (sensor != null && sensor.getName().contains("TiantianVM"))
				emulator.increaseRate("Sensor contain " + sensor.getName());
		}

		String[] fileNames = { "/ueventd.ttVM_x86.rc", "/init.ttVM_x86.rc", "fstab.ttVM_x86" };
		for (String fileName : fileNames) {
			if (FileExist(fileName))
				emulator.increaseRate(fileName + " is Exist");
		}

		return emulator;
	}

	protected Emulator checkDefaultAndroidEmulator() throws Exception {
		Emulator emulator = new Emulator(5, Default);

		if (Build.PRODUCT.contains("sdk"))
			emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT);

		// Both fields must start with "generic", and a match adds two hits, so this single test
		// alone raises the score by 10.
		if (Build.BRAND.startsWith("generic")&& Build.DEVICE.startsWith("generic")) {
			emulator.increaseRate("Build.BRAND = " + Build.BRAND);
			emulator.increaseRate("Build.DEVICE = " + Build.DEVICE);
		}

		// One hit at most, however many of these model strings could apply.
		if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || Build.MODEL.equals("Android SDK built for x86_64")||
				Build.MODEL.equals("Android SDK built for x86") || Build.MODEL.contains("Emulator"))
			emulator.increaseRate("Build.MODEL = " + Build.MODEL);

		return emulator;
	}

	protected Emulator checkUnknwonEmulator() throws Exception {
		// Weight 1, and these clues are broad, such as "test-keys" in the fingerprint or an
		// "unknown" manufacturer, so this result serves only as a fallback in checkEmulator.
		Emulator emulator = new Emulator(1, Unknown);

		if (Build.PRODUCT.contains("ttVM_Hdragon") || Build.PRODUCT.contains("Droid4X"))
			emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT);

		if (Build.MANUFACTURER.contains("unknown") || Build.MANUFACTURER.contains("TiantianVM"))
			emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER);

		if (Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86"))
			emulator.increaseRate("Build.BRAND = " + Build.BRAND);

		if (Build.DEVICE.equals("Droid4X") || Build.DEVICE.equals("ttVM_Hdragon"))
			emulator.increaseRate("Build.DEVICE = " + Build.DEVICE);

		if (Build.MODEL.equals("Droid4X") || Build.MODEL.equals("TiantianVM"))
			emulator.increaseRate("Build.MODEL = " + Build.MODEL);

		if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.contains("ttVM_x86"))
			emulator.increaseRate("Build.HARDWARE = " + Build.HARDWARE);

		if (Build.FINGERPRINT.contains("ttVM_Hdragon") || Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("test-keys"))
			emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT);

		try {
			// If there is no default adapter, the call on null throws, the catch swallows it and
			// no hit is added; only an adapter that reports a null address counts.
			String bluetoothMacAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
			if (bluetoothMacAddress == null)
				emulator.increaseRate("BluetoothAdapter.getDefaultAdapter().getAddress() is null");
		} catch (Exception e) {
		}

		try {
			System.getProperty("os.version").contains("");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return emulator;
	}

	private String getSystemProperty(String name) throws Exception {
		// Reaches the hidden SystemProperties class by reflection and calls its static
		// get(String), so the invoke target is ignored.
		Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
		return (String) systemPropertyClazz.getMethod("get", new Class[] {String.class}).invoke(systemPropertyClazz, name);
	}

	/**
	 * Returns false instead of throwing when the file is missing or its existence cannot be
	 * checked, since any Throwable is caught.
	 */
	private boolean FileExist(String fileName) throws Exception {
		boolean bExist = false;

		try {
			File file = new File(fileName);
			bExist = file.exists();
		} catch (Throwable t) {
		}

		return bExist;
	}

	/**
	 * Builds one newline-separated text report; logcat later splits it on "\n" and logs each
	 * piece.
	 */
	public String getDeviceListing() {
		String listing = "";

		//Build info
		listing += "\n BuildInfo\n";
		listing += "\n  Build.PRODUCT: " + Build.PRODUCT;
		listing += "\n  Build.MANUFACTURER: " + Build.MANUFACTURER;
		listing += "\n  Build.BRAND: " + Build.BRAND;
		listing += "\n  Build.DEVICE: " + Build.DEVICE;
		listing += "\n  Build.MODEL: " + Build.MODEL;
		listing += "\n  Build.HARDWARE: " + Build.HARDWARE;
		listing += "\n  Build.FINGERPRINT: " + Build.FINGERPRINT;

		//InputDevice lists
		listing += "\n InputDevice Lists\n";
		int[] devices = InputDevice.getDeviceIds();
		for (int id : devices) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null)
				listing += "\n  InputDevice name [" + device.getName() + "]\n";
		}

		//Sensor Lists
		listing += "\n SensorDevice Lists\n";
		SensorManager sensorManager = (SensorManager)_activity.getSystemService(Context.SENSOR_SERVICE);
		for( Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			listing += "\n  SensorDevice name [" + sensor.getName() + "]";
		}

		//Network WIFI info
		listing += "\n Network WIFI Info\n";
		// A result of 0 is what the report labels PERMISSION_GRANTED; connection details are read
		// only with that result and when the Wi-Fi state check passes.
		if (_activity.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == 0) {
			listing += "\n  ACCESS_WIFI_STATE : PERMISSION_GRANTED";
			WifiManager  wifiManager = (WifiManager) _activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.getWifiState() == 3) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				listing += "\n  SSID : " + wifiInfo.getSSID();
				listing += "\n  BSSID : "+ wifiInfo.getBSSID();
				listing += "\n  Mac : " + wifiInfo.getMacAddress();
			}
		} else
			listing += "\n  ACCESS_WIFI_STATE : PERMISSION_DENIED";

		//root Lists
		listing += "\n RootFile Lists\n";
		// The system root directory is listed first; "/" is listed too only when it differs. If
		// listing fails, for example because list() returns null and the loop throws, the rest of
		// this section is skipped silently.
		try {
			File f = Environment.getRootDirectory();
			String[] fList = f.list();
			for (String fn : fList)
				listing += "  " + f.getPath() + "/" + fn + "\n";

			if (!f.getPath().equals("/")) {
				f = new File("/");
				fList = f.list();
				// No separator is added because "/" already ends with one, giving entries like
				// "/system".
				for (String fn : fList)
					listing += "  " + f.getPath() + fn + "\n";
			}
		} catch (Throwable t) {}

		listing += "\n Context Path Lists\n";
		File contextFile = _activity.getFilesDir();
		listing += "\n  Context.getFilesDir() : " + contextFile.toString();
		// The data directory line appears only when SDK_INT is above 24.
		if (Build.VERSION.SDK_INT > 24) {
			contextFile = _activity.getDataDir();
			listing += "\n  Context.getDataDir() : " + contextFile.toString();
		}
		contextFile = _activity.getCacheDir();
		listing += "\n  Context.getCacheDir() : " + contextFile.toString();
		if (Build.VERSION.SDK_INT >= 21) {
			for (File tmpFile : _activity.getExternalMediaDirs())
				listing += "\n  Context.getExternalMediaDirs() : " + tmpFile;
		}
		// These external paths are concatenated without toString(), so a null directory prints as
		// "null" and does not throw.
		contextFile = _activity.getExternalCacheDir();
		listing += "\n  Context.getExternalCacheDir()  : " + contextFile;
		contextFile = _activity.getExternalFilesDir(null);
		listing += "\n  Context.getExternalFilesDir(null) : " + contextFile;
		contextFile = _activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		listing += "\n  Context.getExternalFilesDir(DIRECTORY_PICTURES) : " + contextFile;
		contextFile = _activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		listing += "\n  Context.getExternalFilesDir(DIRECTORY_DCIM) : " + contextFile;

		listing += "\n Environment Path Lists\n";
		contextFile = null;
		boolean bExternStorageAccess = false;
		if (_activity.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0)
			bExternStorageAccess = true;

		if (bExternStorageAccess)
			listing += "\n  READ_EXTERNAL_STORAGE : PERMISSION_GRANTED";
		else
			listing += "\n  READ_EXTERNAL_STORAGE : PERMISSION_DEINED";
		// Public storage paths and their contents are listed only with read permission; Pictures
		// is listed one level deep, while DCIM below goes two levels, into each subdirectory.
		if (bExternStorageAccess) {
			contextFile = Environment.getDownloadCacheDirectory();
			listing += "\n Environment.getDownloadCacheDirectory() : " + contextFile.toString();
			String state = Environment.getExternalStorageState();
			listing += "\n Environment.getExternalStorageState() : " + state.toString();
			contextFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			listing += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : " + contextFile.toString();
			if (Build.VERSION.SDK_INT >= 21) {
				state = Environment.getExternalStorageState(contextFile);
				listing += "\n Environment.getExternalStorageState(DIRECTORY_PICTURES) : " + state.toString();
			}
			if (contextFile.exists()) {
				File[] subFiles = contextFile.listFiles();
				if (subFiles != null)
					for (File file2 : subFiles) {
						listing += "\n  " + file2.getName();
					}
			}
			contextFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			listing += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : " + contextFile.toString();
			if (Build.VERSION.SDK_INT >= 21) {
				state = Environment.getExternalStorageState(contextFile);
				listing += "\n Environment.getExternalStorageState(DIRECTORY_DCIM) : " + state.toString();
			}
			if (contextFile.exists()) {
				File[] subFiles = contextFile.listFiles();
				if (subFiles != null)
					for (File file2 : subFiles) {
						listing += "\n  " + file2.getName();
						if (file2.isDirectory()) {
							File[] subFiles2 = file2.listFiles();
							if (subFiles2 != null)
								for (File file3 : subFiles2) {
									listing += "\n  " + file3.getName();
								}
						}
					}
			}
		}

		//AvailableFeatures
		listing += "\n PackageManager.getSystemAvailableFeatures()";
		PackageManager packageManager = _activity.getPackageManager();
		for (FeatureInfo featureInfo : packageManager.getSystemAvailableFeatures()) {
			// A feature with a name is reported as requested or not by its flags; an entry with no
			// name is reported by its OpenGL ES version fields.
			if (featureInfo.name != null && packageManager.hasSystemFeature(featureInfo.name)) {
				if (featureInfo.flags > 1)
					listing += "\n  Requested " + featureInfo.name;
				else
					listing += "\n  Not Requested " + featureInfo.name;
			} else {
				listing += "\n  OpenGL ES : " + featureInfo.reqGlEsVersion+ "/" + featureInfo.getGlEsVersion();
			}
		}

		//opengl es version
		ConfigurationInfo ci = ((ActivityManager)_activity.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
		// The upper 16 bits give the major version and the lower 16 the minor; for example
		// 0x00030001 gives major 3, minor 1, printed as "3.1".
		int major = (ci.reqGlEsVersion & 0xffff0000) >> 16;
		int minor = ci.reqGlEsVersion & 0xffff;
		String String_OpenGlEs = String.valueOf(major) +"." +String.valueOf(minor);
		listing += "\n  OpenGL ES Version: " +String_OpenGlEs;

		//환경 변수
		listing += "\n System.getenv()";
		// Appends every environment variable and then every system property, so the report can
		// grow large.
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			listing += "\n  " + entry.getKey() + " = " + entry.getValue();
		}

		listing += "\n System.getProperties()";
		Properties properties = System.getProperties();
		for ( String key : properties.stringPropertyNames() )
			listing += "\n  " + key + " = " + properties.getProperty(key);

		return listing;
	}

	protected void logcat() {
		// Logs line by line, so a long report is not sent to the logger as a single message.
		String logtcat = getDeviceListing();
		String[] lines = logtcat.split("\n");
		for (String line : lines)
			logger.d(TAG + " logcat() line : " + line);
	}

	/**
	 * An inner, non-static class, so instances can only be created through an EmulatorDetector
	 * instance, as the check methods do.
	 */
	public class Emulator implements Comparable {
		/**
		 * Fixed multiplier set by each check; the score is recomputed from iRate on every getRate
		 * call and never stored.
		 */
		private final int iWeight;

		private int iRate = 0;
		public String emulatorName = "";
		/**
		 * Starts with the emulator name and gets one more line per increaseRate cause, which
		 * checkEmulator logs for each candidate.
		 */
		public String causeDetail = "";

		public Emulator(int weight, String name) {
			iWeight = weight;
			emulatorName = name;
			causeDetail += name;
		}

		public void increaseRate(String cause) {
			// Each call counts one clue; duplicate causes are not filtered, so the same evidence
			// reported twice counts twice.
			iRate++;
			causeDetail += "\n" + cause;
		}

		public String getEmulatorName() {
			return emulatorName;
		}

		public int getRate() {
			// Score is hits times weight, for example 2 hits at weight 5 gives 10, and 0 hits
			// always gives 0.
			return iRate * iWeight;
		}

		public String getCause() {
			return causeDetail;
		}

		@Override
		public int compareTo(Object o) {
			// Any object that is not an Emulator yields 0; otherwise a lower score yields 1 and
			// any equal or higher score yields -1, which puts higher scores first.
			int iRet = 0;
			if (o instanceof Emulator )
				if (getRate() < ((Emulator)o).getRate())
				iRet = 1;
				else
				iRet = -1;

			return iRet;
		}
	}

}
