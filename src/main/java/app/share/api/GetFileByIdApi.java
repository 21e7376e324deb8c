/*
 * Fetches one file of a shared folder by its ID through "GetFileById". The body carries the share
 * folder and file IDs. finish parses the response into file and stamps it with the request's share
 * folder ID. The object returned is the one the base class returned.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.common.CollectionUtil;
import app.util2.Logger;
import app.net.task.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFileByIdApi extends ShareApiRequest {
    public final long shareFolderId;
    public final long fileId;

    /**
     * Null until finish sees code 0 and parsing succeeds.
     */
    public FileData file;

    public GetFileByIdApi(long shareFolderId, long fileId) {
        super("GetFileById");
        this.shareFolderId = shareFolderId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SHARE_FOLDER_ID", shareFolderId);
            body.put("FILE_ID", fileId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("ShareFolderGetFileByIdApi", "failed to make body", e);
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        ApiResult finished = super.finish(result, response);

        // the status is read from and written to the incoming result
        if (result.code == 0) {
            try {
                file = CollectionUtil.parseFile(response);
                // The share folder ID comes from this request, not from the response.
                file.shareFolderId = shareFolderId;
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("ShareFolderGetFileByIdApi", "failed to parse.", e);
                // 101 marks a parse failure; it is written to the incoming result, which the
                // caller sees only if super.finish returned that same object.
                result.code = 101;
            }
        }

        return finished;
    }
}
