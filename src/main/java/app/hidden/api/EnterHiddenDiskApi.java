/*
 * Sends a password to the EnterHiddenDisk operation on the secret API. A zero result code yields a
 * fully filled HiddenDisk, parsed the same way as on creation. Other codes that come with a
 * response body fill in remainPasswordCount or emailEnabled instead, depending on which code came
 * back.
 */
package app.hidden.api;

import android.util.Log;

import app.files.results.HiddenDisk;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.CharSequenceUtil;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterHiddenDiskApi extends ContentResponseTask {
    private static final String TAG = "EnterHiddenDiskApi";

    public final String password;

    public HiddenDisk hiddenDisk;
    public int remainPasswordCount;
    public boolean emailEnabled;

    public EnterHiddenDiskApi(String password) {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "EnterHiddenDisk");
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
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
                // Every key is read before the HiddenDisk exists, so a missing one sets code 101
                // and assigns no disk.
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
        } else if (json != null) {
            if (result.code == 51904) {
                // optInt gives 0 when the key is missing or not a number.
                this.remainPasswordCount = json.optInt("REMAIN_PASSWORD_COUNT");
            } else if (result.code == 51900) {
                // optString gives an empty string for a missing key, which the check below skips,
                // so emailEnabled keeps its previous value. Any value other than Y sets it false.
                String emailYnStr = json.optString("EMAIL_YN");

                if (!CharSequenceUtil.isEmpty(emailYnStr)) {
                    this.emailEnabled = emailYnStr.equals("Y");
                }
            }
        }

        return result;
    }
}
