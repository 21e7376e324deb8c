/*
 * Marks a batch of files and folders on one disk as favorites through the folder service, then
 * splits the reply into successes and failures. buildParams turns the two lists given to the
 * constructor into FOLDER_LIST and FILE_LIST entries, and tags each entry with diskId. finish
 * reads the RET_CODE list for each group and matches every entry back to the caller's own FileData
 * object by id. It sets favoriteYn on each item that succeeded. finish builds its id lookup from
 * the same files and folders fields, so it can only match reply entries to items those lists still
 * hold.
 */
package api.favorites;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.api.request.ContentResponseTask;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.collection.ItemIndex;
import app.common.CollectionUtil;

import e.a.a.a.config.AppConfig;

/**
 *  즐겨찾기 설정
 */
public class AddFavorites extends ContentResponseTask {
    /**
     * These lists belong to the caller and are stored by reference. They are read once when the
     * request body is built and again when the reply is matched.
     */
    public final List<FileData> files;
    public final List<FileData> folders;

    public final long diskId;

    /**
     * Filled only by finish when the call returns code 0, and null before that. Files come first
     * and folders after, each group in response order.
     */
    public ArrayList<FileData> succeeded;
    /**
     * Holds the items whose RET_CODE was anything other than 0 or 51600, each paired with that
     * code.
     */
    public ArrayList<FileWithCount> failed;

    public AddFavorites(long diskId, List<FileData> files, List<FileData> folders) {
        super(AppConfig.getFolderApiUrl(), "Fennedex", "service", "AddFavorites");

        this.diskId = diskId;
        this.files = files;
        this.folders = folders;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            JSONArray f = new JSONArray();
            JSONArray d = new JSONArray();
            JSONObject tmp;

            // Null entries are logged and skipped, so the request can list fewer items than the
            // caller passed. A list holding only nulls still sends an empty array.
            for (FileData folder : folders) {
                if (folder != null) {
                    tmp = new JSONObject();
                    tmp.put("FOLDER_ID", folder.folderId);
                    tmp.put("DISK_ID", diskId);
                    d.put(tmp);
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("AddFavoritesApi", "null FileData in list");
                    }
                }
            }

            for (FileData file : files) {
                if (file != null) {
                    tmp = new JSONObject();
                    tmp.put("FILE_ID", file.fileId);
                    tmp.put("DISK_ID", diskId);
                    f.put(tmp);
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("AddFavoritesApi", "null FileData in list");
                    }
                }
            }

            body.put("FOLDER_LIST", d);
            body.put("FILE_LIST", f);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("AddFavoritesApi", "failed to make body", e);
            }
            // Returns null instead of a partial body when any put fails.
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        // The base class settles result.code first. The lists below are rebuilt only when that
        // code is 0, so after a failed call succeeded and failed keep their previous values, which
        // are null on a new task.
        result = super.finish(result, json);

        if (result.code == 0) {
            this.succeeded = new ArrayList<>();
            this.failed = new ArrayList<>();

            // Reply entries carry only ids, so these indexes map them back to the FileData objects
            // the caller passed.
            ItemIndex<FileData> fileData = CollectionUtil.indexById(files);
            ItemIndex<FileData> folderData = CollectionUtil.indexById(folders);

            try {
                JSONArray correntArr = json.getJSONArray("FILE_LIST");

                int total = correntArr.length();
                JSONObject jsObj;
                FileData tmp;
                int errCode;
                for (int i = 0; i < total; ++i) {
                    jsObj = correntArr.getJSONObject(i);
                    tmp = fileData.get(jsObj.getLong("FILE_ID"));
                    errCode = jsObj.getInt("RET_CODE");
                    // 51600: already in favorites, counted as success
                    if (errCode == 0 || errCode == 51600) {
                        // The flag is set on the caller's object in place, so every holder of that
                        // same instance sees the change.
                        tmp.favoriteYn = true;
                        this.succeeded.add(tmp);
                    } else {
                        this.failed.add(new FileWithCount(tmp, errCode));
                    }
                }

                correntArr = json.getJSONArray("FOLDER_LIST");
                total = correntArr.length();
                for (int i = 0; i < total; ++i) {
                    jsObj = correntArr.getJSONObject(i);
                    tmp = folderData.get(jsObj.getLong("FOLDER_ID"));
                    errCode = jsObj.getInt("RET_CODE");
                    if (errCode == 0 || errCode == 51600) {
                        tmp.favoriteYn = true;
                        this.succeeded.add(tmp);
                    } else {
                        this.failed.add(new FileWithCount(tmp, errCode));
                    }
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("AddFavoritesApi", "failed to parse.", e);
                }
                // A malformed reply turns the whole call into code 101. succeeded and failed may
                // still hold the entries parsed before the error, and those items have already had
                // favoriteYn set.
                result.code = 101;
            }
        }

        return result;
    }
}
