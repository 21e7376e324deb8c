/*
 * Sends a phone_data Delete request naming a disk, the data group and type, and the target VD id;
 * response handling is left to the superclass, so its result stands.
 */
package app.cloud.phone;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class PhoneDataDeleteApi extends ContentResponseTask {

    public final long diskId;
    public final int dataGroup;
    public final int dataType;
    public final String targetVdId;

    public PhoneDataDeleteApi(long diskId, int dataGroup, int dataType, String targetVdId) {
        super(AppConfig.getPhoneApiUrl(), "Fennedex", "phone_data", "Delete");

        this.diskId = diskId;
        this.dataGroup = dataGroup;
        this.dataType = dataType;
        this.targetVdId = targetVdId;
    }

    @Override
    public JSONObject buildParams() {
        // The four values are sent as given; targetVdId goes out as a string while the other three
        // go out as numbers.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("DISK_ID", diskId);
            jsonParams.put("TARGET_VD_ID", targetVdId);
            jsonParams.put("DATA_GROUP", dataGroup);
            jsonParams.put("DATA_TYPE", dataType);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataDeleteApi", "failed to make body", e);
            }
            // Null signals that no body could be built.
            jsonParams = null;
        }
        return jsonParams;
    }
}
