/*
 * Sends a received share ticket key to the "AcceptShareTicketByKey" share API and, after a
 * successful reply, copies the accepted folder's share folder id, folder id and name into public
 * fields. buildParams builds the request body. finish runs on the response and fills the fields
 * only when the inherited finish leaves code 0, so callers should read them only after a zero
 * result.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 받은 공유 폴더 초대를 수락한다.
 */
public class AcceptShareTicketApi extends ShareApiRequest {

    /**
     * Sent unchanged as SHARE_TICKET_KEY.
     */
    public final String shareTicketKey;

    public long shareFolderId;
    public long folderId;
    public String folderName;

    /**
     * Class constructor.
     *
     * @param shareTicketKey 공유 티켓 키
     */
    public AcceptShareTicketApi(String shareTicketKey) {
        super("AcceptShareTicketByKey");
        this.shareTicketKey = shareTicketKey;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SHARE_TICKET_KEY", shareTicketKey);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderAcceptShareTicketApi", "failed to make body", e);
            }
            // On a JSON failure the body is dropped and null is returned instead of a partial
            // body.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject resParams) {
        result = super.finish(result, resParams);
        // On a non-zero code the response is not read, and the fields keep their defaults of 0 or
        // null.
        if (result.code != 0) {
            return result;
        }
        try {
            shareFolderId = resParams.getLong("SHARE_FOLDER_ID");
            folderId = resParams.getLong("FOLDER_ID");
            folderName = resParams.getString("FOLDER_NAME");
            final int permission = resParams.getInt("PERMISSION");
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderAcceptShareTicketApi", "failed to parse.", e);
            }
            // Fields read before the failing key keep their values. For example, if FOLDER_NAME is
            // missing, shareFolderId and folderId are already set.
            result.code = 101;
        }

        return result;
    }
}
