package com.daldavel.module.hivepromotion.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Property {
	private static final String FILE_NAME = "hivepromotion.properties";
	private static final Property property = new Property();

	private final Properties properties = new Properties();
	private boolean loaded = false;

	public static Property getInstance() {
		return property;
	}

	public synchronized boolean isLoaded() {
		return loaded;
	}

	public synchronized void loadProperties(Context context) {
		properties.clear();
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				Logger.w("Property", "load failed : " + e);
			}
		}
		loaded = true;
	}

	public synchronized String getValue(String key) {
		return properties.getProperty(key);
	}

	public synchronized String getValue(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public synchronized void setValue(String key, String value) {
		properties.setProperty(key, value);
	}

	public synchronized void writeProperties(Context context) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
			properties.store(out, null);
		} catch (IOException e) {
			Logger.w("Property", "write failed : " + e);
		}
	}
}
