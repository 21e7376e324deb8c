/*
 * Upload request for a file going into a share folder. It passes the share storage URL, the local
 * path, the offsets, the chunk values and the progress listener straight to BaseUploadApi. It then
 * adds the share folder id as the X-SHARE_FOLDER_ID entry on top of the base parameters.
 */
package app.share.api;

import app.cloud.api.request.BaseUploadApi;
import app.cloud.network.NetworkType;
import app.upload.listener.ProgressListener;
import e.a.a.a.config.AppConfig;

import java.util.HashMap;

public class ShareFolderItemRequest extends BaseUploadApi {
    public final long shareFolderId;

    public ShareFolderItemRequest(String localPath, long targetFolderId, long shareFolderId,
                                  String sessionInfo,
                                  String fileName,
                                  boolean overwrite,
                                  long createVersion,
                                  long modifyDate, long size, long fileOffset,
                                  ProgressListener progressListener,
                                  long chunkOffset, long chunkSize) {
        super(AppConfig.getShareStorageUrl(), localPath, "share", sessionInfo,
                targetFolderId, fileName, overwrite, false, false,
                createVersion, modifyDate, size, fileOffset,
                false,
                NetworkType.ANY, progressListener, chunkOffset, chunkSize);
        this.shareFolderId = shareFolderId;
        // This runs after super() returns, so the 500 replaces any value the base constructor gave
        // the inherited delayMillis.
        delayMillis = 500;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = super.getParams();
        // As a HashMap put, this replaces any X-SHARE_FOLDER_ID entry the base map already holds.
        params.put("X-SHARE_FOLDER_ID", String.valueOf(shareFolderId));
        return params;
    }
}
