/*
 * Sends a share folder id, a file id and a password to the "CheckPassword" share API to check a
 * file's password. The reply is handled by inherited code only.
 */
package app.share.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

/**
 * 공유폴더 파일의 비밀번호를 확인한다.
 */
public class CheckPasswordApi extends ShareApiRequest {

    public final long shareFolderId;

    public final long fileId;

    public final String password;

    public CheckPasswordApi(long shareFolderId, long fileId, String password) {
        super("CheckPassword");
        this.shareFolderId = shareFolderId;
        this.fileId = fileId;
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SHARE_FOLDER_ID", shareFolderId);
            body.put("FILE_ID", fileId);
            // Put as given. With org.json, putting a null value removes the key, so a null
            // password leaves PASSWORD out of the body.
            body.put("PASSWORD", password);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCheckPasswordApi", "failed to make body", e);
            }
            return null;
        }
        return body;
    }
}
