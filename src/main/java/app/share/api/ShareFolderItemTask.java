/*
 * Download request for a file in a share folder: every file detail goes to BaseDownloadApi
 * together with the share storage URL, and getParams adds the share folder id under
 * X-SHARE_FOLDER_ID to the map that the base class returns.
 */
package app.share.api;

import app.cloud.api.request.BaseDownloadApi;
import app.upload.listener.ProgressListener;
import e.a.a.a.config.AppConfig;

import java.util.HashMap;

public class ShareFolderItemTask extends BaseDownloadApi {
    public final long shareFolderId;

    public ShareFolderItemTask(String localPath, long fileId, String info,
                               long shareFolderId,
                               long createDate, long modifyDate, long size, String revision, ProgressListener listener) {
        super(AppConfig.getShareStorageUrl(), "share", localPath, fileId, info, createDate, modifyDate, size, revision, listener);
        this.shareFolderId = shareFolderId;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = super.getParams();
        params.put("X-SHARE_FOLDER_ID", String.valueOf(shareFolderId));
        return params;
    }

}
