package com.daldavel.module.hivepromotion.base;

import org.json.JSONObject;

public class DataModel {
	public JSONObject toJSON() {
		return Android.fieldToJSON(this);
	}
}
