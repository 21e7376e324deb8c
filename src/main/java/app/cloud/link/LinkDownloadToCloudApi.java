/*
 * Sends a DownloadToCloud request that names a link by its key and the folder that should receive
 * its contents, with no response handling beyond the superclass.
 */
package app.cloud.link;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

public class LinkDownloadToCloudApi extends LinkApi {

    public final String linkKey;
    public final long targetFolderId;

    public LinkDownloadToCloudApi(String linkKey, long targetFolderId) {
        super("DownloadToCloud");

        this.linkKey = linkKey;
        this.targetFolderId = targetFolderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("LINK_KEY", linkKey);
            params.put("TARGET_PARENT_FOLDER_ID", targetFolderId);

            return params;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LinkDownloadToCloudApiTask", "failed to parse.", e);
            }
        }

        // Returned only when a JSONException stopped the body from being built; otherwise the
        // two-field object is returned above.
        return null;
    }
}
