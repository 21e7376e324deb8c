/*
 * Fetches one file's details from the folder API by disk id and file id and parses the response
 * into file. finish checks the code and, on 0, reads PARENT_FOLDER_ID from the response and parses
 * the same response into a FileData of type 1 under that parent.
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

public class GetFileByIdApi extends ContentResponseTask {
  public final long diskId;
  /**
   * Not final because finish assigns it; it is null until a code 0 response has been parsed.
   */
  public FileData file;
  public final long fileId;

  public GetFileByIdApi(long diskId, long fileId) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "GetFileById");

    this.diskId = diskId;
    this.fileId = fileId;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject params = new JSONObject();
    try {
      params.put("DISK_ID", diskId);
      params.put("FILE_ID", fileId);
      return params;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned as the body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("GetFileByIdApi", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    final ApiResult result = super.finish(apiResult, response);
    // status is read from and written to the passed-in result
    if (apiResult.code == 0) {
      try {
        // The parent id is read from the response itself. If it is missing, getLong throws, file
        // stays null and code 101 is written.
        final long parentFolderId = response.getLong("PARENT_FOLDER_ID");
        this.file = CollectionUtil.parseFile(1, response, parentFolderId);
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("GetFileByIdApi", "failed to parse.", e);
        }
        apiResult.code = 101;
      }
    }
    return result;
  }
}
