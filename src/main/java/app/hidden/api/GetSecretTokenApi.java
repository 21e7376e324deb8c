/*
 * Sends the current secret token to the GetSecretToken operation on the secret API. On a zero
 * result code, it stores the returned token and its expiry in public fields.
 */
package app.hidden.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecretTokenApi extends ContentResponseTask {
    private static final String TAG = "GetSecretTokenApi";

    /**
     * The token sent in the request. The one received is stored separately in secretToken.
     */
    public final String currentSecretToken;

    public String secretToken;

    public long expireTime;

    public GetSecretTokenApi(String secretToken) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "GetSecretToken");
        this.currentSecretToken = secretToken;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SECRET_TOKEN", this.currentSecretToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject json) {
        apiResult = super.finish(apiResult, json);

        if (apiResult.code == 0) {
            try {
                // Both keys are required. If EXPIRE is missing, secretToken is already overwritten
                // while the code becomes 101.
                this.secretToken = json.getString("SECRET_TOKEN");
                this.expireTime = json.getLong("EXPIRE");
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "failed to parse.", e);
                }
                apiResult.code = 101;
            }
        }

        return apiResult;
    }
}
