/*
 * Asks the folder API whether a selection of files and folders can be copied into a target folder,
 * and collects the server's per-item answers. buildParams sorts the selection into two JSON lists.
 * An item with subType 2 is sent by its folderId and any other item by its fileId, and each entry
 * carries the disk id. finish lets the base class set the result code first. Only when that code
 * is 0 and the server answers COPIABLE_YN "Y" does it parse both response lists into results,
 * matching each entry against an index of the same files.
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

public class CheckCopyApi extends ContentResponseTask {
  public final long diskId;
  public final List<FileData> files;
  public final long targetFolderId;
  /**
   * Stays null unless finish saw code 0 and COPIABLE_YN "Y". In that case it is a new list, which
   * may be empty if neither response list is present.
   */
  public ArrayList<CloudEntry> results;

  public CheckCopyApi(long diskId, long targetFolderId, List<FileData> files) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CheckCopy");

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
        // Items with subTypes 2, 1, 2 produce two FOLDER_LIST entries and one FILE_LIST entry.
        // Both arrays are always put, even when empty.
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
        Logger.error("CheckCopyApi", "failed to make body", e);
      }
    }
    return null;
  }

  @Override
  public ApiResult finish(ApiResult apiResult, JSONObject response) {
    apiResult = super.finish(apiResult, response);
    if (apiResult.code == 0) {
      // The index is built from the requested files so parseResult can relate each response entry
      // to a requested item. Entries for which it returns null are dropped.
      final ItemIndex<FileData> index = CollectionUtil.buildIndex(this.files);
      try {
        // getString throws if COPIABLE_YN is absent. That exception is caught below and turns the
        // result into code 101.
        if (response.getString("COPIABLE_YN").equals("Y")) {
          results = new ArrayList<>();
          // Folder entries are added before file entries, so results lists folders first, and each
          // list is read only if the server sent it.
          if (response.has("FOLDER_LIST")) {
            JSONArray list = response.getJSONArray("FOLDER_LIST");
            final int ln = list.length();
            for (int i = 0; i < ln; i++) {
              CloudEntry r = CollectionUtil.parseResult(list.getJSONObject(i), index);
              if (r != null) {
                results.add(r);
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
        } else {
          // the server reports the selection as not copiable
          apiResult.code = 51101;
        }
      } catch (JSONException e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CheckCopyApi", "failed to parse.", e);
        }
        // Any parse failure reports code 101, and results may already hold the entries parsed
        // before the failure.
        apiResult.code = 101;
      }
    }
    return apiResult;
  }
}
