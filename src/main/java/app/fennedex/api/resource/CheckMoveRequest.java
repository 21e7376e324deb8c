/*
 * Sends the secret API's CheckMove call for a set of files and folders on one disk and a target
 * parent folder, then collects the entries returned. buildParams splits the FileData list into a
 * folder array and a file array, tags each entry with the disk id, and adds the target folder id
 * and secret token. finish defers to the base class and parses only on code 0. Unlike the copy
 * check, it reads no approval flag: every parsed folder and then every parsed file goes into
 * items.
 */
package app.fennedex.api.resource;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.cloud.files.CloudEntry;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.common.CollectionUtil;
import app.util2.Logger;

public class CheckMoveRequest extends ContentResponseTask {
    public final long diskId;
    public final long targetParentFolderId;
    public final List<FileData> files;
    /**
     * Set to a fresh list on every code-0 response, so an empty reply gives an empty list rather
     * than null. Entries that parseItem rejects are dropped.
     */
    public ArrayList<CloudEntry> items;
    public final String secretToken;

    public CheckMoveRequest(String secretToken, long diskId, long targetParentFolderId, List<FileData> files) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "CheckMove");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetParentFolderId = targetParentFolderId;
        this.files = files;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray actualFiles = new JSONArray();
            // All entries share this request's diskId. subType alone decides which array an entry
            // joins and which id it sends.
            for (FileData srcData : files) {
                JSONObject data = new JSONObject();
                data.put("DISK_ID", diskId);
                // type 2 marks a folder
                if (srcData.subType == 2) {
                    data.put("FOLDER_ID", srcData.folderId);
                    folders.put(data);
                } else {
                    data.put("FILE_ID", srcData.fileId);
                    actualFiles.put(data);
                }
            }

            body.put("FOLDER_LIST", folders);
            body.put("FILE_LIST", actualFiles);
            body.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenCheckDuplicateApi", "failed to make body", e);
            }
        }
        // Returned only after a put throws, so callers must handle a null body.
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject body) {
        result = super.finish(result, body);

        if (result.code == 0) {
            // Created before parsing starts, so a failure partway through still leaves the entries
            // read so far.
            items = new ArrayList<>();
            try {
                JSONArray folders = body.getJSONArray("FOLDER_LIST");
                for (int i = 0, size = folders.length(); i < size; i++) {
                    CloudEntry data = CollectionUtil.parseItem(folders.getJSONObject(i), null);
                    if (data != null) {
                        items.add(data);
                    }
                }

                JSONArray files = body.getJSONArray("FILE_LIST");
                for (int i = 0, size = files.length(); i < size; i++) {
                    CloudEntry data = CollectionUtil.parseItem(files.getJSONObject(i), null);
                    if (data != null) {
                        items.add(data);
                    }
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenCheckDuplicateApi", "failed to parse.", e);
                }
                // A missing FOLDER_LIST or FILE_LIST, or a non-object element, turns code 0 into
                // 101.
                result.code = 101;
            }
        }

        return result;
    }
}
