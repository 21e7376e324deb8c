/*
 * Downloads a file from the secret storage URL through BaseDownloadApi, passing the file details
 * on unchanged and adding the secret token and disk id to the base parameters.
 */
package app.fennedex.api.resource;

import java.util.HashMap;

import app.cloud.api.request.BaseDownloadApi;
import e.a.a.a.config.AppConfig;
import app.upload.listener.ProgressListener;

public class SecuredDownloadRequest extends BaseDownloadApi {
    public final String secretToken;
    public final long diskId;

    public SecuredDownloadRequest(String secretToken, long diskId, String localPath, long parentFolderId, String fileName, long fileId, long fileSize, long startPos, String hashKey, ProgressListener progressListener) {
        super(AppConfig.getSecretStorageUrl(), "resource", localPath, parentFolderId, fileName, fileId, fileSize, startPos, hashKey, progressListener);
        this.secretToken = secretToken;
        this.diskId = diskId;
    }

    @Override
    public HashMap<String, String> getParams() {
        // The base map is extended in place, so these two entries sit alongside every base
        // parameter and replace any base entries with the same keys.
        HashMap<String, String> params = super.getParams();

        params.put("X-SECRET_TOKEN", secretToken);
        // The disk id is sent as its decimal string.
        params.put("X-DISK_ID", String.valueOf(diskId));

        return params;
    }
}
