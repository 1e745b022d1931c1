package com.daldavel.module.hivepromotion.base;

import android.content.Context;

/**
 * The library's resources, looked up by name in the application's package.
 */
public class Resource {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	/**
	 * The string of the key; the key itself when there is no context or no such string.
	 */
	public static String getString(Context context, String key) {
		if (context == null) {
			return key;
		}
		int id = getId(context, key, "string");
		return (id != 0 ? context.getString(id) : key);
	}
}
