/*
 * Asks the share service to make an existing folder a share folder, sending only that folder's
 * FOLDER_ID; a JSONException while building is logged at error level and yields a null body, and
 * the reply is left to the base class.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateShareFolderApi extends ShareApiRequest {
    public final FileData folder;
    public CreateShareFolderApi(FileData folder) {
        super("CreateShareFolder");
        this.folder = folder;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("FOLDER_ID", folder.folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCreateShareFolderApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
