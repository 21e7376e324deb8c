/*
 * Asks the membership service to restore a dormant account, sending the user id with its auth key
 * and token; reply handling stays with the base task. Retry on failure is disabled and
 * singleFlight is set, here after the fields, an order with no effect in this constructor.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreDormantUserApi extends ContentResponseTask {

    public final long userId;
    public final String authKey;
    public final String authToken;

    public RestoreDormantUserApi(long userId, String authKey, String authToken) {

        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "RestoreDormantUser");
        this.userId = userId;
        this.authKey = authKey;
        this.authToken = authToken;
        this.retryOnFail = false;
        this.singleFlight = true;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            // Unlike Login, no DEVICE_TYPE is sent with this request.
            params.put("USER_ID", userId);
            params.put("AUTH_KEY", authKey);
            params.put("AUTH_TOKEN", authToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("RestoreDormantUserApi", "failed to make body", e);

            return null;
        }
        return params;
    }
}
