/*
 * Base for transfer tasks that send a byte range, keep the last result, and can pause after a
 * successful run.
 */
package app.api.request;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.cache.transfer.FileTransferTask;
import app.cloud.network.NetworkType;
import app.net.task.ApiResult;
import app.upload.listener.ProgressListener;

public abstract class RangeTransferTask extends FileTransferTask {

    /**
     * hold the response
     */
    public ApiResult response;
    public boolean upload;
    public final NetworkType networkType;
    public final ProgressListener config;
    public static RequestFactory connectionFactory = new RequestFactory();
    /**
     * After a run ending with code 0, the thread sleeps this many milliseconds; zero or less skips
     * the pause, and an interrupt only cuts it short.
     */
    public long delayMillis;

    public RangeTransferTask(String url, String tag, String local, String key, boolean upload, NetworkType networkType, ProgressListener config) {
        super(url, tag, local, key, 0);
        this.upload = upload;
        this.networkType = networkType;
        this.config = config;
    }

    @Override
    public ApiResult preExecute(ApiResult response) {
        super.preExecute(response);
        return response;
    }

    @Override
    public void run() {
        super.run();
        if (response.code == 0 && delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public ApiResult postExecute(ApiResult response, JSONObject header) {
        super.postExecute(response, header);
        this.response = response;
        return this.response;
    }

    /**
     * Adds a header only for a partial transfer with lastPos above startPos: positions both zero,
     * file size zero, or a span equal to the size, e.g. 0 to 99 of 100 bytes, add nothing. Uploads
     * state span and size, downloads only the start: 100 to 199 of 500 gives bytes=100-199/500 or
     * bytes=100-.
     */
    public void addRangeHeader(HashMap<String, String> headers, long startPos, long lastPos, long fileSize) {
        if (!(startPos == 0 && lastPos == 0) && fileSize != 0 && (lastPos - startPos + 1) != fileSize) {
            if (lastPos > startPos) {
                // uploads send X-UPLOAD_RANGE, downloads send RANGE
                if (upload)
                    headers.put("X-UPLOAD_RANGE", String.format(Locale.getDefault(), "bytes=%d-%d/%d", startPos, lastPos, fileSize));
                else
                    headers.put("RANGE", String.format(Locale.getDefault(), "bytes=%d-", startPos));
            }
        }
    }
}
