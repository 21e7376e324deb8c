/*
 * Asks the membership service to delete the account with the given login id, sending that id as
 * the only parameter; the base task handles the reply entirely.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DestroyUserApi extends ContentResponseTask {

    public final String loginId;

    public DestroyUserApi(String loginId) {

        // Unlike most of the membership calls here, this one leaves retryOnFail and singleFlight
        // at the base task's defaults.
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "DestroyUser");
        this.loginId = loginId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("LOGIN_ID", loginId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("DestroyUserApi", "failed to make body", e);

            return null;
        }
        return params;
    }
}
