/*
 * Downloads one phone-data file from the phone storage URL joined with the given url, identifying
 * the file to the server by fileId and reporting progress to the listener.
 */
package app.cloud.phone;

import java.util.HashMap;

import app.api.request.RangeTransferTask;
import app.cloud.network.NetworkType;
import e.a.a.a.config.AppConfig;
import app.upload.listener.ProgressListener;

public class PhoneDataDownloadTask extends RangeTransferTask {

    public final long fileId;
    public final String filePath;

    public PhoneDataDownloadTask(String url, long fileId, String filePath, ProgressListener progressListener) {
        // url is appended to the storage base with no separator added, so it has to supply its own
        // path part.
        super(AppConfig.getPhoneStorageUrl() + url, "Fennedex", "phone_data", "Download", false, NetworkType.ANY, progressListener);

        this.fileId = fileId;
        this.filePath = filePath;
    }

    @Override
    public String getBody() {
        // The path handed to the transfer is filePath.
        return filePath;
    }

    @Override
    public long getReadTimeout() {
        return 0;
    }

    @Override
    public long getConnectTimeout() {
        return 0;
    }

    @Override
    public HashMap<String, String> getParams() {
        // The only entry is X-FILE_ID, holding the file id as decimal text, so 42 becomes "42".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-FILE_ID", String.valueOf(fileId));

        return headers;
    }
}
