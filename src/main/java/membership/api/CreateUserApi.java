/*
 * Registers a new account from an auth key and token and keeps the identifiers the server assigns.
 * buildParams sends the credentials with device type 1. Once the base task reports code 0, finish
 * copies the user, device, disk and root folder ids into public fields, along with the access
 * token and its expiry string. Any missing field sets the result code to 101, leaving earlier
 * fields filled and later ones at their defaults.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserApi extends ContentResponseTask {

    public long userId;
    public long deviceId;
    public long diskId;
    public long rootFolderId;
    public String accessToken;
    public String accessTokenExpireYmdt;
    public final String authKey, authToken;

    public CreateUserApi(String authKey, String authToken) {

        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "CreateUser");
        this.retryOnFail = false;
        this.singleFlight = true;
        this.authKey = authKey;
        this.authToken = authToken;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("DEVICE_TYPE", 1);
            params.put("AUTH_KEY", authKey);
            params.put("AUTH_TOKEN", authToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("CreateUserApi", "failed to make body", e);

            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {

        result = super.finish(result, response);
        if (result.code == 0) {
            try {
                // Fields are read in order, so a missing DISK_ID leaves userId and deviceId set
                // but rootFolderId still 0 and accessToken null.
                this.userId = response.getLong("USER_ID");
                this.deviceId = response.getLong("DEVICE_ID");
                this.diskId = response.getLong("DISK_ID");
                this.rootFolderId = response.getLong("ROOT_FOLDER_ID");
                this.accessToken = response.getString("ACCESS_TOKEN");
                this.accessTokenExpireYmdt = response.getString("ACCESS_TOKEN_EXPIRE_YMDT");

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("CreateUserApi", "failed to parse.", e);
                result.code = 101;
            }
        }
        return result;
    }
}
