package com.daldavel.module.activeuser;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ActiveUserProperties {
	private static final String FILE_NAME = "activeuser.props";
	private static final Properties properties = new Properties();

	public static synchronized void loadProperties(Context context) {
		properties.clear();
		try (FileInputStream in = context.openFileInput(FILE_NAME)) {
			properties.load(in);
		} catch (IOException e) {
			// nothing stored yet
		}
	}

	public static synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static synchronized void setProperty(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	public static synchronized void storeProperties(Context context) {
		try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
