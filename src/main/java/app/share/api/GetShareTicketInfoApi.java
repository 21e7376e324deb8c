/*
 * Looks up a share ticket by key through the "GetShareTicketInfo" share API. After a successful
 * reply it stores the ticket id, the owner's nickname, the folder name and the permission value in
 * public fields. Those fields are meaningful only when finish returns code 0.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공유 티켓 정보를 조회한다.
 */
public class GetShareTicketInfoApi extends ShareApiRequest {

    public final String shareTicketKey;

    /**
     * The fields below keep their defaults of 0 or null until finish parses a successful reply.
     */
    public long ticketId;
    public String ownerNickname;
    public String folderName;
    public int permission;

    /**
     * Class constructor.
     *
     * @param shareTicketKey 공유 티켓 키
     */
    public GetShareTicketInfoApi(String shareTicketKey) {
        super("GetShareTicketInfo");
        this.shareTicketKey = shareTicketKey;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("SHARE_TICKET_KEY", shareTicketKey);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetShareTicketInfoApi", "failed to make body", e);
            }
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject resParams) {
        result = super.finish(result, resParams);
        if (result.code != 0) {
            return result;
        }
        try {
            // All four keys are required; the first missing or mistyped one ends parsing.
            ticketId = resParams.getLong("SHARE_TICKET_ID");
            ownerNickname = resParams.getString("OWNER_NICKNAME");
            folderName = resParams.getString("FOLDER_NAME");
            permission = resParams.getInt("PERMISSION");
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetShareTicketInfoApi", "failed to parse.", e);
            }
            // Fields assigned before the failing key keep their parsed values, and the code
            // becomes 101.
            result.code = 101;
        }

        return result;
    }
}
