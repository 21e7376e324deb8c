/*
 * Sends a folder id to the "GetSendShareTicketList" share API and turns the returned TICKET_LIST
 * into ShareFolderSendFolderTicketData objects. buildParams sends only FOLDER_ID. finish fills
 * tickets only after the inherited finish reports code 0.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.share.ShareFolderSendFolderTicketData;

import app.net.task.ApiResult;
import app.util2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 폴더의 보낸 공유 티켓 목록을 조회한다.
 */
public class GetSendShareTicketListApi extends ShareApiRequest {

    public final long folderId;

    /**
     * Null until a successful finish, then a new list each time.
     */
    public ArrayList<ShareFolderSendFolderTicketData> tickets;

    /**
     * Class constructor.
     *
     * @param folderId 폴더 식별아이디
     */
    public GetSendShareTicketListApi(long folderId) {
        super("GetSendShareTicketList");
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("FOLDER_ID", folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSendShareTicketListApi", "failed to make body", e);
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
        tickets = new ArrayList<ShareFolderSendFolderTicketData>();
        try {
            // TICKET_LIST is required. If it is missing, getJSONArray throws, tickets stays empty,
            // and the code becomes 101.
            final JSONArray ticketData = resParams.getJSONArray("TICKET_LIST");
            final int ticketCount = ticketData.length();
            for (int index = 0; index < ticketCount; index++) {
                // Each element must be a JSON object; any other element type throws and stops the
                // loop.
                final JSONObject ticketJson = ticketData.getJSONObject(index);
                final ShareFolderSendFolderTicketData ticket = ShareFolderSendFolderTicketData.fromJson(ticketJson);
                tickets.add(ticket);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSendShareTicketListApi", "failed to parse.", e);
            }
            // Tickets added before the failure stay in the list even though the code is now 101.
            result.code = 101;
        }

        return result;
    }
}
