/*
 * Builds the body of a CheckUpload request to the folder API for a single file. The request gives
 * the target parent folder, name, size and sort date, and turns the three boolean options into
 * "Y"/"N" strings. Sending and response handling come from BaseCheckUploadApi, and this class only
 * supplies the endpoint and parameters.
 */
package app.cloud.api.file;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.request.BaseCheckUploadApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

/**
 * Pre-upload check for one file, requestedFileName of requestedFileSize bytes, under requestedParentFolderId.
 */
public class CheckUploadApi extends BaseCheckUploadApi {
  public final long diskId;
  public final String requestedFileName;
  public final long requestedFileSize;
  public final boolean overwrite;
  public final long requestedParentFolderId;
  public final boolean categorize;
  public final boolean upload;
  public final String sortDate;

  /**
   * The constructor takes uploadYn before categorizeYn, while the fields are assigned in a
   * different order. Callers must follow the parameter order, not the field order.
   */
  public CheckUploadApi(long diskId, long parentFolderId, String fileName, long fileSize, boolean overwriteYn,
      boolean uploadYn, boolean categorizeYn, String sortDate) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CheckUpload");

    this.diskId = diskId;
    this.requestedParentFolderId = parentFolderId;
    this.requestedFileName = fileName;
    this.requestedFileSize = fileSize;
    this.overwrite = overwriteYn;
    this.categorize = categorizeYn;
    this.upload = uploadYn;
    this.sortDate = sortDate;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject params = new JSONObject();
    try {
      params.put("DISK_ID", diskId);
      params.put("PARENT_FOLDER_ID", requestedParentFolderId);
      params.put("FILE_NAME", requestedFileName);
      params.put("FILE_SIZE", requestedFileSize);
      // Booleans are sent as "Y" or "N" strings rather than JSON booleans.
      params.put("OVERWRITE_YN", overwrite ? "Y" : "N");
      params.put("SORT_DATE", sortDate);
      // AUTO_YN is a nested object. With upload false and categorize true it is {"UPLOAD":"N"}.
      // With both true it is {"UPLOAD":"Y","CATEGORIZE":"Y"}.
      final JSONObject autoFlags = new JSONObject();
      autoFlags.put("UPLOAD", upload ? "Y" : "N");
      // categorize flag is only sent for automatic uploads
      if (upload) {
        autoFlags.put("CATEGORIZE", categorize ? "Y" : "N");
      }
      params.put("AUTO_YN", autoFlags);
      return params;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned as the body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CheckUploadApi", "failed to make body", e);
      }
    }
    return null;
  }
}
