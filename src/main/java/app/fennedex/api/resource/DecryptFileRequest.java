/*
 * Builds the body for the secret API's DecryptFile call from the disk id, file id, password and
 * secret token. There is no finish override, so success or failure is whatever ContentResponseTask
 * makes of the response.
 */
package app.fennedex.api.resource;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class DecryptFileRequest extends ContentResponseTask {
    public final long diskId;
    public final long fileId;
    public final String password;
    public final String secretToken;

    public DecryptFileRequest(String secretToken, long diskId, long fileId, String password) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "DecryptFile");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.fileId = fileId;
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", diskId);
            body.put("FILE_ID", fileId);
            body.put("PASSWORD", password);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenDecryptFileApi", "failed to make body", e);
            }
        }
        // Reached only when a put throws; the error is logged and null is returned instead of a
        // body.
        return null;
    }
}
