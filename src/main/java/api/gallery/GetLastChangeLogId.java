/*
 * Asks the gallery service for its latest change-log id, sending a caller-supplied reason string,
 * and stores the returned LAST_CHANGE_LOG_ID.
 */
package api.gallery;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import e.a.a.a.config.AppConfig;

public class GetLastChangeLogId extends ContentResponseTask {
    public final String reason;

    /**
     * Stays 0 on a new task until a reply with code 0 supplies LAST_CHANGE_LOG_ID. A missing or
     * non-numeric value leaves it unchanged and sets code 101.
     */
    public long lastChangeLogId;

    public GetLastChangeLogId(String reason) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery" ,"GetLastChangeLogId");

        this.reason = reason;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("REASON", this.reason);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryGetLastChangeLogIdApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                lastChangeLogId = json.getLong("LAST_CHANGE_LOG_ID");

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryGetLastChangeLogIdApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }
}
