/*
 * Fetches a list of share tickets through "GetRecvShareTicketList", sending an empty body. finish
 * turns each TICKET_LIST entry into ticket data that keeps only the ticket key and the folder
 * name. The other fields are still read, so an entry that lacks any of them fails the whole parse
 * and sets the code to 101.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;

import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.net.task.ApiResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecvShareTicketListApi extends ShareApiRequest {

    public GetRecvShareTicketListApi() {
        super("GetRecvShareTicketList");
    }

    @Override
    public JSONObject buildParams() {
        // The request takes no parameters.
        return new JSONObject();
    }

    /**
     * Created fresh on each successful finish, and null before the first one.
     */
    public ArrayList<SharedFolderFragment.SharedFolderTicketData> tickets;

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code == 0) {

            tickets = new ArrayList<>();

            try {

                JSONArray array = response.getJSONArray("TICKET_LIST");

                for (int i = 0, l = array.length(); i < l; i++) {
                    JSONObject o = array.getJSONObject(i);

                    SharedFolderFragment.SharedFolderTicketData data = new SharedFolderFragment.SharedFolderTicketData();
                    // values read without being kept still fail the parse when missing
                    o.getLong("SHARE_TICKET_ID");
                    // ticketId holds the string SHARE_TICKET_KEY, not the numeric SHARE_TICKET_ID.
                    data.ticketId = o.getString("SHARE_TICKET_KEY");
                    // ticketOwnerName is filled from FOLDER_NAME, not from OWNER_NICKNAME.
                    data.ticketOwnerName = o.getString("FOLDER_NAME");
                    o.getString("OWNER_NICKNAME");
                    o.getInt("PERMISSION");
                    DateTimeUtils.parseIso8601(o.getString("CREATED_YMDT")).getTime();
                    DateTimeUtils.parseIso8601(o.getString("EXPIRED_YMDT")).getTime();

                    tickets.add(data);
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("ShareFolderGetRecvShareTicketApi", "failed to parse.", e);
                // tickets keeps the entries parsed before the failing one.
                result.code = 101;
            }

        }

        return result;
    }
}
