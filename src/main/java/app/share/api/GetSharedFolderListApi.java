/*
 * Fetches one page of the share folders the user is a member of from the "GetSharedFolderList"
 * share API. buildParams adds paging markers when they are valid. finish parses FOLDER_LIST
 * through CollectionUtil.parseSharedFolder into FileData and sets hasMore from the response's
 * MARKER_START and the number of folders returned.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.net.task.ApiResult;
import app.util2.Logger;
import app.common.CollectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 내가 공유사용자로 되어 있는 공유플더 목록을 조회한다.
 */
public class GetSharedFolderListApi extends ShareApiRequest {

    /**
     * Offset sent as MARKER_START. A value of -1 or below turns paging off.
     */
    public final long markerStart;

    /**
     * Page size sent as MARKER_COUNT, also compared with the number of folders returned.
     */
    public final long markerCount;

    public boolean hasMore;

    public ArrayList<FileData> folders;

    public GetSharedFolderListApi(long markerStart, long markerCount) {
        super("GetSharedFolderList");
        this.markerStart = markerStart;
        this.markerCount = markerCount;
    }

    @Override
    public JSONObject buildParams() {
        final JSONObject bodyParams = new JSONObject();
        try {
            // Both paging keys go out together or not at all. For example, (0, 20) sends both,
            // while (-1, 20) or (0, 0) sends an empty body.
            if (markerStart > -1 && markerCount > 0) {
                bodyParams.put("MARKER_START", markerStart);
                bodyParams.put("MARKER_COUNT", markerCount);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharedFolderListApi", "failed to make body", e);
            }
            return null;
        }
        return bodyParams;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject resParams) {
        result = super.finish(result, resParams);
        if (result.code != 0) {
            return result;
        }

        // A new list on each successful finish; it is left empty if parsing fails early.
        folders = new ArrayList<FileData>();
        try {
            // MARKER_START must be present in the reply, or parsing stops with code 101 before any
            // folder is read.
            long respMarkerStart = resParams.getLong("MARKER_START");
            if (respMarkerStart == 0) {
                hasMore = true;
            }
            final JSONArray foldersParam = resParams.getJSONArray("FOLDER_LIST");
            for (int index = 0; index < foldersParam.length(); index++) {
                final JSONObject folderParam = foldersParam.getJSONObject(index);
                FileData data = CollectionUtil.parseSharedFolder(folderParam);
                // Every folder in this list gets parentFolderId -1, replacing whatever
                // parseSharedFolder set.
                data.parentFolderId = -1;
                folders.add(data);
            }
            if (folders.size() < markerCount) hasMore = true;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharedFolderListApi", "failed to parse.", e);
            }
            // Folders parsed before the failure stay in the list.
            result.code = 101;
        }
        return result;
    }
}
