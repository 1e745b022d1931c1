package com.daldavel.module.hivepromotion.base;

import org.json.JSONObject;

/**
 * A promotion data class: its fields, as JSON.
 */
public class DataModel {
	public JSONObject toJSON() {
		return Android.fieldToJSON(this);
	}
}
