/*
 * Uploads one local phone-data file to the phone storage URL, describing it to the server through
 * a map of X-prefixed entries and reading back the server's EDIT_YMDT. The file size is measured
 * once, in the constructor. preExecute refuses the transfer when that size is not positive,
 * getParams builds the descriptive entries from the constructor arguments, and postExecute parses
 * the response after the superclass has judged it.
 */
package app.cloud.phone;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.RangeTransferTask;
import app.cloud.network.NetworkType;
import e.a.a.a.config.AppConfig;
import e.a.a.b.a.device.DeviceProfile;
import app.net.task.ApiResult;
import app.upload.listener.ProgressListener;
import app.util2.CharSequenceUtil;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import com.cysanix.clink.libraries.utils.FileUtil;

public class PhoneDataUploadTask extends RangeTransferTask {

    public final long diskId;
    public final String filePath;
    public final String mdn;

    public final int dataGroup;
    public final int dataType;
    public final long dataCount;
    public final long fileSize;
    public final boolean backgroundUpload;
    public final long createdDate;

    public String editYmdt;

    public PhoneDataUploadTask(long diskId, String url, String filePath, String mdn, int dataGroup, int dataType, long dataCount, boolean backgroundUpload, NetworkType networkType, long createdDate, ProgressListener progressListener) {
        super(AppConfig.getPhoneStorageUrl() + url, "Fennedex", "phone_data", "Upload", true, networkType, progressListener);

        this.diskId = diskId;
        this.filePath = filePath;
        this.mdn = mdn;

        this.dataGroup = dataGroup;
        this.dataType = dataType;
        this.dataCount = dataCount;
        this.backgroundUpload = backgroundUpload;
        this.createdDate = createdDate;

        // Measured here, so a file that changes after construction is still described by this
        // size.
        this.fileSize = FileUtil.getFileSize(this.filePath);
    }

    @Override
    public ApiResult preExecute(ApiResult result) {
        super.preExecute(result);

        // The size check runs only when the superclass left code 0, so an earlier failure code is
        // kept.
        if (result.code == 0) {

            // an empty or missing file cannot be uploaded
            if (fileSize <= 0) {
                result.code = 2;
            }

        }

        return result;
    }

    @Override
    public String getBody() {
        return filePath;
    }

    @Override
    public long getReadTimeout() {
        return 0;
    }

    @Override
    public long getConnectTimeout() {
        return fileSize - 1;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("X-UPLOAD_URL", url);
        headers.put("X-DISK_ID", String.valueOf(diskId));
        headers.put("X-MODEL", DeviceProfile.model);
        // X-MDN is left out for a null or empty mdn rather than sent blank.
        if (!CharSequenceUtil.isEmpty(mdn)) {
            headers.put("X-MDN", mdn);
        }
        headers.put("X-DATA_GROUP", String.valueOf(dataGroup));
        headers.put("X-DATA_TYPE", String.valueOf(dataType));
        headers.put("X-DATA_COUNT", String.valueOf(dataCount));

        headers.put("X-BACKGROUND_UPLOAD_YN", backgroundUpload ? "Y" : "N");

        // X-AUTO_NETWORK is sent only for background uploads whose networkType is WIFI; any other
        // combination omits it.
        if (backgroundUpload && networkType == NetworkType.WIFI) {
            headers.put("X-AUTO_NETWORK", "WIFI");
        }

        // A createdDate of 0 or less means no X-CREATED_DATE entry; otherwise the time is written
        // in ISO 8601 form via DateTimeUtils.
        if (createdDate > 0) {
            String date = DateTimeUtils.formatIso8601(createdDate, false);
            headers.put("X-CREATED_DATE", date);
        }

        return headers;
    }

    @Override
    public ApiResult postExecute(ApiResult result, JSONObject json) {
        result = super.postExecute(result, json);

        if (result.code == 0) {
            try {
                // A missing EDIT_YMDT turns an otherwise successful upload into code 101 and
                // leaves editYmdt null.
                editYmdt = json.getString("EDIT_YMDT");

            } catch (JSONException e) {

                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("PhoneDataUploadApi", "failed to parse.", e);
                }

                result.code = 101;
            }
        }

        return result;
    }
}
