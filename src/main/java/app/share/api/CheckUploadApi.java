/*
 * Builds the body of the share-folder "CheckUpload" request for a planned upload: target share
 * folder, parent folder, file name, size and overwrite choice. It extends BaseCheckUploadApi
 * rather than ShareApiRequest, so it supplies the share API URL and the "Fennedex" and "share"
 * arguments itself. Only buildParams is overridden.
 */
package app.share.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.request.BaseCheckUploadApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

/**
 * 공유폴더 업로드를 확인한다.
 */
public class CheckUploadApi extends BaseCheckUploadApi {

    public final long shareFolderId;

    public final long requestedParentFolderId;

    public final String requestedFileName;

    public final long requestedFileSize;

    public final boolean overwrite;

    public CheckUploadApi(long shareFolderId, long parentFolderId, String fileName, long fileSize, boolean overwrite) {
        // Same URL and the same leading arguments that ShareApiRequest passes, with "CheckUpload"
        // as the API code.
        super(AppConfig.getShareApiUrl(), "Fennedex", "share", "CheckUpload");
        this.shareFolderId = shareFolderId;
        this.requestedParentFolderId = parentFolderId;
        this.requestedFileName = fileName;
        this.requestedFileSize = fileSize;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        final JSONObject body = new JSONObject();
        try {
            body.put("SHARE_FOLDER_ID", shareFolderId);
            body.put("PARENT_FOLDER_ID", requestedParentFolderId);
            body.put("FILE_NAME", requestedFileName);
            body.put("FILE_SIZE", requestedFileSize);
            // Sent as the string "Y" or "N", not a JSON boolean; true becomes "Y".
            body.put("OVERWRITE_YN", overwrite ? "Y" : "N");
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCheckUploadApi", "failed to make body", e);
            }
            // On a JSON failure it returns null instead of a partial body.
            return null;
        }
        return body;
    }
}
