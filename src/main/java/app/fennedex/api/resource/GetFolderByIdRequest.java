/*
 * Fetches one folder by id from the secret API and turns the response into a FileData. buildParams
 * sends the disk id, folder id and secret token. finish runs the base handling, then builds folder
 * from the body using the PARENT_FOLDER_ID the server returns.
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

public class GetFolderByIdRequest extends ContentResponseTask {
    public final long diskId;
    /**
     * Set only on code 0 when PARENT_FOLDER_ID and the rest of the parse succeed; otherwise it
     * stays null.
     */
    public FileData folder;
    public final long folderId;
    public final String secretToken;

    public GetFolderByIdRequest(String secretToken, long diskId, long folderId) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "GetFolderById");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", diskId);
            body.put("FOLDER_ID", folderId);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenExtractFileApi", "failed to make body", e);
            }
        }
        return null;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject body) {
        // The code check and the 101 write below use the apiResult argument, while the method
        // returns the object super.finish gave back.
        ApiResult result = super.finish(apiResult, body);
        if (apiResult.code == 0) {
            try {
                // getLong throws when PARENT_FOLDER_ID is absent or not numeric, which sends the
                // call to the catch and code 101.
                folder = CollectionUtil.parseFileData(2, body, body.getLong("PARENT_FOLDER_ID"));
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenExtractFileApi", "failed to parse.", e);
                }
                apiResult.code = 101;
            }
        }
        return result;
    }
}
