/*
 * Builds the body for the secret API's CheckPassword call from the disk id, file id, download URI,
 * password and secret token. There is no finish override, so the result comes only from
 * ContentResponseTask's own handling.
 */
package app.fennedex.api.resource;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class CheckPasswordRequest extends ContentResponseTask {
    public final String secretToken;
    public final long diskId;
    public final String downloadUri;
    public final long fileId;
    public final String password;

    /**
     * The parameter order is fileId, then downloadUri, then password, which differs from the field
     * order. Callers must pass the arguments in this order, since the body keys are filled from
     * these fields.
     */
    public CheckPasswordRequest(String secretToken, long diskId, long fileId, String downloadUri, String password) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "CheckPassword");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.fileId = fileId;
        this.downloadUri = downloadUri;
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", diskId);
            body.put("FILE_ID", fileId);
            body.put("DOWNLOAD_URI", downloadUri);
            body.put("PASSWORD", password);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenCheckPasswordApi", "failed to make body", e);
            }
        }
        // Reached only when a put throws; the failure is logged and the caller gets null instead
        // of a body.
        return null;
    }
}
