/*
 * Asks the folder API whether a selection of files and folders can be moved into a target folder.
 * It collects the server's per-item answers and whether any folder would lose its sharing. The
 * request body is built as in the copy check: subType 2 items go to FOLDER_LIST by folderId,
 * others to FILE_LIST by fileId. finish runs after the base class sets the code. On code 0 it
 * parses folders, then files, into results, matched against an index of the requested files. There
 * is no overall yes/no flag here.
 */
package app.cloud.api.file;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.files.CloudEntry;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import app.net.task.ApiResult;
import support.collection.ItemIndex;
import app.common.CollectionUtil;

public class CheckMoveApi extends ContentResponseTask {
  public final long diskId;
  public final List<FileData> files;
  public final long targetFolderId;
  /**
   * Set to true by finish when any folder entry has UNSHARE_YN "Y". finish never sets it back to
   * false.
   */
  public boolean unshare;
  /**
   * Created as a new list whenever the code is 0, before parsing, so it is non-null even if
   * parsing later fails.
   */
  public ArrayList<CloudEntry> results;

  public CheckMoveApi(long diskId, long targetFolderId, List<FileData> files) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CheckMove");

    this.diskId = diskId;
    this.targetFolderId = targetFolderId;
    this.files = files;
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
        // Folders are identified by folderId and other items by fileId. For example, a selection
        // with one subType-2 item and two others gives one folder entry and two file entries.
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
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CheckMoveApiTask", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    apiResult = super.finish(apiResult, response);
    if (apiResult.code == 0) {
      results = new ArrayList<>();
      final ItemIndex<FileData> index = CollectionUtil.buildIndex(this.files);
      try {
        if (response.has("FOLDER_LIST")) {
          JSONArray list = response.getJSONArray("FOLDER_LIST");
          final int ln = list.length();
          for (int i = 0; i < ln; i++) {
            JSONObject object = list.getJSONObject(i);
            CloudEntry r = CollectionUtil.parseResult(object, index);
            if (r != null) {
              results.add(r);
            }
            // Only folder entries are checked for UNSHARE_YN. getString throws if a folder entry
            // lacks it, which ends parsing with code 101.
            if (object.getString("UNSHARE_YN").equals("Y")) {
              unshare = true;
            }
          }
        }
        if (response.has("FILE_LIST")) {
          JSONArray list = response.getJSONArray("FILE_LIST");
          final int ln = list.length();
          for (int i = 0; i < ln; i++) {
            CloudEntry r = CollectionUtil.parseResult(list.getJSONObject(i), index);
            if (r != null) {
              results.add(r);
            }
          }
        }
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CheckMoveApiTask", "failed to parse.", e);
        }
        // Any JSON error reports code 101. results keeps whatever entries were added before the
        // failure.
        apiResult.code = 101;
      }
    }
    return apiResult;
  }
}
