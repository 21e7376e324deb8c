/*
 * Requests a new folder inside a share folder and turns the reply into a FileData that the caller
 * reads from createdFolder. buildParams sends the share folder, the parent folder, the name and a
 * Y/N numbering flag. On result code 0 finish fully parses the reply; on code 51300 it builds the
 * folder from the reply's FOLDER_ID and the requested name.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.CollectionUtil;

public class CreateFolderApi extends ShareApiRequest {
    public final long shareFolderId;
    public final long parentFolderId;
    public final String folderName;
    public final boolean numbering;
    /**
     * Stays null for any other result code; in either branch a JSONException sets the result code
     * to 101.
     */
    public FileData createdFolder;

    public CreateFolderApi(long shareFolderId, long parentFolderId, String folderName, boolean numbering) {
        super("CreateFolder");
        this.shareFolderId = shareFolderId;
        this.parentFolderId = parentFolderId;
        this.folderName = folderName;
        this.numbering = numbering;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_FOLDER_ID", shareFolderId);
            params.put("PARENT_FOLDER_ID", parentFolderId);
            params.put("FOLDER_NAME", folderName);
            params.put("NUMBERING_YN", numbering ? "Y" : "N");
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCreateFolderApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        result = super.finish(result, jsonResponse);
        if (result.code == 0) {
            try {
                // The parsed item then gets this request's share folder id and the shared flag,
                // overwriting whatever the parser set for them.
                createdFolder = CollectionUtil.parseFileData(jsonResponse);
                createdFolder.shareFolderId = shareFolderId;
                createdFolder.sharedYn = true;
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderCreateFolderApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        } else if (result.code == 51300) {
            // this error still carries the folder id in the response
            try {
                // The folder is built from the id in the reply plus the requested folderName, and
                // the result code stays 51300, so the caller can still tell this case from a plain
                // success.
                createdFolder = FileData.createShared(shareFolderId, jsonResponse.getLong("FOLDER_ID"), folderName);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderCreateFolderApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }
        return result;
    }
}
