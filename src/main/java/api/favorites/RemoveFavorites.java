/*
 * Clears the favorite mark on a batch of files and folders on one disk through the folder service,
 * then splits the reply into successes and failures. buildParams packs the caller's lists into
 * FILE_LIST and FOLDER_LIST entries tagged with diskId. finish matches each returned RET_CODE
 * entry back to the caller's FileData by id. It sets favoriteYn to false on every item that
 * succeeded.
 */
package api.favorites;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.content.model.FileWithCount;
import app.api.request.ContentResponseTask;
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

public class RemoveFavorites extends ContentResponseTask {
    /**
     * These lists are held by reference. finish builds its id lookup from these same lists, so
     * they must still contain the sent items when the reply is parsed.
     */
    public final List<FileData> files;
    public final List<FileData> folders;

    public final long diskId;

    /**
     * Set only when the call returns code 0. Files are added before folders, each group in
     * response order.
     */
    public List<FileData> succeeded;
    /**
     * Holds the entries whose RET_CODE is neither 0 nor 51605, each kept with its code.
     */
    public List<FileWithCount> failed;


    public RemoveFavorites(long diskId, List<FileData> files, List<FileData> folders) {
        super(AppConfig.getFolderApiUrl(), "Fennedex", "service", "RemoveFavorites");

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
            // Null files are skipped with a warning, so the body may list fewer files than the
            // caller passed.
            for (FileData file : files) {
                if (file != null) {
                    tmp = new JSONObject();
                    tmp.put("FILE_ID", file.fileId);
                    tmp.put("DISK_ID", diskId);
                    f.put(tmp);
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("RemoveFavoritesApi", "null FileData in list");
                    }
                }
            }

            for (FileData folder : folders) {
                // Null folders are dropped silently, with no log entry.
                if (folder != null) {
                    tmp = new JSONObject();
                    tmp.put("FOLDER_ID", folder.folderId);
                    tmp.put("DISK_ID", diskId);
                    d.put(tmp);
                }
            }

            body.put("FILE_LIST", f);
            body.put("FOLDER_LIST", d);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("RemoveFavoritesApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        // Parsing below runs only when the base class leaves code 0. Otherwise succeeded and
        // failed keep whatever they held before.
        result = super.finish(result, json);

        if (result.code == 0) {
            this.succeeded = new ArrayList<>();
            this.failed = new ArrayList<>();

            // The reply carries only ids. These indexes turn them back into the caller's objects,
            // so the flag change below lands on those same instances.
            ItemIndex<FileData> fileData = CollectionUtil.indexById(files);
            ItemIndex<FileData> folderData = CollectionUtil.indexById(folders);

            try {

                JSONArray arr = json.getJSONArray("FILE_LIST");

                int total = arr.length();
                JSONObject jsObj;
                FileData data;
                int errCode;
                for (int i = 0; i < total; ++i) {
                    jsObj = arr.getJSONObject(i);
                    data = fileData.get(jsObj.getLong("FILE_ID"));
                    errCode = jsObj.getInt("RET_CODE");
                    // 51605: not in favorites, counted as success
                    if (errCode == 0 || errCode == 51605) {
                        data.favoriteYn = false;
                        this.succeeded.add(data);
                    } else {
                        this.failed.add(new FileWithCount(data, errCode));
                    }
                }

                arr = json.getJSONArray("FOLDER_LIST");

                total = arr.length();
                for (int i = 0; i < total; ++i) {
                    jsObj = arr.getJSONObject(i);
                    data = folderData.get(jsObj.getLong("FOLDER_ID"));
                    errCode = jsObj.getInt("RET_CODE");
                    if (errCode == 0 || errCode == 51605) {
                        data.favoriteYn = false;
                        this.succeeded.add(data);
                    } else {
                        this.failed.add(new FileWithCount(data, errCode));
                    }
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("RemoveFavoritesApi", "failed to parse.", e);
                }
                // Any missing key or wrong type fails the whole call with code 101. Entries parsed
                // before the error stay in succeeded and failed, and their favoriteYn has already
                // been cleared.
                result.code = 101;
            }
        }

        return result;
    }
}
