/*
 * Calls the hidden CheckHiddenDisk operation on the secret API URL with an empty JSON body. When
 * the base finish reports code zero, it sets the public hidden flag from the response's HIDDEN_YN
 * value.
 */
package app.hidden.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckHiddenDiskApi extends ContentResponseTask {
    private static final String TAG = "CheckHiddenDiskApi";

    public boolean hidden;

    public CheckHiddenDiskApi() {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "CheckHiddenDisk");
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        // Only a zero code is parsed. hidden becomes true only for the exact string Y, and a
        // missing key turns the result into code 101.
        if (result.code == 0) {
            try {
                this.hidden = json.getString("HIDDEN_YN").equals("Y");
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "failed to parse.", e);
                }
                result.code = 101;

                return result;
            }
        }

        return result;
    }
}
