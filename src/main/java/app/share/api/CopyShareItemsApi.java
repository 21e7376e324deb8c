/*
 * Builds the request body for a server-side copy of share items and parses the reply into lists
 * the caller reads back. The constructor stores the target, the source disk and the items;
 * buildParams turns them into JSON, splitting items into a folder list and a file list. finish
 * receives the server reply and fills resultPair only when the base class leaves the result code
 * at 0. getFiles and getItemInfos both read resultPair, so they return null until such a finish
 * has run.
 */
package app.share.api;

import android.util.Log;
import android.util.Pair;

import app.cloud.api.FileListParser;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.CollectionUtil;

public class CopyShareItemsApi extends ShareApiRequest {
    public final long type;
    public final long targetShareFolderId;
    public final long targetDiskId;
    public final long targetParentFolderId;
    public final long sourceDiskId;
    public final List<FileData> items;
    public final boolean overwrite;
    /**
     * Null until finish parses a code-0 reply; first is the FileData list and second the
     * FileWithCount list produced by FileListParser.
     */
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> resultPair;

    public CopyShareItemsApi(long type, long targetShareFolderId, long targetDiskId, long targetParentFolderId, long sourceDiskId, List<FileData> items, boolean overwrite) {
        super("Copy");
        this.type = type;
        this.targetShareFolderId = targetShareFolderId;
        this.targetDiskId = targetDiskId;
        this.targetParentFolderId = targetParentFolderId;
        this.sourceDiskId = sourceDiskId;
        this.items = items;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("TYPE", type);
            // Target ids of zero or below are left out of the body instead of being sent, so a
            // copy with no target share folder has no TARGET_SHARE_FOLDER_ID key;
            // TARGET_PARENT_FOLDER_ID below is sent whatever its value.
            if (targetShareFolderId > 0) {
                params.put("TARGET_SHARE_FOLDER_ID", targetShareFolderId);
            }
            if (targetDiskId > 0) {
                params.put("TARGET_DISK_ID", targetDiskId);
            }
            params.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);

            JSONArray folderList = new JSONArray();
            JSONArray fileList = new JSONArray();

            // When isEmpty reports no items, both arrays are still added to the body, just empty.
            if (!CollectionUtil.isEmpty(items)) {
                for (FileData item : items) {
                    JSONObject row = new JSONObject();
                    if (item.shareFolderId > 0) {
                        row.put("SOURCE_SHARE_FOLDER_ID", item.shareFolderId);
                    }
                    // sourceDiskId and overwrite belong to the whole request, so every row repeats
                    // the same SOURCE_DISK_ID and OVERWRITE_YN; only the share folder id and the
                    // item id differ from row to row.
                    if (sourceDiskId > 0) {
                        row.put("SOURCE_DISK_ID", sourceDiskId);
                    }
                    row.put("OVERWRITE_YN", overwrite ? "Y" : "N");
                    // sub type 2 marks a folder
                    if (item.subType == 2) {
                        row.put("FOLDER_ID", item.folderId);
                        folderList.put(row);
                    } else {
                        row.put("FILE_ID", item.fileId);
                        fileList.put(row);
                    }
                }
            }
            params.put("FOLDER_LIST", folderList);
            params.put("FILE_LIST", fileList);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCopyApi", "failed to make body", e);
            }
            // A null body means the JSON build failed; the exception is only logged, and only when
            // error logging is enabled.
            return null;
        }
        return params;
    }

    public ArrayList<FileWithCount> getItemInfos() {
        return (resultPair != null) ? resultPair.second : null;
    }

    public ArrayList<FileData> getFiles() {
        return (resultPair != null) ? resultPair.first : null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        result = super.finish(result, jsonResponse);
        if (result.code == 0) {
            try {
                // The original items go to the parser through CollectionUtil.toPair together with
                // the raw reply; a JSONException turns the code-0 result into 101 and leaves
                // resultPair as it was.
                resultPair = FileListParser.parseFileDataResponse(CollectionUtil.toPair(items), jsonResponse);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderCopyApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }
        return result;
    }
}
