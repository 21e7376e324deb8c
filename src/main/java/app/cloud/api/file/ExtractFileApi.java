/*
 * Builds the request body for BaseExtractFileApi against the folder API. The body names the file
 * by disk id and file id and gives the parent folder that receives the result. The base
 * constructor gets only the URL and "resource", so everything else about the request is set by
 * BaseExtractFileApi.
 */
package app.cloud.api.file;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.request.BaseExtractFileApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class ExtractFileApi extends BaseExtractFileApi {
  public final long diskId;
  public final long targetParentFolderId;
  public final long fileId;

  public ExtractFileApi(long diskId, long targetParentFolderId, long fileId) {
    super(AppConfig.getFolderApiUrl(), "resource");

    this.diskId = diskId;
    this.targetParentFolderId = targetParentFolderId;
    this.fileId = fileId;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject params = new JSONObject();
    try {
      params.put("DISK_ID", diskId);
      params.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);
      params.put("FILE_ID", fileId);
      return params;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned as the body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("ExtractFileApi", "failed to make body", e);
      }
    }
    return null;
  }
}
