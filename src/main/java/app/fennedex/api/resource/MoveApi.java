/*
 * Moves a batch of files and folders into one target folder. buildParams splits items into folder
 * and file entries, each carrying the disk and the overwrite flag. finish passes the same items,
 * grouped by type, to a shared parser together with the server reply to produce moveResult. Both
 * steps read items, so the list must not change between building the request and finishing it.
 */
package app.fennedex.api.resource;

import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.model.FileData;

import app.api.request.ContentResponseTask;
import app.cloud.api.FileListParser;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;
import e.a.a.a.config.AppConfig;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveApi extends ContentResponseTask {
    // input
    public final String secretToken;
    public final long diskId;
    public final List<FileData> items;
    public final long targetFolderId;
    public final boolean overwrite;

    // output
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> moveResult;

    /**
     * 파일이동
     *
     * @param diskId 서버로 부터 할당된 공간의 아이디
     * @param items  이동할 폴더와 파일 리스트
     * @param overwrite 파일의 중복 이름이 허용될 경우 Y 가 된다.
     */
    public MoveApi(final String secretToken, final long diskId,
                      final List<FileData> items, final long targetFolderId,
                      final boolean overwrite) {
        super(AppConfig.getSecretApiUrl(),
                "Fennedex", "resource", "Move");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.items = items;
        this.targetFolderId = targetFolderId;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        final JSONObject body = new JSONObject();
        try {
            final JSONArray folderList = new JSONArray();
            final JSONArray fileList = new JSONArray();
            // Every item becomes its own entry. Items with subType 2 go to FOLDER_LIST by
            // folderId, and all others go to FILE_LIST by fileId. An empty items list sends two
            // empty arrays.
            for (final FileData item : items) {
                final JSONObject parseItem = new JSONObject();
                parseItem.put("DISK_ID", diskId);
                // The boolean is written into each entry as "Y" or "N", so every entry in one
                // request shares the same overwrite choice.
                parseItem.put("OVERWRITE_YN", overwrite ? "Y" : "N");
                if (item.subType == 2) {
                    parseItem.put("FOLDER_ID", item.folderId);
                    folderList.put(parseItem);
                } else {
                    parseItem.put("FILE_ID", item.fileId);
                    fileList.put(parseItem);
                }
            }
            body.put("FOLDER_LIST", folderList);
            body.put("FILE_LIST", fileList);
            body.put("TARGET_PARENT_FOLDER_ID", targetFolderId);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenMoveApi", "failed to make body", e);
            }
        }
        return null;
    }

    @Override
    public ApiResult finish(final ApiResult apiResult, final JSONObject respBody) {
        ApiResult ret = super.finish(apiResult, respBody);
        if (ret.code == 0) {
            try {
                // The result pairs two lists parsed against the grouped request items. moveResult
                // stays null unless the base code is 0 and parsing succeeds; a JSONException here
                // sets code 101 instead.
                moveResult = FileListParser
                        .parseFileDataResponse(CollectionUtil.groupByType(items), respBody);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenMoveApi", "failed to parse.", e);
                }
                ret.code = 101;
            }
        }
        return ret;
    }
}
