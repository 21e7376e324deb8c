/*
 * Asks the membership service whether the given auth key and token belong to a joined account, and
 * returns the user id when they do. The constructor fixes the endpoint and request flags, and
 * buildParams sends both credentials. finish reads the reply only after the base task reports
 * success, and changes the result to code 101 when the expected fields are missing.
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
 * @brief check certification
 */
public class CheckCertificationApi extends ContentResponseTask {

    public String authKey;
    public String authToken;

    public CheckCertificationApi(String authKey, String authToken) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "CheckCertification");
        this.retryOnFail = false;
        this.singleFlight = true;
        this.authKey = authKey;
        this.authToken = authToken;
    }


    /**
     * Set by finish only on a zero result code; on a fresh instance userId stays 0 unless
     * JOINED_YN is exactly "Y".
     */
    public boolean joined;
    public long userId;

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("AUTH_KEY", authKey);
            params.put("AUTH_TOKEN",authToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("CheckCertificationApi", "failed to make body", e);
            return null; }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);
        if (result.code == 0) {
            try {
                this.joined = response.getString("JOINED_YN").equals("Y");
                if(joined) {
                    this.userId = response.getLong("USER_ID");
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("CheckCertificationApi","failed to parse.", e);
                // 101 marks a reply that the base task accepted but whose fields could not be read
                // here.
                result.code = 101;
            }
        }
        return result;
    }
}
