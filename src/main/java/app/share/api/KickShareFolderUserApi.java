/*
 * Removes a user from a share folder through the "KickShareFolderUser" share API. It sends the
 * folder id and the sharing folder id, and the reply is left to inherited handling.
 */
package app.share.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

/**
 * 공유폴더의 공유사용자를 삭제한다.
 */
public class KickShareFolderUserApi extends ShareApiRequest {

    public final long folderId;

    public final long sharingFolderId;

    public KickShareFolderUserApi(long folderId, long sharingFolderId) {
        super("KickShareFolderUser");
        this.folderId = folderId;
        this.sharingFolderId = sharingFolderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("FOLDER_ID", folderId);
            // Both ids are always sent, even when 0.
            body.put("SHARING_FOLDER_ID", sharingFolderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderKickShareFolderUserApi", "failed to make body", e);
            }
            // On a JSON failure it returns null rather than a partial body.
            return null;
        }
        return body;
    }
}
