/*
 * Builds a CheckUnhide request on the secret API from a list of FileData items. Folders and files
 * go into separate lists tagged with the disk id, sent along with the target parent folder and
 * secret token. On a zero result code, finish parses the returned folder and file lists into
 * CloudEntry objects without any index of the sent items, and reads the UNHIDABLE_YN and WARN_YN
 * flags. Results are read from parsedEntries, unhidable and warning after finish.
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

import app.common.CollectionUtil;

public class CheckUnhideApi extends ContentResponseTask {
    private static final String TAG = "CheckUnhideApi";

    public String secretToken;
    public long diskId;
    public long targetFolderId;
    /**
     * Must be non-null when buildParams runs, because it is iterated without a check. There is no
     * separate list of bare ids here.
     */
    public List<FileData> files;

    public ArrayList<CloudEntry> parsedEntries;

    public boolean unhidable;
    public boolean warning;

    public CheckUnhideApi(String secretToken, long diskId, long targetFolderId,
                          List<FileData> files) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "CheckUnhide");

        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetFolderId = targetFolderId;
        this.files = files;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray selectedFiles = new JSONArray();

            // For example, a folder with folderId 4 and a file with fileId 8 on disk 2 give
            // FOLDER_LIST [{DISK_ID 2, FOLDER_ID 4}] and FILE_LIST [{DISK_ID 2, FILE_ID 8}]. Empty
            // arrays are still sent.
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
            // A fresh list is made on each zero-code finish. Both response lists are optional, and
            // folders are added before files.
            this.parsedEntries = new ArrayList<CloudEntry>();

            try {
                if (json.has("FOLDER_LIST")) {
                    JSONArray jsonArray = json.getJSONArray("FOLDER_LIST");
                    final int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // No index of the sent files is passed, and null results are skipped.
                        CloudEntry parsedEntry = CollectionUtil.parseEntry(jsonObject, null);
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
                        CloudEntry parsedEntry = CollectionUtil.parseEntry(jsonObject, null);
                        if (parsedEntry != null) {
                            this.parsedEntries.add(parsedEntry);
                        }
                    }
                }

                // Both flag keys are required. A missing one gives code 101 with entries already
                // parsed left in place, and the flags are only ever raised to true.
                if (json.getString("UNHIDABLE_YN").equals("Y")) {
                    this.unhidable = true;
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
