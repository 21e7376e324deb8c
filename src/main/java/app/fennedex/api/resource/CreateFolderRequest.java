/*
 * Sends the secret API's CreateFolder call for a named folder under a parent folder, and on
 * success turns the response into a FileData. buildParams sends the secret token, disk id, parent
 * folder id, name and numbering flag. finish parses only when the base class leaves code 0, and
 * sets code 101 if parsing throws.
 */
package app.fennedex.api.resource;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.common.CollectionUtil;
import app.util2.Logger;

public class CreateFolderRequest extends ContentResponseTask {
    public final long diskId;
    /**
     * Set only on code 0 when parsing succeeds; otherwise it stays null.
     */
    public FileData createdFolder;
    public final long parentFolderId;
    public final boolean numbering;
    public final String folderName;
    public final String secretToken;

    public CreateFolderRequest(String secretToken, long diskId, long parentFolderId, String folderName, boolean numbering) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "CreateFolder");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.parentFolderId = parentFolderId;
        this.folderName = folderName;
        this.numbering = numbering;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SECRET_TOKEN", secretToken);
            body.put("DISK_ID", diskId);
            body.put("PARENT_FOLDER_ID", parentFolderId);
            body.put("FOLDER_NAME", folderName);
            // Sent as "Y" or "N" rather than as a JSON boolean.
            body.put("NUMBERING_YN", numbering ? "Y" : "N");
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenCreateFolderApi", "failed to make body", e);
            }
        }
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject body) {
        result = super.finish(result, body);

        if (result.code == 0) {
            try {
                // The parent id passed to parseFileData comes from this request, not from the
                // response. GetFolderByIdRequest, by contrast, reads PARENT_FOLDER_ID from the
                // body.
                createdFolder = CollectionUtil.parseFileData(2, body, parentFolderId);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenCreateFolderApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }
}
