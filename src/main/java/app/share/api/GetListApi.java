/*
 * Lists one page of a shared folder's contents through "GetList". buildParams sends the folder
 * IDs, the sort field and order, and the paging markers when they are valid. finish rebuilds files
 * and reads PERMISSION first so each entry can carry it. It then parses folders and files in the
 * order PRIORITY chooses and decides reachedEnd. parseFolderList and parseFileList append to
 * files, so they need the list created and permission set by finish before they run.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.content.model.SortField;
import app.content.model.SortOrder;
import app.common.CollectionUtil;
import app.util2.Logger;
import app.net.task.ApiResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListApi extends ShareApiRequest {

    public final long shareFolderId;
    public final long folderId;
    public final SortField sortOrder;
    public final SortOrder order;
    public final long markerStart;
    public final long markerCount;

    /**
     * Set true when the server returns MARKER_START 0 or the page is shorter than markerCount;
     * nothing here sets it back to false.
     */
    public boolean reachedEnd;
    public ArrayList<FileData> files;
    public int permission;
    public String folderName;

    public GetListApi(long shareFolderId, long folderId, long markerStart, long markerCount,
                      SortField sort, SortOrder order) {
        super("GetList");

        this.shareFolderId = shareFolderId;
        this.folderId = folderId;
        this.sortOrder = sort;
        this.order = order;
        this.markerStart = markerStart;
        this.markerCount = markerCount;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SHARE_FOLDER_ID", shareFolderId);
            body.put("FOLDER_ID", folderId);
            // Both markers go out only when markerStart is at least 0 and markerCount is positive;
            // markerStart -1 with markerCount 50 leaves out both keys.
            if (markerStart > -1 && markerCount > 0) {
                body.put("MARKER_START", markerStart);
                body.put("MARKER_COUNT", markerCount);
            }
            body.put("SORT", sortOrder.code);
            body.put("ORDER", order.code);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("ShareFolderGetListApi", "failed to make body", e);
            return null;
        }
        return body;
    }

    /**
     * Appends to files and reads permission, so it must run inside finish after both are set.
     */
    public final void parseFolderList(JSONObject body) throws JSONException {
        JSONArray folders = body.getJSONArray("FOLDER_LIST");
        for (int i = 0; i < folders.length() ; i++) {
            JSONObject folderObject = folders.getJSONObject(i);
            FileData folder = CollectionUtil.parseFolder(folderObject);
            folder.shareFolderId = shareFolderId;
            folder.parentFolderId = folderId;
            // Every listed entry takes the folder's permission and is marked as shared.
            folder.sharePermission = permission;
            folder.sharedYn = true;
            files.add(folder);
        }
    }

    public final void parseFileList(JSONObject body) throws JSONException {

        JSONArray array = body.getJSONArray("FILE_LIST");

        for (int i = 0, size = array.length(); i < size; i++) {

            JSONObject o = array.getJSONObject(i);

            FileData file = CollectionUtil.parseFile(o);
            file.shareFolderId = shareFolderId;
            file.parentFolderId = folderId;
            file.sharePermission = permission;
            file.sharedYn = true;
            files.add(file);
        }
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code == 0) {
            files = new ArrayList<>();
            try {
                // A MARKER_START of 0 in the response is taken to mean there are no more pages.
                if (response.getLong("MARKER_START") == 0) {
                    reachedEnd = true;
                }

                // Read before the lists are parsed, because both parse methods copy it into each
                // entry.
                permission = response.getInt("PERMISSION");

                // PRIORITY 0 puts folders before files; any other value puts files first.
                if (response.getInt("PRIORITY") == 0) {
                    parseFolderList(response);
                    parseFileList(response);
                } else {
                    parseFileList(response);
                    parseFolderList(response);
                }

                folderName = response.getString("FOLDER_NAME");

                // files counts folders and files together, so with markerCount 50 a page of 30
                // folders and 19 files ends the listing, while 30 folders and 20 files does not; a
                // markerCount of 0 or less never triggers this.
                if (files.size() < markerCount) {
                    reachedEnd = true;
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("ShareFolderGetListApi", "failed to parse.", e);
                // files may still hold the entries parsed before the failure.
                result.code = 101;
            }
        }

        return result;
    }
}
