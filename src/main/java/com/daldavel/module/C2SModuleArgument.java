/*
 * A string-keyed map of call arguments that can be built from an org.json JSONObject, where nested
 * objects become instances of this class and arrays become Object[], recursively. Typed putData
 * overloads store values. Typed getters return false, 0 or null when a key is missing or holds
 * another type. toString and toJSONObject walk the same nested shape.
 */
package com.daldavel.module;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2SModuleArgument extends HashMap<String, Object> {
	private static final long serialVersionUID = -6546857311511278110L;

	public C2SModuleArgument() {
		super();
	}
	
	public C2SModuleArgument(C2SModuleArgument argument) {
		if (argument != null) {
			this.putAll(argument);
		}
	}
	
	/**
	 * Converts into a fresh map and copies its entries in; a JSONException raised while reading
	 * values propagates to the caller.
	 */
	public C2SModuleArgument(JSONObject json) throws JSONException {
		this.putAll(convert(json));
	}

	/**
	 * Example: {"a":{"b":[1,{"c":2}]}} gives a -> map whose b -> Object[]{1, map{c:2}}. Other
	 * values, including JSONObject.NULL, are stored exactly as get returns them.
	 */
	private C2SModuleArgument convert(JSONObject json) throws JSONException {
		C2SModuleArgument argument = new C2SModuleArgument();
		
		Iterator<?> it = json.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			Object object = json.get(key);
			
			if (object instanceof JSONObject) {
				argument.put(key, convert((JSONObject) object));
			} else if (object instanceof JSONArray) {
				argument.put(key, convert((JSONArray) object));
			} else {
				argument.put(key, object);
			}
		}
		
		return argument;
	}
	
	private Object[] convert(JSONArray json) throws JSONException {
		Object[] array = new Object[json.length()];
		
		for (int i = 0; i < json.length(); i++) {
			Object object = json.get(i);
			
			if (object instanceof JSONObject) {
				array[i] = convert((JSONObject) object);
			} else if (object instanceof JSONArray) {
				array[i] = convert((JSONArray) object);
			} else {
				array[i] = object;
			}
		}
		
		return array;
	}

	
	public void putData(String key, Object value) {
		this.put(key, value);
	}
	
	public void putData(String key, String value) {
		this.put(key, value);
	}
	
	public void putData(String key, boolean value) {
		this.put(key, value);
	}
	
	public void putData(String key, byte value) {
		this.put(key, value);
	}
	
	public void putData(String key, char value) {
		this.put(key, value);
	}
	
	public void putData(String key, short value) {
		this.put(key, value);
	}
	
	public void putData(String key, int value) {
		this.put(key, value);
	}
	
	public void putData(String key, long value) {
		this.put(key, value);
	}
	
	public void putData(String key, float value) {
		this.put(key, value);
	}
	
	public void putData(String key, byte[] value) {
		this.put(key, value);
	}
	
	public void putData(String key, C2SModuleArgument value) {
		this.put(key, value);
	}
	
	/**
	 * Stored as Object[] so it matches the shape produced from a JSONArray; a null vector throws
	 * NullPointerException.
	 */
	public void putData(String key, Vector<Object> value) {
		this.put(key, value.toArray());
	}
	
	
	public boolean getBoolean(String key) {
		Object object = this.get(key);
		if (object == null || !(object instanceof Boolean)) {
			 return false;
		}
		
		return (Boolean) object;
	}
	
	/**
	 * Any Number is accepted and intValue truncates, so a Double 3.9 gives 3 and a large Long
	 * wraps.
	 */
	public int getInteger(String key) {
		Object object = this.get(key);
		if (object == null || !(object instanceof Number)) {
			 return 0;
		}
		
		return ((Number) object).intValue();
	}
	
	public long getLong(String key) {
		Object object = this.get(key);
		if (object == null || !(object instanceof Number)) {
			 return 0;
		}
		
		return ((Number) get(key)).longValue();
	}
	
	/**
	 * Returns null both for a missing key and for a non-String value.
	 */
	public String getString(String key) {
		Object object = this.get(key);
		if (!(object instanceof String)) {
			 return null;
		}
		
		return (String) object;
	}
	
	/**
	 * Generics are erased, so this cast never fails here; a mismatched type throws
	 * ClassCastException where the caller uses the result.
	 */
	public <T> T getObject(String key) {
		try {
			return (T) this.get(key);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Checks the runtime type first, so a missing key or a wrong type gives null.
	 */
	public <T> T getObject(String key, Class<T> type) {
		Object object = this.get(key);
		if (!type.isInstance(object)) {
			return null;
		}
		
		return type.cast(object);
	}
	
	@Override
	public String toString() {
		return toString(this);
	}
	
	/**
	 * Appends "key:value," for each entry and then replaces the final comma with the closing
	 * brace, so {a:1} gives "Map:{a:1}". For an empty map the trim removes the opening brace
	 * instead, giving "Map:}".
	 */
	public static String toString(C2SModuleArgument map) {
		String str = "Map:{";
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			str += key + ":";
			
			if (value instanceof C2SModuleArgument) {
				str += toString((C2SModuleArgument) value);
			} else if (value instanceof Object[]) {
				Object[] array = (Object[]) value;
				str += "Array[";
				for (Object obj : array) {
					str += obj + ",";
				}
				str = str.substring(0, str.length() - 1) + "]";
			} else {
				str += value;
			}
			
			str += ",";
		}
		str = str.substring(0, str.length() - 1) + "}";
		
		return str;
	}
	
	
	public JSONObject toJSONObject() {
		return toJSONObject(this);
	}
	
	/**
	 * Serializes the map with Gson and parses the text back. On a JSONException it prints the
	 * stack trace and returns null.
	 */
	public static JSONObject toJSONObject(C2SModuleArgument map) {
		JSONObject json = null;
		try {
			json = new JSONObject(new Gson().toJson(map));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
