/*
 * Sends a password to the CreateHiddenDisk operation on the secret API. On a zero result code, it
 * builds a HiddenDisk from the returned disk id, root folder id, name, capacity, usage, secret
 * token and expiry. The created disk is read from the public hiddenDisk field after finish.
 */
package app.hidden.api;

import android.util.Log;

import app.files.results.HiddenDisk;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateHiddenDiskApi extends ContentResponseTask {
    private static final String TAG = "CreateHiddenDiskApi";

    public final String password;

    public HiddenDisk hiddenDisk;

    public CreateHiddenDiskApi(String password) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "CreateHiddenDisk");
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            // The password goes into the body exactly as given.
            body.put("PASSWORD", this.password);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                // All seven keys are read before the HiddenDisk is created. A missing or
                // non-numeric value therefore gives code 101 and leaves hiddenDisk unassigned by
                // this call rather than half filled.
                long diskId = json.getLong("DISK_ID");
                long rootFolderId = json.getLong("ROOT_FOLDER_ID");
                String name = json.getString("NAME");
                long capacity = json.getLong("CAPACITY");
                long usage = json.getLong("USAGE");
                String secretToken = json.getString("SECRET_TOKEN");
                long expireTime = json.getLong("EXPIRE");

                this.hiddenDisk = new HiddenDisk();

                this.hiddenDisk.diskId = diskId;
                this.hiddenDisk.rootFolderId = rootFolderId;
                this.hiddenDisk.name = name;
                this.hiddenDisk.capacity = capacity;
                this.hiddenDisk.usage = usage;
                this.hiddenDisk.secretToken = secretToken;
                this.hiddenDisk.expireTime = expireTime;
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }
}
