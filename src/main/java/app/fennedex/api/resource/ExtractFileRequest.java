/*
 * Reuses BaseExtractFileApi for the secret API under the "resource" group, replacing its request
 * body with this request's own fields. buildParams sends the disk id, target parent folder id,
 * secret token and file id. All response handling is inherited from the base class.
 */
package app.fennedex.api.resource;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.request.BaseExtractFileApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class ExtractFileRequest extends BaseExtractFileApi {
    public final long diskId;
    public final long fileId;
    public final long targetParentFolderId;
    public final String secretToken;

    public ExtractFileRequest(String secretToken, long diskId, long targetParentFolderId, long fileId) {
        // Only the secret API URL and the "resource" group reach the base class. The disk, file,
        // target and token are kept here and sent by buildParams.
        super(AppConfig.getSecretApiUrl(), "resource");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetParentFolderId = targetParentFolderId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", diskId);
            body.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);
            body.put("SECRET_TOKEN", secretToken);
            body.put("FILE_ID", fileId);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenExtractFileApi", "failed to make body", e);
            }
        }
        // Reached only when a put throws; the error is logged and null is returned.
        return null;
    }
}
