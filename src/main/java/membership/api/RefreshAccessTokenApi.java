/*
 * Obtains a new access token for an existing user and device. buildParams sends their ids, device
 * type 1, and the auth key and token. finish stores the raw reply regardless of outcome, and on
 * code 0 reads the new token and its expiry string; a missing field sets code 101. Retry on
 * failure is turned off and singleFlight is set.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAccessTokenApi extends ContentResponseTask {

    public final long userId;
    public final long deviceId;
    public final String authKey;
    public final String authToken;

    public RefreshAccessTokenApi(long userId, long deviceId, String authKey, String authToken) {

        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "RefreshAccessToken");
        this.retryOnFail = false;
        this.singleFlight = true;

        this.userId = userId;
        this.deviceId = deviceId;
        this.authKey = authKey;
        this.authToken = authToken;
    }

    public String accessToken;
    public String accessTokenExpireYmdt;
    public JSONObject rawResponse;

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("USER_ID", userId);
            params.put("DEVICE_ID", deviceId);
            params.put("DEVICE_TYPE", 1);
            params.put("AUTH_KEY", authKey);
            params.put("AUTH_TOKEN", authToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("RefreshAccessTokenApi", "failed to make body", e);

            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {

        result = super.finish(result, response);
        // Kept before the code check, so error replies remain available to callers.
        this.rawResponse = response;
        if (result.code == 0) {
            try {
                this.accessToken = response.getString("ACCESS_TOKEN");
                // If ACCESS_TOKEN is read but the expiry is missing, accessToken is set while the
                // code becomes 101, so a non-null token alone does not show success.
                this.accessTokenExpireYmdt = response.getString("ACCESS_TOKEN_EXPIRE_YMDT");

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("RefreshAccessTokenApi", "failed to parse.", e);
                result.code = 101;
            }
        }
        return result;
    }
}
