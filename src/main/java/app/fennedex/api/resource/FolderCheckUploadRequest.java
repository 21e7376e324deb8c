/*
 * Reuses CheckUploadApi's upload check for the secret API by redirecting its URL and adding the
 * secret token to the body the base class builds. A null body from the base class is passed on as
 * null.
 */
package app.fennedex.api.resource;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.file.CheckUploadApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class FolderCheckUploadRequest extends CheckUploadApi {
    public final String secretToken;

    public FolderCheckUploadRequest(String secretToken, long parentFolderId, long diskId, String fileName, long fileSize, boolean overwrite) {
        // The three trailing base options are fixed as false, false and null here, so callers
        // can't set them.
        super(parentFolderId, diskId, fileName, fileSize, overwrite, false, false, null);
        this.secretToken = secretToken;
        // Set after the super call, so it replaces the URL the base constructor chose.
        url = AppConfig.getSecretApiUrl();
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = super.buildParams();
        // Stops before put can be called on a null body.
        if (body == null) return null;
        try {
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenFolderCheckUploadApi", "failed to make body", e);
            }
        }
        return null;
    }
}
