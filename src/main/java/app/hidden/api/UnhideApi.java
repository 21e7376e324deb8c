/*
 * Builds the Unhide request on the secret API from FileData items, each tagged with the disk id
 * and overwrite flag and grouped into folder and file lists. On a zero result code, it parses the
 * response against the sent items. The parser splits the outcome into items that succeeded and
 * failures carrying a code each. finish copies the successes, plus failures carrying two
 * particular codes, into resultFiles. Callers read unhiddenFiles, failures and resultFiles after
 * finish.
 */
package app.hidden.api;

import android.util.Log;
import android.util.Pair;

import app.api.request.ContentResponseTask;
import app.cloud.api.FileListParser;
import e.a.a.a.config.AppConfig;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

public class UnhideApi extends ContentResponseTask {
    private static final String TAG = "UnhideApi";

    public final List<FileData> files;
    public long diskId;
    public long targetFolderId;
    public boolean overwrite;
    public String secretToken;

    public ArrayList<FileData> unhiddenFiles;
    public ArrayList<FileWithCount> failures;
    public ArrayList<FileData> resultFiles;

    public UnhideApi(String secretToken, long diskId, long targetFolderId,
                     List<FileData> files, boolean overwrite) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "Unhide");

        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetFolderId = targetFolderId;
        this.files = files;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray selectedFiles = new JSONArray();

            // files must be non-null when the body is built, since it is iterated without a check.
            for (FileData file : files) {
                JSONObject fileJson = new JSONObject();

                fileJson.put("DISK_ID", this.diskId);
                fileJson.put("OVERWRITE_YN", this.overwrite ? "Y" : "N");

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

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                // The sent items, split by CollectionUtil.splitFiles, are handed to the parser
                // together with the response. In the returned pair, first holds successes and
                // second holds failures.
                Pair<ArrayList<FileData>, ArrayList<FileWithCount>> entries = FileListParser
                        .parseFileDataResponse(CollectionUtil.splitFiles(this.files), json);

                ArrayList<FileData> resultFiles = new ArrayList<FileData>();
                // A null or empty success list adds nothing, but resultFiles is still a new
                // non-null list.
                if (!CollectionUtil.isEmpty(entries.first)) {
                    resultFiles.addAll(entries.first);
                }

                // failures with these codes are still listed in the result
                for (FileWithCount fileWithCount : entries.second) {
                    // For example, two successes plus one failure with count 51200 and one with
                    // another count give resultFiles of three items, while failures keeps both
                    // failures.
                    if (fileWithCount.count == 51300
                            || fileWithCount.count == 51200) {
                        resultFiles.add(fileWithCount.file);
                    }
                }

                // unhiddenFiles and failures are the parser's own lists, while resultFiles is the
                // new list built above. None of them is set when parsing throws and the code
                // becomes 101.
                this.unhiddenFiles = entries.first;
                this.failures = entries.second;
                this.resultFiles = resultFiles;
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
