package com.cysanix.clink.libraries.mms.ansimmms;

import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read side of DataToJson. Each getter logs and returns its default instead of throwing on a
 * missing or mistyped key.
 */
public class JsonToData {
	
	public JSONObject json = null;

	/**
	 * <pre>
	 * Constructor
	 * </pre>
	 * @param data
	 */
	public JsonToData(String data) {
		try {
			// On malformed input, json stays null. The getters without a JSONObject argument then
			// throw NullPointerException.
			json = new JSONObject(data);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	

	/**
	 * <pre>
	 * Get Json Object
	 * </pre>
	 * @return
	 */
	public JSONObject getJson() {
		return json;
	}
	
	/**
	 * <pre>
	 * Get String
	 * </pre>
	 * @param key
	 * @param def
	 * @return
	 */
	public String getString(String key, String def) {
		
		// A blank key or the literal text "null" returns def without any lookup.
		if(StringUtil.isNull(key) || key.equals("null")) {
			return def;
		}
		
		
		try {
			// Non-string values are converted, so 42 is returned as "42".
			return json.getString(key);
		} catch (JSONException e) {
			MLog.e(e);
		}

		
		return def;
	}
	
	/**
	 * <pre>
	 * Get String
	 * </pre>
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public String getString(JSONObject json, String key, String def) {
		
		// The json parameter shadows the field, so these overloads read only from the passed
		// object.
		if(StringUtil.isNull(key) || key.equals("null")) {
			return def;
		}
		
		
		try {
			return json.getString(key);
		} catch (JSONException e) {
			MLog.e(e);
		}

		
		return def;
	}
	
	
	/**
	 * <pre>
	 * Get Integer
	 * </pre>
	 * @param key
	 * @param def
	 * @return
	 */
	public int getInt(String key, int def) {
		try {
			// Numbers and numeric strings are coerced with fractions truncated, so 3.7 or "3.7"
			// gives 3.
			return json.getInt(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get Integer
	 * </pre>
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public int getInt(JSONObject json, String key, int def) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get Boolean
	 * </pre>
	 * @param key
	 * @param def
	 * @return
	 */
	public boolean getBoolean(String key, boolean def) {
		try {
			// Also accepts the strings "true" and "false", ignoring case.
			return json.getBoolean(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get Boolean
	 * </pre>
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public boolean getBoolean(JSONObject json, String key, boolean def) {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get Long
	 * </pre>
	 * @param key
	 * @param def
	 * @return
	 */
	public long getLong(String key, long def) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get Long
	 * </pre>
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public long getLong(JSONObject json, String key, long def) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get double
	 * </pre>
	 * @param key
	 * @param def
	 * @return
	 */
	public Double getDouble(String key, Double def) {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Get double
	 * </pre>
	 * @param json
	 * @param key
	 * @param def
	 * @return
	 */
	public Double getDouble(JSONObject json, String key, Double def) {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * Open the array
	 * </pre>
	 * @param key
	 * @return
	 */
	public JSONArray openArray(String key) {
		try {
			// Returns null when the key is missing or not an array, so callers must check before
			// indexing.
			return json.getJSONArray(key);
		} catch (JSONException e) {
			MLog.e(e);			
		}
		
		return null;
	}

	/**
	 * <pre>
	 * Close the Array
	 * </pre>
	 * @param jsonArray
	 */
	public void closeArray(JSONArray jsonArray) {
		
	}
	
	/**
	 * <pre>
	 * Get JSON Object
	 * </pre>
	 * @param jsonArray
	 * @param index
	 * @return
	 */
	public JSONObject getArrayJsonObject(JSONArray jsonArray, int index) {
		
		try {
			// Null for an out-of-range index or a non-object element.
			return jsonArray.getJSONObject(index);
		} catch (JSONException e) {
			MLog.e(e);
		}
		
		return null;
	}
}
