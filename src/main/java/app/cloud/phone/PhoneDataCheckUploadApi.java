/*
 * Asks the phone-data service whether a file of a given data group, type and size may be uploaded
 * to a disk, and on success keeps the returned UPLOAD_URI. The request also reports the device
 * model and the id from Utilities.getPhoneId(). buildParams and finish share one failure pattern:
 * a JSON error yields a null body or result code 101.
 */
package app.cloud.phone;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import e.a.a.b.a.device.DeviceProfile;
import app.net.task.ApiResult;
import app.util.Utilities;
import app.util2.Logger;

public class PhoneDataCheckUploadApi extends ContentResponseTask {

    public final long diskId;
    public final int dataGroup;
    public final int dataType;
    public final long fileSize;

    /**
     * Set by finish only when the code is 0 and UPLOAD_URI is present; otherwise it keeps its
     * previous value.
     */
    public String uploadUri;

    public PhoneDataCheckUploadApi(long diskId, int dataGroup, int dataType, long fileSize) {
        super(AppConfig.getPhoneApiUrl(), "Fennedex", "phone_data", "CheckUpload");

        this.diskId = diskId;
        this.dataGroup = dataGroup;
        this.dataType = dataType;
        this.fileSize = fileSize;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("DISK_ID", diskId);
            jsonParams.put("MODEL", DeviceProfile.model);
            jsonParams.put("MDN", Utilities.getPhoneId());
            jsonParams.put("DATA_GROUP", dataGroup);
            jsonParams.put("DATA_TYPE", dataType);
            jsonParams.put("FILE_SIZE", fileSize);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataCheckUploadApi", "failed to make body", e);
            }

            // A failed put returns null rather than a partly filled object.
            jsonParams = null;
        }
        return jsonParams;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                // getString throws when the key is absent, and that is the only way parsing turns
                // a success into code 101.
                uploadUri = json.getString("UPLOAD_URI");

            } catch (JSONException e) {

                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("PhoneDataCheckUploadApi", "failed to parse.", e);
                }

                result.code = 101;
            }
        }

        return result;
    }
}
