/*
 * Asks the folder API to delete a selection of files and folders, optionally with a force flag,
 * and parses the server's answer into the affected items. buildParams sends subType 2 items in
 * FOLDER_LIST by folderId and all others in FILE_LIST by fileId, each with the disk id. The
 * request has no target folder. finish runs after the base class sets the code. On code 0 it
 * groups the requested files by type and lets FileListParser turn the response into the results
 * pair.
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

public class DeleteApi extends ContentResponseTask {
  public final long diskId;
  public final boolean force;
  /**
   * Stays null unless finish saw code 0 and parsing succeeded.
   */
  public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> results;
  public final List<FileData> files;

  public DeleteApi(long diskId, List<FileData> files, boolean force) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "Delete");

    this.diskId = diskId;
    this.files = files;
    this.force = force;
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
        // A selection of two subType-2 items and one other item produces two folder entries and
        // one file entry.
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

      // FORCE_YN is added only when force is true. A non-forced delete sends no FORCE_YN key at
      // all rather than "N".
      if (force) {
        params.put("FORCE_YN", "Y");
      }
      return params;
    } catch (JSONException e) {
      if (Logger.isLoggable(Log.ERROR)) {
        // A JSON failure is logged and null is returned as the body.
        Logger.error("DeleteApi", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    apiResult = super.finish(apiResult, response);
    if (apiResult.code == 0) {
      try {
        this.results = FileListParser.instance.parseFileDataResponse(CollectionUtil.groupByType(this.files), response);
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("DeleteApi", "failed to parse.", e);
        }
        // A parse failure is logged and reported as code 101, leaving results null.
        apiResult.code = 101;
      }
    }
    return apiResult;
  }
}
