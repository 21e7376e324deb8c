/*
 * Asks the folder API to create a folder with a given name under a parent folder, with a flag that
 * is sent as NUMBERING_YN. finish fills folder from the response in two ways. On code 0 the whole
 * response is parsed into a FileData. On code 51300 a FileData is built from the returned
 * FOLDER_ID and the requested name. On any other code, folder stays null.
 */
package app.cloud.api.file;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import app.net.task.ApiResult;
import app.common.CollectionUtil;

public class CreateFolderApi extends ContentResponseTask {
  public final long diskId;
  /**
   * Not final because finish assigns it; it is null until a code 0 or 51300 response has been
   * parsed.
   */
  public FileData folder;
  public final String folderName;
  public final boolean numbering;
  public final long parentFolderId;

  public CreateFolderApi(long diskId, long parentFolderId, String folderName, boolean numbering) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CreateFolder");

    this.diskId = diskId;
    this.parentFolderId = parentFolderId;
    this.folderName = folderName;
    this.numbering = numbering;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject params = new JSONObject();
    try {
      params.put("DISK_ID", diskId);
      params.put("PARENT_FOLDER_ID", parentFolderId);
      params.put("FOLDER_NAME", folderName);
      // The numbering flag is sent as "Y"/"N" and is passed through unchanged.
      params.put("NUMBERING_YN", numbering ? "Y" : "N");
      return params;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned as the body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CreateFolderApi", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    apiResult = super.finish(apiResult, response);
    if (apiResult.code == 0) {
      try {
        // The folder is parsed with type 1 and linked to the parent id this request was built
        // with, not to one read from the response.
        this.folder = CollectionUtil.parseFolder(1, response, this.parentFolderId);
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CreateFolderApi", "failed to parse.", e);
        }
        apiResult.code = 101;
      }
    } else if (apiResult.code == 51300) {
      // only the folder id is returned for this code
      try {
        final long folderId = response.getLong("FOLDER_ID");
        // The name comes from the request, since the response is only read for FOLDER_ID in this
        // case. A missing or non-numeric FOLDER_ID turns the result into code 101.
        this.folder = FileData.createWithType(1, folderId, this.folderName);
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CreateFolderApi", "failed to parse.", e);
        }
        apiResult.code = 101;
      }
    }
    return apiResult;
  }
}
