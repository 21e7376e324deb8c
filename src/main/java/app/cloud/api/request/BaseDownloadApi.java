/*
 * Builds a resumable download of one server file into localPath. The constructor sets the range
 * state and getParams turns it into headers through the inherited range helper. postExecute then
 * maps failures. Code 51215 deletes the partial local file. A 103 failure whose cause is a missing
 * file becomes 101001, and one whose cause is a full disk becomes 101010.
 */
package app.cloud.api.request;

import app.cloud.network.NetworkType;
import app.api.request.RangeTransferTask;
import app.net.task.ApiResult;
import app.util2.CharSequenceUtil;
import app.util2.ValidatorUtil;
import app.upload.listener.ProgressListener;
import app.text.format.util.FileUrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 연속이어받기 지원하는 다운로드 API
 */
public abstract class BaseDownloadApi extends RangeTransferTask {

    public final long fileId;
    public final String localPath;
    public final long fileSize;
    public long downloadedBytes;
    public final String password;

    public long totalBytes;

    public BaseDownloadApi(String _host, String rootPath, String path,
                           long fileId,
                           String localPath,
                           long fileSize,
                           long downloadedBytes,
                           long totalBytes, String password, ProgressListener listener) {
        super(FileUrlUtil.join(_host, path), "Fennedex", rootPath, "Download", false, NetworkType.ANY, listener);

        this.fileId = fileId;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.password = password;

        // A saved count at or past the total is treated as a finished or stale run. For example,
        // downloadedBytes 500 and totalBytes 500 delete the local file and restart at 0/0. The !=
        // 0 check stops a fresh 0/0 request from deleting anything.
        if (this.downloadedBytes >= this.totalBytes && this.downloadedBytes != 0) {
            new File(this.localPath).delete();
            this.downloadedBytes = 0;
            this.totalBytes = 0;
        }
    }

    @Override
    public long getConnectTimeout() {
        return totalBytes;
    }

    @Override
    public String getBody() {
        return localPath;
    }

    @Override
    public long getReadTimeout() {
        return downloadedBytes;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        params.put("X-FILE_ID", String.valueOf(fileId));

        // The password header is sent only when a non-empty password was given.
        if (!CharSequenceUtil.isEmpty(password)) {
            params.put("X-PASSWORD", password);
        }

        // The range header is built from the bytes already saved, the total and the server file
        // size. It changes when downloadedBytes is reset in the constructor.
        addRangeHeader(params, downloadedBytes, totalBytes, fileSize);

        return params;
    }

    @Override
    public ApiResult postExecute(ApiResult prev, JSONObject result) {
        prev = super.postExecute(prev, result);
        if (prev.code == 51215) {
            try {
                // Delete failures are swallowed, so the code stays 51215 whether or not the file
                // was removed.
                if (!ValidatorUtil.isEmpty(localPath)) {
                    File delFile = new File(localPath);
                    delFile.delete();
                }
            } catch (Exception e) {
                // delete fail
            }
        }
        if (prev.code == 103) {
            // The cause is read from this task's own stored result, not from prev. A 103 with no
            // exception or no cause keeps code 103.
            Exception ex = this.result.exception;
            if (ex != null) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    if (cause instanceof FileNotFoundException) {
                        prev.code = 101001;
                    } else if (cause instanceof IOException) {

                        // ENOSPC: no space left on device
                        if (cause.getMessage() != null && cause.getMessage().contains("ENOSPC")) {
                            prev.code = 101010;
                        }
                    }
                }
            }
        }

        return prev;
    }

}
