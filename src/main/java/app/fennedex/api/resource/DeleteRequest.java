/*
 * Performs the secret API's Delete call for a list of files and folders on one disk and keeps the
 * parsed outcome. buildParams splits the FileData list into a folder array and a file array by
 * subType, tags each entry with the disk id, and adds the secret token. No target folder or
 * overwrite flag is sent. finish lets the base class set the result code. Only on code 0 does it
 * pass the requested files and the response to FileListParser, storing the pair in deleteResult.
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

public class DeleteRequest extends ContentResponseTask {
    public final long diskId;
    public final List<FileData> files;
    /**
     * Assigned only on code 0 when parsing succeeds. It keeps its prior value, null on a fresh
     * instance, after any failure.
     */
    public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> deleteResult;
    public final String secretToken;

    public DeleteRequest(String secretToken, long diskId, List<FileData> files) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "resource", "Delete");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.files = files;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            JSONArray folders = new JSONArray();
            JSONArray actualFiles = new JSONArray();
            // An empty list still sends both arrays, just empty.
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
            body.put("SECRET_TOKEN", secretToken);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenDeleteApi", "failed to make body", e);
            }
        }
        // Returned only when a put throws, so callers must expect a null body.
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject body) {
        result = super.finish(result, body);
        if (result.code == 0) {
            try {
                // The requested files, converted by toFileDataPair, go to the shared parser
                // together with the response body.
                deleteResult = FileListParser.instance.parseFileDataResponse(CollectionUtil.toFileDataPair(files), body);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenDeleteApi", "failed to parse.", e);
                }
                // Parsing errors turn a successful call into code 101.
                result.code = 101;
            }
        }

        return result;
    }
}
