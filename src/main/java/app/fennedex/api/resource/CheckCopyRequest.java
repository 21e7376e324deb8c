/*
 * Asks the secret API whether a set of files and folders on one disk may be copied under a target
 * folder, and if so collects the entries the server sends back. buildParams splits the caller's
 * FileData list into a folder array and a file array, tags each entry with the disk id, and sends
 * both with the target folder id and secret token. finish runs the base handling first and parses
 * only on code 0. There it reads COPIABLE_YN: "Y" fills items from the returned folder list and
 * then the file list, and any other value sets the code to 51101.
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

public class CheckCopyRequest extends ContentResponseTask {
    public final long diskId;
    public final long targetParentFolderId;
    public final List<FileData> files;
    /**
     * Filled only when the code is 0 and COPIABLE_YN is "Y". Folders come before files, and
     * entries that parseItem returns null for are skipped. Otherwise it stays null.
     */
    public ArrayList<CloudEntry> items;
    public final String secretToken;

    public CheckCopyRequest(String secretToken, long diskId, long targetParentFolderId, List<FileData> files) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "CheckCopy");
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
            // Every entry gets the same diskId, so all sources are sent as belonging to one disk.
            // An empty list sends two empty arrays.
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
                Logger.error("HiddenCheckCopyApi", "failed to make body", e);
            }
        }
        // Reached only after a put throws. The caller then gets null rather than a partial body.
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject body) {
        // The base class runs first, and the code it leaves decides whether the body is parsed at
        // all.
        result = super.finish(result, body);

        if (result.code == 0) {
            try {
                // getString throws when the key is missing, which lands in the catch below and
                // sets code 101.
                String copiableYn = body.getString("COPIABLE_YN");
                if (copiableYn.equals("Y")) {
                    items = new ArrayList<>();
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
                } else {
                    result.code = 51101;
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenCheckCopyApi", "failed to parse.", e);
                }
                // A missing key or wrong type anywhere in the response turns a successful call
                // into code 101. If FILE_LIST fails, items keeps the folders already parsed.
                result.code = 101;
            }
        }

        return result;
    }
}
