/*
 * Asks the "CheckCreateShareFolder" share API whether a folder can become a share folder, sending
 * only its FOLDER_ID. The response is left to the inherited finish.
 */
package app.share.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

/**
 * 공유폴더 생성 가능 여부를 조회한다.
 */
public class CheckCreateShareFolderApi extends ShareApiRequest {

    public final long folderId;

    /**
     * Class constructor.
     *
     * @param folderId 폴더 식별아이디
     */
    public CheckCreateShareFolderApi(long folderId) {
        super("CheckCreateShareFolder");
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("FOLDER_ID", folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCheckCreateShareFolderApi", "failed to make body", e);
            }
            // On a JSON failure it returns null rather than a partial body.
            return null;
        }
        return body;
    }
}
