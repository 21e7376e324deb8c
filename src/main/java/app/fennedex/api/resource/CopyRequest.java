/*
 * Performs the secret API's Copy call for a list of files and folders into a target parent folder
 * and keeps the parsed outcome. buildParams sorts each FileData into a folder or file array, tags
 * every entry with the disk id and the overwrite flag, and adds the target folder id and secret
 * token. finish lets the base class set the code. Only on code 0 does it hand the requested files
 * and the response body to FileListParser, storing the returned pair in copyResult.
 */
package app.fennedex.api.resource;

import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.cloud.api.FileListParser;
import e.a.a.a.config.AppConfig;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.common.CollectionUtil;
import app.util2.Logger;

public class CopyRequest extends ContentResponseTask {
    public final long diskId;
    public final boolean overwrite;
    public final List<FileData> files;
    public final long targetParentFolderId;
    /**
     * Assigned only on code 0 after parsing succeeds. It keeps its earlier value (null on a new
     * instance) if the call fails or parsing throws.
     */
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> copyResult;
    public final String secretToken;

    public CopyRequest(
            String secretToken,
            long diskId,
            List<FileData> files,
            long targetParentFolderId,
            boolean overwrite) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "Copy");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.targetParentFolderId = targetParentFolderId;
        this.files = files;
        this.overwrite = overwrite;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray actualFiles = new JSONArray();
            for (FileData srcData : files) {
                JSONObject data = new JSONObject();
                data.put("DISK_ID", diskId);
                // The overwrite choice is repeated on each entry as "Y" or "N", not sent once for
                // the whole request.
                data.put("OVERWRITE_YN", overwrite ? "Y" : "N");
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
                Logger.error("HiddenCopyApi", "failed to make body", e);
            }
        }
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject body) {
        result = super.finish(result, body);

        if (result.code == 0) {
            try {
                // The parser gets both the requested files, converted by toFileDataPair, and the
                // response body.
                copyResult = FileListParser.instance.parseFileDataResponse(CollectionUtil.toFileDataPair(files), body);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenCopyApi", "failed to parse.", e);
                }
                // Parsing errors downgrade a successful call to code 101.
                result.code = 101;
            }
        }

        return result;
    }
}
