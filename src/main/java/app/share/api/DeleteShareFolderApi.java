/*
 * Sends a DISK_ID and FOLDER_ID pair to delete a share folder. finish runs the base handling first
 * and then maps result code 63101 to 0, so callers handle that case the same way as a plain
 * success; any other code passes through unchanged.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteShareFolderApi extends ShareApiRequest {
    public final long diskId;
    public final long folderId;

    public DeleteShareFolderApi(long diskId, long folderId) {
        super("DeleteShareFolder");
        this.diskId = diskId;
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("DISK_ID", diskId);
            params.put("FOLDER_ID", folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderDeleteShareFolderApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        // The mapping has to come after super.finish, because it rewrites the code that the base
        // class produced.
        result = super.finish(result, jsonResponse);
        // error 63101 is reported as success
        if (result.code == 63101) {
            result.code = 0;
        }
        return result;
    }
}
