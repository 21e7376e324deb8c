/*
 * Deletes a mixed set of share files and folders in one request and parses the server's reply for
 * each item. buildParams sorts items into FOLDER_LIST and FILE_LIST rows, each keyed by that
 * item's own share folder id, and adds FORCE_YN only when forceDelete is set. finish parses the
 * reply into deleteResult when the base class leaves code 0.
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

public class DeleteShareItemsApi extends ShareApiRequest {
    public List<FileData> items;
    public boolean forceDelete;
    /**
     * Null until a code-0 reply is parsed; first is the FileData list and second the FileWithCount
     * list from FileListParser.
     */
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> deleteResult;

    public DeleteShareItemsApi(List<FileData> items, boolean forceDelete) {
        super("Delete");
        this.items = items;
        this.forceDelete = forceDelete;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            JSONArray folderList = new JSONArray();
            JSONArray fileList = new JSONArray();

            // SHARE_FOLDER_ID is written on every row whatever its value, unlike the copy and move
            // bodies, which drop ids of zero or below.
            for (FileData item : items) {
                JSONObject row = new JSONObject();
                row.put("SHARE_FOLDER_ID", item.shareFolderId);
                // sub type 2 marks a folder
                if (item.subType == 2) {
                    row.put("FOLDER_ID", item.folderId);
                    folderList.put(row);
                } else {
                    row.put("FILE_ID", item.fileId);
                    fileList.put(row);
                }
            }
            params.put("FOLDER_LIST", folderList);
            params.put("FILE_LIST", fileList);
            // When forceDelete is false the key is left out entirely rather than sent as N.
            if (forceDelete) {
                params.put("FORCE_YN", "Y");
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderDeleteApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        result = super.finish(result, jsonResponse);
        if (result.code == 0) {
            try {
                // A JSONException here sets result code 101 and leaves deleteResult as it was.
                deleteResult = FileListParser.parseFileDataResponse(CollectionUtil.toPair(items), jsonResponse);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderDeleteApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }
        return result;
    }
}
