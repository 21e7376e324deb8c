/*
 * Sends a CreateLink request for a set of folders and files on one disk and reads back the created
 * link. buildParams turns the two id lists into JSON arrays alongside title, file name, duration
 * and download limit. Once the superclass has set the result code, finish fills linkUrl and the
 * four include flags from a successful response. Until then the public mutable fields keep their
 * defaults of null and false.
 */
package app.cloud.link;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.ApiResult;
import app.util2.Logger;

public class LinkCreateApi extends LinkApi {

    public final long diskId;
    public final List<Long> folderIds;
    public final List<Long> fileIds;
    public final String title;
    public final String fileName;
    public final long duration;
    public final long maxDownloadCount;

    /**
     * Output of finish; URL is the only response field whose absence fails the request.
     */
    public String linkUrl;
    public boolean includeMusicFile;
    public boolean includeEncryptFile;
    public boolean includeUploadFile;
    public boolean includeMissingFile;

    public LinkCreateApi(long diskId, List<Long> folderIds, List<Long> fileIds, String title, String fileName, long duration, long maxDownloadCount) {
        super("CreateLink");

        this.diskId = diskId;
        this.folderIds = folderIds;
        this.fileIds = fileIds;
        this.title = title;
        this.fileName = fileName;
        this.duration = duration;
        this.maxDownloadCount = maxDownloadCount;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();

        //
        // 폴더 목록
        //
        JSONArray folderList = new JSONArray();
        //
        // 파일 목록
        //
        JSONArray fileList = new JSONArray();

        // Both lists are iterated directly, so folderIds and fileIds must be non-null, and an
        // empty list yields an empty array rather than a missing key; for example folderIds [5]
        // and fileIds [] give FOLDER_LIST [{FOLDER_ID:5, DISK_ID:diskId}] and FILE_LIST [].
        try {
            for (Long folderId : folderIds) {
                JSONObject object = new JSONObject();
                object.put("FOLDER_ID", folderId);
                object.put("DISK_ID", diskId);

                folderList.put(object);
            }

            for (Long fileId : fileIds) {
                JSONObject object = new JSONObject();
                object.put("FILE_ID", fileId);
                object.put("DISK_ID", diskId);

                fileList.put(object);
            }

            params.put("FOLDER_LIST", folderList);
            params.put("FILE_LIST", fileList);
            params.put("TITLE", title);
            params.put("FILE_NAME", fileName);
            params.put("DURATION", duration);
            params.put("MAX_DOWNLOAD_CNT", maxDownloadCount);

            return params;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LinkCreateApi", "failed to make body", e);
            }
        }

        // Reached only after a JSONException, so callers get null instead of a partial body.
        return null;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        // The superclass decides the code first; the response is read only when it reports 0.
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                linkUrl = json.getString("URL");
                // Each flag is true only for an exact "Y"; a missing key, "N" or lowercase "y" all
                // give false, and these optString lookups cannot throw.
                includeMusicFile = json.optString("INCLUDE_MUSIC_FILE_YN", "N").equals("Y");
                includeEncryptFile = json.optString("INCLUDE_ENCRYPT_FILE_YN", "N").equals("Y");
                includeUploadFile = json.optString("INCLUDE_UPLOAD_FILE_YN", "N").equals("Y");
                includeMissingFile = json.optString("INCLUDE_MISSING_FILE_YN", "N").equals("Y");

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("LinkCreateApi", "failed to parse.", e);
                }

                result.code = 101;
            }
        }

        return result;
    }
}
