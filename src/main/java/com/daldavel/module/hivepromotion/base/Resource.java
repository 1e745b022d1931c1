package com.daldavel.module.hivepromotion.base;

import android.content.Context;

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

	public static String getString(Context context, String key) {
		if (context == null) {
			return key;
		}
		int id = getId(context, key, "string");
		return (id != 0 ? context.getString(id) : key);
	}
}
