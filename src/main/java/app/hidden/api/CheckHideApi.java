/*
 * Builds a CheckHide request on the secret API from selected FileData items plus bare file ids.
 * Folders and files go into separate lists tagged with the disk id, sent with the target parent
 * folder and secret token. On a zero result code, finish turns the returned folder and file lists
 * into CloudEntry objects, matching them against an index of the sent files, and reads the
 * HIDABLE_YN and WARN_YN flags into public fields. Callers set the inputs through the constructor
 * and read parsedEntries, hidable and warning only after finish.
 */
package app.hidden.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.cloud.files.CloudEntry;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.collection.ItemIndex;
import app.common.CollectionUtil;

public class CheckHideApi extends ContentResponseTask {
    private static final String TAG = "CheckHideApi";

    public String secretToken;
    public long diskId;
    public long targetFolderId;
    public List<FileData> files;
    public List<Long> fileIds;

    /**
     * Set to a fresh list on each zero-code finish and left untouched otherwise.
     */
    public ArrayList<CloudEntry> parsedEntries;

    public boolean hidable;
    public boolean warning;

    public CheckHideApi(String secretToken, long diskId, long targetFolderId,
                        List<FileData> files, List<Long> fileIds) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "CheckHide");

        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetFolderId = targetFolderId;
        this.files = files;
        this.fileIds = fileIds;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray selectedFiles = new JSONArray();

            // Either input list may be null and is then skipped. For example, one folder with
            // folderId 7, one file with fileId 9 and fileIds [12] on disk 3 give FOLDER_LIST
            // [{DISK_ID 3, FOLDER_ID 7}] and FILE_LIST [{DISK_ID 3, FILE_ID 9}, {DISK_ID 3,
            // FILE_ID 12}].
            if (files != null) {
                for (FileData file : files) {
                    JSONObject fileJson = new JSONObject();

                    fileJson.put("DISK_ID", diskId);

                    // sub type 2 is a folder
                    if (file.subType == 2) {
                        fileJson.put("FOLDER_ID", file.folderId);

                        folders.put(fileJson);
                    } else {
                        fileJson.put("FILE_ID", file.fileId);

                        selectedFiles.put(fileJson);
                    }
                }
            }

            // Bare ids are always sent as files, never as folders.
            if (fileIds != null) {
                for (Long fileId : fileIds) {
                    JSONObject fileJson = new JSONObject();

                    fileJson.put("DISK_ID", diskId);
                    fileJson.put("FILE_ID", fileId);

                    selectedFiles.put(fileJson);
                }
            }

            // Both arrays are sent even when empty.
            body.put("FOLDER_LIST", folders);
            body.put("FILE_LIST", selectedFiles);
            body.put("TARGET_PARENT_FOLDER_ID", targetFolderId);
            body.put("SECRET_TOKEN", secretToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            this.parsedEntries = new ArrayList<CloudEntry>();

            // The index is null when no FileData list was given, and parseEntry receives that
            // null.
            ItemIndex<FileData> index = null;
            if (this.files != null) {
                index = CollectionUtil.toIndex(this.files);
            }

            try {
                if (json.has("FOLDER_LIST")) {
                    JSONArray jsonArray = json.getJSONArray("FOLDER_LIST");
                    final int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CloudEntry parsedEntry = CollectionUtil.parseEntry(jsonObject, index);
                        // Entries that parseEntry returns as null are dropped, so parsedEntries
                        // may be shorter than the response lists.
                        if (parsedEntry != null) {
                            this.parsedEntries.add(parsedEntry);
                        }
                    }
                }
                if (json.has("FILE_LIST")) {
                    JSONArray jsonArray = json.getJSONArray("FILE_LIST");
                    final int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CloudEntry parsedEntry = CollectionUtil.parseEntry(jsonObject, index);
                        if (parsedEntry != null) {
                            this.parsedEntries.add(parsedEntry);
                        }
                    }
                }

                // Both flag keys are required: if either is missing, the JSONException makes the
                // code 101 while entries already added stay in parsedEntries. The flags are only
                // ever set to true here.
                if (json.getString("HIDABLE_YN").equals("Y")) {
                    this.hidable = true;
                }
                if (json.getString("WARN_YN").equals("Y")) {
                    this.warning = true;
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "failed to parse.", e);
                }
                result.code = 101;

                return result;
            }
        }

        return result;
    }
}
