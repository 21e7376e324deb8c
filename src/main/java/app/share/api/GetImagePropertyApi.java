/*
 * Fetches the photo metadata of one file in a shared folder through "GetImageProperty", sending
 * the share folder and file IDs. finish hands the whole response to PhotoMetadata.fromJson and
 * keeps the parsed value in imageProperty. A JSON error while building the body gives null, and
 * one while parsing sets the result code to 101.
 */
package app.share.api;

import android.util.Log;

import app.content.model.PhotoMetadata;
import app.util2.Logger;
import app.net.task.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetImagePropertyApi extends ShareApiRequest {

    public final long shareFolderId;
    public final long fileId;

    public GetImagePropertyApi(long shareFolderId, long fileId) {
        super("GetImageProperty");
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
                Logger.error("SharedFolderGetImagePropertyApi", "failed to make body", e);

            return null;
        }
        return body;
    }

    /**
     * Null until finish sees code 0 and the response parses.
     */
    public PhotoMetadata imageProperty;

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);
        if (result.code == 0) {
            try {
                imageProperty = PhotoMetadata.fromJson(response);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("SharedFolderGetImagePropertyApi", "failed to parse.", e);
                // 101 marks a parse failure.
                result.code = 101;
            }
        }
        return result;
    }

}
