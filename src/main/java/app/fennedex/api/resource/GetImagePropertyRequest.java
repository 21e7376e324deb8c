/*
 * Fetches a file's image properties from the secret API and keeps them as PhotoMetadata.
 * buildParams sends the disk id, file id and secret token. finish runs the base handling, and on
 * code 0 passes the whole response body to PhotoMetadata.fromJson.
 */
package app.fennedex.api.resource;

import android.util.Log;

import app.content.model.PhotoMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

public class GetImagePropertyRequest extends ContentResponseTask {
    public final long diskId;
    public final long fileId;
    /**
     * Set only when the code is 0 and fromJson doesn't throw; otherwise it stays null.
     */
    public PhotoMetadata imageProperty;
    public final String secretToken;

    public GetImagePropertyRequest(String secretToken, long diskId, long fileId) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "GetImageProperty");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", diskId);
            body.put("FILE_ID", fileId);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenGetImagePropertyApi", "failed to make body", e);
            }
        }
        return null;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject body) {
        ApiResult result = super.finish(apiResult, body);

        if (result.code == 0) {
            try {
                // The whole response body goes to fromJson, which reads whatever keys it needs
                // from it.
                imageProperty = PhotoMetadata.fromJson(body);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenGetImagePropertyApi", "failed to parse.", e);
                }
                // A fromJson failure downgrades a successful call to code 101.
                result.code = 101;
            }
        }
        return result;
    }
}
