package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to unpack a zip file of a share folder into a folder of that share. The body
 * holds the share folder id, the target folder id and the zip's file id.
 */
public class UnzipShareFileApi extends ShareApiRequest {
    public final long sharingFolderId;
    public final long folderId;
    public final long fileId;

    public UnzipShareFileApi(long sharingFolderId, long folderId, long fileId) {
        super("UnzipShareFile");
        this.sharingFolderId = sharingFolderId;
        this.folderId = folderId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARING_FOLDER_ID", sharingFolderId);
            params.put("FOLDER_ID", folderId);
            params.put("FILE_ID", fileId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderUnzipShareFileApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
