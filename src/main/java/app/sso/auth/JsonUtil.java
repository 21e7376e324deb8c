package app.sso.auth;

import com.google.gson.Gson;

import tid.sktelecom.ssolib.model.SSOBaseResult;

/**
 * Provides a JSON handling method. (Serialization and Deserialization)
 */
public class JsonUtil {
	/**
	 * JSON String to Object
	 * @param jsonString 변환대상 name이 value와 매칭되는 JSON 문자열
	 * @param classOfT target object type
	 * @return parsed object, or null on error
	 */
	public static <T> T fromJson(String jsonString, Class<T> classOfT) {
		T result = null;
		
		try {
			Gson jsonSerializer = new Gson();
			result = jsonSerializer.fromJson(jsonString, classOfT);
			
			if (result instanceof SSOBaseResult) {
				((SSOBaseResult) result).postProcess();
			}
		}
		catch (Exception e) {
			AppLog.logWarn(e.getMessage());
		}
		
		return result;
	}

	public static String toJson(Object object) {
		String result = null;
		try {
			Gson jsonSerializer = new Gson();
			result = jsonSerializer.toJson(object);
		}
		catch (Exception e) {
			AppLog.logWarn(e.toString());
		}
		return result;
	}
}
