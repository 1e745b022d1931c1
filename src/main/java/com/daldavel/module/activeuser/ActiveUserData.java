package com.daldavel.module.activeuser;

import android.content.Context;

import java.util.EnumMap;

public class ActiveUserData {
	public enum DATA_INDEX {
		DID, COUNTRY, SERVER_ID, GAME_LANGUAGE
	}

	private static final EnumMap<DATA_INDEX, String> data = new EnumMap<DATA_INDEX, String>(DATA_INDEX.class);

	public static void create(Context context) {
		ActiveUserProperties.loadProperties(context);
		set(DATA_INDEX.DID, ActiveUserProperties.getProperty("did"));
	}

	public static synchronized String get(DATA_INDEX index) {
		return data.get(index);
	}

	public static synchronized void set(DATA_INDEX index, String value) {
		if (value == null)
			data.remove(index);
		else
			data.put(index, value);
	}
}
