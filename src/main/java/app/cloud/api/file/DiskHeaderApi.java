/*
 * Sets up a download from the folder storage URL through BaseDownloadApi. It adds the disk id to
 * the parameters the base class builds, and all other download inputs are passed straight to the
 * base constructor.
 */
package app.cloud.api.file;

import java.util.HashMap;

import app.cloud.api.request.BaseDownloadApi;
import e.a.a.a.config.AppConfig;
import app.upload.listener.ProgressListener;

public class DiskHeaderApi extends BaseDownloadApi {
  public final long diskId;

  public DiskHeaderApi(long diskId, String downloadUri, long fileId,
      String realFileName, long fileSize, long uploadId,
      long preview, String password, ProgressListener listener) {
    super(AppConfig.getFolderStorageUrl(), "resource", downloadUri, fileId, realFileName, fileSize, uploadId, preview,
        password, listener);
    this.diskId = diskId;
  }

  @Override
  public HashMap<String, String> getParams() {
    // The map from the base class is extended in place. For example, diskId 42 adds "X-DISK_ID" →
    // "42" next to the base entries.
    HashMap<String, String> headers = super.getParams();
    headers.put("X-DISK_ID", String.valueOf(this.diskId));
    return headers;
  }
}
