/*
 * Deletes club contents by sending the club id and a CONTENT_LIST holding one object per content
 * id, in list order.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClubContentRequest extends ClubApiRequest {

    public final long clubId;
    public final List<Long> contentIds;

    public DeleteClubContentRequest(long clubId, List<Long> contentIds) {
        super("DeleteClubContent");
        this.clubId = clubId;
        // Keeps a reference to the caller's list rather than a copy, so edits made before
        // buildParams runs appear in the body.
        this.contentIds = contentIds;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject json = new JSONObject();
        // An empty id list yields an empty CONTENT_LIST array rather than an omitted key.
        JSONArray jsonArray = new JSONArray();
        try {
            json.put("CLUB_ID", clubId);
            for (Long contentId : contentIds) {
                JSONObject item = new JSONObject();
                item.put("CLUB_CONTENT_ID", contentId);
                jsonArray.put(item);
            }
            json.put("CONTENT_LIST", jsonArray);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("ClubDeleteClubContentApi", "failed to make body", e);
            return null;
        }
        return json;
    }
}
