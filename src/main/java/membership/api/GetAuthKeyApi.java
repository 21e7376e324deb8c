/*
 * Requests a fresh auth key together with its client secret, scope, response type, state and
 * nonce. buildParams sends only device type 1. finish keeps the raw reply whatever the code. On
 * code 0 it then reads AUTH_KEY from the top level and the other five values from the nested
 * PARAMS object.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief get auth key
 */
public class GetAuthKeyApi extends ContentResponseTask {

    public String authKey;
    public String clientSecret, scope, responseType, state, nonce;
    public JSONObject rawResponse;

    public GetAuthKeyApi() {
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "GetAuthKey");
        this.retryOnFail = false;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("DEVICE_TYPE", 1);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("GetAuthKeyApi", "failed to make body", e);

            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);
        // Stored before the code check, so callers can still inspect the reply when the base task
        // reports an error.
        this.rawResponse = response;
        if (result.code == 0) {
            try {
                this.authKey = response.getString("AUTH_KEY");
                JSONObject params  = response.getJSONObject("PARAMS");
                this.clientSecret = params.getString("CLIENT_SECRET");
                this.scope = params.getString("SCOPE");
                this.responseType = params.getString("RESPONSE_TYPE");
                this.state = params.getString("STATE");
                this.nonce = params.getString("NONCE");
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("GetAuthKeyApi","failed to parse.", e);
                // A missing PARAMS object or a missing one of its five strings turns a successful
                // call into code 101.
                result.code = 101;
            }
        }
        return result;
    }
}
