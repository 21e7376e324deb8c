/*
 * Asks the folder API to copy a selection of files and folders into a target folder, optionally
 * overwriting. It then parses the server's answer into the copied items. buildParams sends subType
 * 2 items in FOLDER_LIST by folderId and all others in FILE_LIST by fileId, and each entry carries
 * the disk id and the same overwrite flag. finish runs after the base class sets the code. On code
 * 0 the requested files are grouped by type and handed, with the response, to FileListParser,
 * which produces the results pair.
 */
package app.cloud.api.file;

import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.FileListParser;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.content.model.FileWithCount;
import app.util2.Logger;
import app.net.task.ApiResult;
import app.common.CollectionUtil;

public class CopyApi extends ContentResponseTask {
  public final long diskId;
  public final List<FileData> files;
  public final boolean overwrite;
  public final long targetFolderId;
  /**
   * Stays null unless finish saw code 0 and parsing succeeded. It holds the pair returned by
   * parseFileDataResponse.
   */
  public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> results;

  public CopyApi(long diskId, List<FileData> files, long targetFolderId, boolean overwrite) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "Copy");

    this.diskId = diskId;
    this.files = files;
    this.targetFolderId = targetFolderId;
    this.overwrite = overwrite;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject params = new JSONObject();
    try {
      final JSONArray folderList = new JSONArray();
      final JSONArray fileList = new JSONArray();
      for (FileData file : files) {
        final JSONObject object = new JSONObject();
        object.put("DISK_ID", diskId);
        // The overwrite choice is repeated on every entry, not sent once for the whole request.
        object.put("OVERWRITE_YN", overwrite ? "Y" : "N");
        if (file.subType == 2) {
          object.put("FOLDER_ID", file.folderId);
          folderList.put(object);
        } else {
          object.put("FILE_ID", file.fileId);
          fileList.put(object);
        }
      }
      params.put("FOLDER_LIST", folderList);
      params.put("FILE_LIST", fileList);
      params.put("TARGET_PARENT_FOLDER_ID", targetFolderId);
      return params;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned as the body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CopyApi", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    apiResult = super.finish(apiResult, response);
    if (apiResult.code == 0) {
      try {
        // groupByType splits the requested files so the parser can match response entries against
        // the originals.
        this.results = FileListParser.instance.parseFileDataResponse(CollectionUtil.groupByType(this.files), response);
      } catch (JSONException e) {
        // Unlike the other parse failures in these requests, this one is not logged. It only
        // reports code 101 and leaves results null.
        apiResult.code = 101;
      }
    }
    return apiResult;
  }
}
