/*
 * Uploads a local file to the secret storage URL through BaseUploadApi, adding the secret token
 * and disk id to the parameters the base class builds. The constructor passes the caller's file
 * details and fixes the remaining base options, including NetworkType.ANY and two zero longs.
 */
package app.fennedex.api.resource;

import java.util.HashMap;

import app.cloud.api.request.BaseUploadApi;
import app.cloud.network.NetworkType;
import e.a.a.a.config.AppConfig;
import app.upload.listener.ProgressListener;

public class SecuredDiskUploadRequest extends BaseUploadApi {
    public final String secretToken;
    public final long diskId;

    public SecuredDiskUploadRequest(String secretToken, long diskId, String localPath, long parentFolderId, String fileName, String mimeType, boolean overwrite, long fileSize, long offset, long uploadingMode, long modifiedDate, ProgressListener progressListener) {
        super(AppConfig.getSecretStorageUrl(), localPath, "resource", fileName, parentFolderId, mimeType, overwrite, false, false, fileSize, offset, uploadingMode, modifiedDate, false, NetworkType.ANY, progressListener, 0L, 0L);
        this.secretToken = secretToken;
        this.diskId = diskId;
        // Set after the super call so it overrides the base value.
        delayMillis = 500L;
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
