/*
 * Builds the KickUser request body with the club id and the target member's CLUB_USER_ID. It
 * overrides only buildParams, so handling of the reply is left to the inherited finish.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class KickUserApi extends ClubApiRequest {
    public final long clubId;
    public final long userId;

    public KickUserApi(long clubId, long userId) {
        super("KickUser");
        this.clubId = clubId;
        this.userId = userId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("CLUB_ID", clubId);
            param.put("CLUB_USER_ID", userId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubKickUserApiTask", "failed to make body", e);
            }

            // Returns null instead of a body that lacks either id.
            return null;
        }
        return param;
    }

}
