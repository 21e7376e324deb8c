/*
 * Reads values from JSON text or JSONObject instances, treating a value whose optString is "null"
 * as absent. The opt helpers fall back to the caller's default when the key is missing, the value
 * cannot be converted or the text fails to parse; getStringOrThrow and getJsonArray throw
 * JSONException instead.
 */
package app.util2;

import e.a.a.b.a.device.DeviceProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	/**
	 * value가 "null"일 때 기본값
	 */
	public static String optStringOrDefault(JSONObject jsonObj, String key, String defaultValue){
		
		// optString returns "null" both for a JSON null and for the literal string "null", so both
		// give the default. A missing key gives "" and continues.
		if ( "null".equals( jsonObj.optString(key) )){
			return defaultValue;
		}
		
		// When sdkVersion is 8, the value is copied through a char array into a new String before
		// it is returned.
		if ( DeviceProfile.sdkVersion == 8 ){
			String value = jsonObj.optString(key, defaultValue);
			if( value != null){
				char[] temp = value.toCharArray();
				return new String(temp);
			}
			return defaultValue;
		}
		else {
			return jsonObj.optString(key, defaultValue);
		}
	}
	
	/**
	 * value가 "null"일 때 에러처리
	 */
	public static String getStringOrThrow(String jsonStr, String key) throws JSONException {
		// Malformed text, a missing key and a null value each end in JSONException.
		JSONObject jsonObj = new JSONObject(jsonStr);
		if ( "null".equals( jsonObj.optString(key) )){
			throw new JSONException("Value null at string of type org.json.JSONObject");
		}
		
		if ( DeviceProfile.sdkVersion == 8 ){
			char[] temp = jsonObj.getString(key).toCharArray();
			return new String(temp);
		}
		else {
			return jsonObj.getString(key);
		}
	}
	
	public static String optStringFromJson(String jsonStr, String key, String defaultValue) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			return optStringOrDefault(jsonObj, key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static int optIntFromJson(String jsonStr,String key,int defaultValue){
		
		int result = defaultValue;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			if ( ! "null".equals( jsonObj.optString(key) )){
				// A value that cannot be read as an int, such as "abc", yields defaultValue
				// through optInt.
				result = jsonObj.optInt(key,defaultValue);	
			}
		} catch (Exception e) {
		}
		
		return result;
		
	}
	
	/**
	 * value가 "null"일 때 기본값
	 */
	public static long optLongOrDefault(JSONObject jsonObj, String key, long defaultValue){
		
		if ( "null".equals( jsonObj.optString(key) )){
			return defaultValue;
		}
		
		return jsonObj.optLong(key, defaultValue);
	}
	
	public static boolean optBooleanFromJson(String jsonStr,String key,boolean defaultValue){
		
		boolean result = defaultValue;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			if ( ! "null".equals( jsonObj.optString(key) )){
				// optBoolean accepts true/false or the strings "true"/"false"; other values give
				// defaultValue.
				result = jsonObj.optBoolean(key,defaultValue);	
			}
		} catch (Exception e) {
		}
		
		return result;
		
	}
	
	/**
	 * Throws JSONException if the text is malformed or the key is missing or not an array.
	 */
	public static JSONArray getJsonArray( String json, String key ) throws JSONException{
		JSONObject clientResult = new JSONObject(json);
		return clientResult.getJSONArray(key);
	}
}
