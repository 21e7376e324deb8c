/*
 * Asks the DeleteHiddenDisk operation on the secret API to remove the disk with the given id,
 * sending the secret token with it. Only the request body is built here. The response is handled
 * entirely by the inherited finish, so callers check the returned code.
 */
package app.hidden.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHiddenDiskApi extends ContentResponseTask {
    private static final String TAG = "DeleteHiddenDiskApi";

    public final long diskId;
    public final String secretToken;

    public DeleteHiddenDiskApi(String secretToken, long diskId) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "DeleteHiddenDisk");
        this.secretToken = secretToken;
        this.diskId = diskId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("DISK_ID", this.diskId);
            body.put("SECRET_TOKEN", this.secretToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to make body", e);
            }
            return null;
        }

        return body;
    }
}
