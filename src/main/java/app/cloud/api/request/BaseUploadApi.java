/*
 * Builds a resumable file upload and reads the server's reply. The constructor stores the upload
 * settings and sets a 500 ms inherited delay. getParams turns the settings into X- headers, with a
 * range computed from the bytes already sent and the local file's current length. On success
 * postExecute fills the server fields and offset. On a 103 failure it maps a missing file or a
 * CacheException to 101001. It reports cache failures to the debug log reporter, and
 * CacheStorageException only in QA builds.
 */
package app.cloud.api.request;

import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import e.a.a.a.config.AppConfig;
import app.cloud.network.NetworkType;
import app.api.request.RangeTransferTask;
import app.net.task.ApiResult;
import app.util2.DateTimeUtils;
import app.cache.error.CacheException;
import app.cache.error.CacheStorageException;
import app.upload.listener.ProgressListener;
import app.web.cookie.WebHelper;
import app.text.format.util.FileUrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 연속이어받기 지원하는 업로드 API
 */
public abstract class BaseUploadApi extends RangeTransferTask {

    public long serverParentFolderId;
    public String serverFileName;
    public long serverFileId;
    /**
     * A boxed Long, so null means the success response carried no OFFSET key.
     */
    public Long offset;

    /**
     * optString gives a value even when SERVER_TIME is absent, so a missing key never causes a
     * parse failure.
     */
    public String serverTime;

    public final long parentFolderId;
    public final String fileName;
    public final String localPath;
    public final long uploadedBytes;
    public final long totalBytes;
    public final boolean overwrite;
    public final boolean autoUpload;
    public final boolean autoCategorize;

    public final long modifiedDate;
    public final long sortDate;
    public final boolean backgroundUpload;
    public final long motionPhotoStart;
    public final long motionPhotoEnd;

    private final static long RETRY_DELAY_MS = 500;

    public BaseUploadApi(String _host,
                         String path, String rootPath,
                         String fileName,
                         long parentFolderId,
                         String localPath,
                         boolean overwrite,
                         boolean autoUpload,
                         boolean autoCategorize,
                         long uploadedBytes,
                         long totalBytes,
                         long modifiedDate,
                         long sortDate,
                         boolean backgroundUpload,
                         NetworkType networkType,
                         ProgressListener listener, long motionPhotoDuration, long motionPhotoEnd) {
        super(FileUrlUtil.join(_host, path), "Fennedex",
                rootPath, "Upload",
                true, networkType, listener);

        this.parentFolderId = parentFolderId;
        this.fileName = fileName;
        this.localPath = localPath;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
        this.overwrite = overwrite;
        this.autoUpload = autoUpload;
        this.autoCategorize = autoCategorize;
        this.modifiedDate = modifiedDate;
        this.sortDate = sortDate;
        this.backgroundUpload = backgroundUpload;
        this.motionPhotoStart = motionPhotoDuration;
        // The second-to-last argument becomes the start, and the end is the sum of both arguments.
        // For example, 1200 and 3000 give start 1200 and end 4200.
        this.motionPhotoEnd = motionPhotoDuration + motionPhotoEnd;
        // Sets the inherited delayMillis field to the 500 ms constant.
        delayMillis = RETRY_DELAY_MS;
    }

    @Override
    public ApiResult postExecute(ApiResult prev, JSONObject result) {
        prev = super.postExecute(prev, result);

        // The folder id, file name and file id are required on success; if any is missing, the
        // code becomes 101. OFFSET and SERVER_TIME are optional.
        if (prev.code == 0) {
            try {
                serverParentFolderId = result.getLong("PARENT_FOLDER_ID");
                serverFileName = result.getString("FILE_NAME");
                serverFileId = result.getLong("FILE_ID");
                if (result.has("OFFSET")) {
                    offset = result.getLong("OFFSET");
                } else {
                    offset = null;
                }
                serverTime = result.optString("SERVER_TIME");
            } catch (JSONException e) {
                prev.code = 101;
            }
        } else {
            // The mapping reads this task's own stored result, not prev. A null exception leaves
            // the cause null, so the code stays as it is.
            int code = this.result.code;
            Exception ex = this.result.exception;
            Throwable cause = ex == null ? null : ex.getCause();

            // Only code 103 with a known cause is remapped. All other failure codes pass through
            // unchanged.
            if (code == 103 && cause != null) {

                if (cause instanceof FileNotFoundException) {
                    prev.code = 101001;
                } else if (cause instanceof CacheException) {

                    ((TDebugLogManager) WebHelper.logReporter).requestReportDebugLog("NETWORK",
                            "upload failure on read", cause);
                    prev.code = 101001;
                } else if (cause instanceof CacheStorageException) {
                    // This branch never changes the code. It only sends a report, and only when
                    // AppConfig.isQa is set.
                    if (AppConfig.isQa) {
                        ((TDebugLogManager) WebHelper.logReporter).requestReportDebugLog("NETWORK",
                                "upload failure on write", cause);
                    }
                }
            }
        }

        return prev;
    }

    @Override
    public String getBody() {
        return localPath;
    }

    @Override
    public long getReadTimeout() {
        return uploadedBytes;
    }

    @Override
    public long getConnectTimeout() {
        return totalBytes;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        params.put("X-PARENT_FOLDER_ID", String.valueOf(parentFolderId));
        try {
            // The name is URL-encoded with UTF-8, which URLEncoder always supports. For example,
            // "a b.jpg" is sent as "a+b.jpg".
            params.put("X-FILE_NAME", URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // never occurs
        }
        // The size comes from the file on disk when the headers are built. File.length() returns 0
        // for a missing file.
        addRangeHeader(params, uploadedBytes, totalBytes, new File(localPath).length());
        params.put("X-OVERWRITE_YN", overwrite ? "Y" : "N");
        params.put("X-AUTO_UPLOAD_YN", autoUpload ? "Y" : "N");
        if (autoUpload) {
            // The categorize header is sent only for auto uploads. For other uploads it is left
            // out entirely, not sent as "N".
            params.put("X-AUTO_CATEGORIZE_YN", autoCategorize ? "Y" : "N");
        }

        // Dates are sent only when positive, so 0 leaves the header out.
        if (modifiedDate > 0) {
            params.put("X-MODIFIED_DATE", DateTimeUtils.formatIso8601(modifiedDate, false));
        }

        if (sortDate > 0) {
            params.put("X-SORT_DATE", DateTimeUtils.formatIso8601(sortDate, false));
        }

        params.put("X-BACKGROUND_UPLOAD_YN", backgroundUpload ? "Y" : "N");
        // X-AUTO_NETWORK is added only when a background upload was given the WIFI network type.
        if (backgroundUpload && networkType == NetworkType.WIFI) {
            params.put("X-AUTO_NETWORK", "WIFI");
        }

        // Both motion photo headers are sent together, and only when the start is positive.
        if (motionPhotoStart > 0) {
            params.put("X-MOTION_PHOTO_START", String.valueOf(motionPhotoStart));
            params.put("X-MOTION_PHOTO_END", String.valueOf(motionPhotoEnd));
        }

        return params;
    }

}
