/*
 * Builds the body for the secret API's CheckDecryptFile call from the disk id, file id and secret
 * token. With no finish override, response handling is left entirely to ContentResponseTask.
 */
package app.fennedex.api.resource;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class CheckDecryptFileRequest extends ContentResponseTask {
    public final long diskId;
    public final long fileId;
    public final String secretToken;

    public CheckDecryptFileRequest(String secretToken, long diskId, long fileId) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "CheckDecryptFile");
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
                Logger.error("HiddenCheckDecryptFileApi", "failed to make body", e);
            }
        }
        // Reached only when a put throws; the error is logged and the caller gets null instead of
        // a body.
        return null;
    }
}
