/*
 * Asks the share API, through the "GetFileByName" request, which uploaded entries now exist as
 * files. buildParams turns each upload entry into one FILE_LIST object holding its share folder,
 * parent folder, file name and object URI. finish runs after the base class has handled the
 * response and keeps only the returned items whose RET_CODE and FILE_STATUS are both 0, storing
 * them as FileData in fileList. A JSON error while building the body gives null, and one while
 * parsing sets the result code to 101.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.transfer.result.UploadResult;
import app.transfer.task.ShareFolderUploadItem;
import app.common.CollectionUtil;
import app.util2.Logger;
import app.net.task.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUploadFilesApi extends ShareApiRequest {

    /**
     * Each entry's result must be an UploadResult, because buildParams casts it without checking.
     */
    public final List<ShareFolderUploadItem> uploadEntries;

    /**
     * Null until finish sees code 0 and parses every item without error.
     */
    public ArrayList<FileData> fileList;

    public CheckUploadFilesApi(List<ShareFolderUploadItem> uploadEntries) {
        super("GetFileByName");
        this.uploadEntries = uploadEntries;
    }

    @Override
    public JSONObject buildParams() {

        JSONObject body = new JSONObject();
        try {
            JSONArray fileArray = new JSONArray();
            for (ShareFolderUploadItem source: uploadEntries) {
                JSONObject fileObj = new JSONObject();

                fileObj.put("SHARE_FOLDER_ID", source.shareFolderId);
                fileObj.put("FILE_NAME", ((UploadResult)source.result).fileName);
                fileObj.put("PARENT_FOLDER_ID",  ((UploadResult)source.result).parentFolderId);
                fileObj.put("OBJECT_URI", ((UploadResult)source.result).uploadUri);
                fileArray.put(fileObj);
            }

            body.put("FILE_LIST", fileArray);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("ShareFolderCheckUploadApi", "failed to make body", e);
            // A null body means no request body could be built.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        // The base class may change the code, so it is checked only after this call.
        result = super.finish(result, response);

        if (result.code == 0) {
            ArrayList<FileData> files = new ArrayList<>();
            try {
                JSONArray array = response.getJSONArray("FILE_LIST");

                for (int i = 0, size = array.length(); i < size; i++) {

                    JSONObject o = array.getJSONObject(i);

                    // Items with a nonzero RET_CODE or FILE_STATUS are skipped, so fileList can be
                    // shorter than uploadEntries; three entries with one failure give two files.
                    if (o.getInt("RET_CODE") == 0 && o.getInt("FILE_STATUS") == 0) {
                        long shareFolderId = o.getLong("SHARE_FOLDER_ID");
                        long folderId = o.getLong("PARENT_FOLDER_ID");
                        FileData file = CollectionUtil.parseFile(o);
                        // The share and parent folder IDs are read from the item itself and
                        // assigned after parseFile.
                        file.shareFolderId = shareFolderId;
                        file.parentFolderId = folderId;

                        files.add(file);
                    }

                }

                // Assigned only after every item parses, so a failure partway leaves fileList as
                // it was.
                this.fileList = files;
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("ShareFolderCheckUploadApi", "failed to parse.", e);
                result.code = 101;
            }
        }

        return result;
    }
}
