/*
 * Builds the Hide request body on the secret API from FileData items and bare file ids. Folders
 * and files are grouped into separate lists and sent with the target parent folder and secret
 * token. There is no finish override, so the response is judged only by the inherited handling.
 * All inputs are final and fixed by the constructor.
 */
package app.hidden.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HideApi extends ContentResponseTask {
    private static final String TAG = "HideApi";

    public final long diskId;
    public final long targetFolderId;
    public final List<FileData> files;
    public final List<Long> fileIds;
    public final boolean overwrite;
    public final String secretToken;

    public HideApi(String secretToken, long diskId, long targetFolderId,
                   List<FileData> files, List<Long> fileIds, boolean overwrite) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "Hide");

        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetFolderId = targetFolderId;
        this.files = files;
        this.fileIds = fileIds;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray selectedFiles = new JSONArray();

            if (files != null) {
                for (FileData file : files) {
                    JSONObject fileJson = new JSONObject();

                    fileJson.put("DISK_ID", this.diskId);
                    // Each entry carries its own OVERWRITE_YN copy of the single overwrite flag,
                    // so it is Y or N for every item alike.
                    fileJson.put("OVERWRITE_YN", this.overwrite ? "Y" : "N");

                    // sub type 2 is a folder
                    if (file.subType == 2) {
                        // For example, disk 5 with overwrite true and a folder with folderId 3
                        // yields {DISK_ID 5, OVERWRITE_YN Y, FOLDER_ID 3} in FOLDER_LIST.
                        fileJson.put("FOLDER_ID", file.folderId);

                        folders.put(fileJson);
                    } else {
                        fileJson.put("FILE_ID", file.fileId);

                        selectedFiles.put(fileJson);
                    }
                }
            }

            // Bare ids always land in FILE_LIST. Either input list may be null and is then
            // skipped, while both arrays are sent even if empty.
            if (fileIds != null) {
                for (Long fileId : fileIds) {
                    JSONObject fileJson = new JSONObject();

                    fileJson.put("DISK_ID", this.diskId);
                    fileJson.put("OVERWRITE_YN", this.overwrite ? "Y" : "N");
                    fileJson.put("FILE_ID", fileId);

                    selectedFiles.put(fileJson);
                }
            }

            body.put("FOLDER_LIST", folders);
            body.put("FILE_LIST", selectedFiles);
            body.put("TARGET_PARENT_FOLDER_ID", this.targetFolderId);
            body.put("SECRET_TOKEN", this.secretToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to make body", e);
            }
            return null;
        }

        return body;
    }
}
