/*
 * Sends a RequestUnlockEmail call in the hidden group with an empty body.
 */
package app.fennedex.api.resource;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

import org.json.JSONObject;

public class RequestUnlockEmailApi extends ContentResponseTask {
	
	public RequestUnlockEmailApi() {
		super(AppConfig.getSecretApiUrl(),
				"Fennedex",
				"hidden", "RequestUnlockEmail");
	}

	@Override
	public JSONObject buildParams() {
		// The request carries no parameters.
		return new JSONObject();
	}
}
