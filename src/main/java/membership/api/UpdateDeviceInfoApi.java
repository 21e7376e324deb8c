/*
 * Reports this device's two identifier strings and the Android release to the membership service.
 * The constructor stores the identifiers, prepare hands the result to the base task's prepare, and
 * buildParams sends them with device type 1 and the OS release.
 */
package membership.api;

import android.os.Build;
import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief update device info
 */
public class UpdateDeviceInfoApi extends ContentResponseTask {

    public String aom;
    public String gcm;

    /**
     * A null aom or gcm is simply not sent, since org.json's put removes a key whose value is
     * null.
     */
    public UpdateDeviceInfoApi(String aom, String gcm) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "UpdateDeviceInfo");
        this.aom = aom;
        this.gcm = gcm;
    }

    @Override
    public ApiResult prepare(ApiResult result) {
        super.prepare(result);

        return result;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("DEVICE_TYPE", 1);
            params.put("AOM", aom);
            params.put("GCM", gcm);
            // This sends the Build.VERSION.RELEASE string, not the SDK number.
            params.put("BUILD_VERSION", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("UpdateDeviceInfoApi", "failed to make body", e);
            return null;
        }

        return params;
    }
}
