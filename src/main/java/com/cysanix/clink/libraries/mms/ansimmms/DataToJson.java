package com.cysanix.clink.libraries.mms.ansimmms;

import com.cysanix.clink.libraries.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a single root JSON object. The add methods write to it, while addJson writes to any
 * object the caller owns. Failures are logged and skipped, so the object just lacks that key.
 */
public class DataToJson {

	public JSONObject json = null;
	
	/**
	 * <pre>
	 * Constructor 
	 * </pre>
	 */
	public DataToJson() {
		json = new JSONObject();
	}
	
	
	/********** Data to Json Direct Add ****************/
	
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void add(String key, String value) {
		// A null key throws and is logged. With the Android org.json library, a null value removes
		// the key instead of storing JSON null.
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}		
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void add(String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}

	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void add(String key, boolean value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}		
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void add(String key, long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}		
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void add(String key, double value) {
		// JSONObject rejects NaN or infinite values, and the key stays unset.
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}		
	}
	
	
	/********** Data to Json Indirect Add ****************/

	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public void addJson(JSONObject jsonObject, String key, String value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public void addJson(JSONObject jsonObject, String key, int value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public void addJson(JSONObject jsonObject, String key, Boolean value) {
		// A null Boolean or Double removes the key rather than adding it.
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public void addJson(JSONObject jsonObject, String key, long value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	
	/**
	 * <pre>
	 * Add data
	 * </pre>
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public void addJson(JSONObject jsonObject, String key, Double value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			MLog.e(e);
		}
	}
	

	/********** JSON Array Objects ****************/


	
	/**
	 * <pre>
	 * Open Array
	 * </pre>
	 * @return
	 */
	public JSONArray openArray() {
		return new JSONArray();
	}

	
	/**
	 * <pre>
	 * Add Array
	 * </pre>
	 * @param jsonArray
	 * @param jsonObject
	 */
	public void addArray(JSONArray jsonArray, JSONObject jsonObject) {
		jsonArray.put(jsonObject);
	}
	
	
	/**
	 * <pre>
	 * Append Array
	 * </pre>
	 * @param jsonArray
	 * @param key
	 */
	public void closeArray(JSONArray jsonArray, String key) {
		// An array from openArray is not part of the root until it is stored here. Reusing a key
		// replaces the earlier value.
		try {
			json.put(key, jsonArray);
		} catch (JSONException e) {
			MLog.e(e);			
		}
	}
	
	/********** JSON Objects ****************/

	/**
	 * <pre>
	 * Create JSON Object
	 * </pre>
	 * @return
	 */
	public JSONObject newJson() {
		return new JSONObject();
	}
	
	/**
	 * <pre>
	 * Get Data.
	 * </pre>
	 * @return
	 */
	public String getJsonToString() {
		return json.toString();
	}


}
