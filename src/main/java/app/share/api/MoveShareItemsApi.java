/*
 * Builds the body for a server-side move of share items and parses the reply into file and info
 * lists. The constructor fixes the target, the source disk and the overwrite choice. buildParams
 * writes one row per item into FOLDER_LIST or FILE_LIST, and finish fills resultPair only after
 * the base class leaves code 0. getFiles and getItemInfos return null until then, so they are only
 * meaningful after a successful finish.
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

public class MoveShareItemsApi extends ShareApiRequest {
    public final long type;
    public final long targetShareFolderId;
    public final long targetDiskId;
    public final long targetParentFolderId;
    public final long sourceDiskId;
    public final List<FileData> items;
    public final boolean overwrite;
    /**
     * Null until a code-0 reply parses; first holds FileData items and second FileWithCount items
     * as FileListParser returns them.
     */
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> resultPair;

    public MoveShareItemsApi(long type, long targetShareFolderId, long targetDiskId, long targetParentFolderId, long sourceDiskId, List<FileData> items, boolean overwrite) {
        super("Move");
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
            // A target id of zero or below is left out of the body rather than sent;
            // TARGET_PARENT_FOLDER_ID is written unconditionally.
            if (targetShareFolderId > 0) {
                params.put("TARGET_SHARE_FOLDER_ID", targetShareFolderId);
            }
            if (targetDiskId > 0) {
                params.put("TARGET_DISK_ID", targetDiskId);
            }
            params.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);

            JSONArray folderList = new JSONArray();
            JSONArray fileList = new JSONArray();

            // If isEmpty reports the list empty, the loop is skipped but both arrays are still
            // put, empty.
            if (!CollectionUtil.isEmpty(items)) {
                for (FileData item : items) {
                    JSONObject row = new JSONObject();
                    if (item.shareFolderId > 0) {
                        row.put("SOURCE_SHARE_FOLDER_ID", item.shareFolderId);
                    }
                    // The source disk and the overwrite flag are request-wide, so each row repeats
                    // them, while SOURCE_SHARE_FOLDER_ID comes from the item and is dropped when
                    // it is zero or below.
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
                Logger.error("ShareFolderMoveApi", "failed to make body", e);
            }
            // Returns null on a JSON build failure; logging happens only when error level is
            // enabled.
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
                // On a JSONException the code-0 result becomes 101 and resultPair keeps its
                // previous value.
                resultPair = FileListParser.parseFileDataResponse(CollectionUtil.toPair(items), jsonResponse);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderMoveApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }
        return result;
    }
}
