/*
 * Base for model classes, giving a shallow clone, a JSON string through JsonUtil, and a query
 * string built by reading that JSON back into a Map.
 */
package tid.sktelecom.ssolib.model;

import app.sso.auth.SsoLog;
import app.sso.auth.JsonUtil;

import java.util.Map;
import java.util.Set;

public class SSOBaseModel implements Cloneable {

	/**
	 * Because the class implements Cloneable, super.clone does not throw here; the copy shares
	 * field references with the original.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			SsoLog.logError(e.getMessage());
		}

		return null;
	}

	public String getJsonString() {
		return JsonUtil.toJson(this);
	}

	/**
	 * Top-level string values become key=value&; any other value is cast to a map and its entries
	 * are added one level down without the outer key. For example, {"a":"1","b":{"c":"2"}} gives
	 * a=1&c=2, with values appended unencoded.
	 */
	public String getQueryString() {
		StringBuilder retBuf = new StringBuilder();
		Map<String, Object> temp = JsonUtil.fromJson(JsonUtil.toJson(this), Map.class);
		Set<String> keys = temp.keySet();

		for (String key : keys) {
			if (temp.get(key) instanceof String)
				retBuf.append(key + "=" + temp.get(key) + "&");
			else {
				@SuppressWarnings("unchecked")
				final Map<String, String> subTemp = (Map<String, String>) temp.get(key);
				final Set<String> subKeys = subTemp.keySet();

				for (String subKey : subKeys) {
					retBuf.append(subKey + "=" + subTemp.get(subKey) + "&");
				}
			}
		}

		// Drops the trailing &; with no keys the result is an empty string.
		if (retBuf.length() > 0)
			retBuf.setLength(retBuf.length() - 1);

		return retBuf.toString();
	}
}
