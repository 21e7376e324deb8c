/*
 * Sends a phone_data Update request carrying only a data group and type, and on success records
 * the server's EDIT_YMDT string; unlike the other phone requests it sends no disk id.
 */
package app.cloud.phone;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

public class PhoneDataUpdateApi extends ContentResponseTask {

    public final int dataGroup;
    public final int dataType;

    /**
     * Set only by a successful finish; it stays null if the code is non-zero or parsing fails.
     */
    public String editYmdt;

    public PhoneDataUpdateApi(int dataGroup, int dataType) {
        super(AppConfig.getPhoneApiUrl(), "Fennedex", "phone_data", "Update");

        this.dataGroup = dataGroup;
        this.dataType = dataType;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("DATA_GROUP", dataGroup);
            jsonParams.put("DATA_TYPE", dataType);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataUpdateApi", "failed to make body", e);
            }
            // Null takes the place of a partial body when a put throws.
            jsonParams = null;
        }
        return jsonParams;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                // A response without EDIT_YMDT throws here and downgrades the success to code 101.
                editYmdt = json.getString("EDIT_YMDT");

            } catch (JSONException e) {

                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("PhoneDataUpdateApi", "failed to parse.", e);
                }

                result.code = 101;
            }
        }

        return result;
    }
}
