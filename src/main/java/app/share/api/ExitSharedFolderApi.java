/*
 * Leaves a shared folder identified by SHARE_FOLDER_ID. finish lets the base class set the result
 * first and then rewrites code 63101 to 0, the same mapping DeleteShareFolderApi applies; any
 * other code is returned exactly as the base class set it.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitSharedFolderApi extends ShareApiRequest {
    public final long sharedFolderId;

    public ExitSharedFolderApi(long sharedFolderId) {
        super("ExitSharedFolder");
        this.sharedFolderId = sharedFolderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_FOLDER_ID", sharedFolderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderExitSharedFolderApiTask", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        result = super.finish(result, jsonResponse);
        // error 63101 is reported as success
        if (result.code == 63101) {
            result.code = 0;
        }
        return result;
    }
}
