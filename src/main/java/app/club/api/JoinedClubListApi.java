/*
 * Asks for the clubs the user has joined and accepts at most one. An empty CLUB_LIST leaves
 * joinedClub null with the code unchanged. More than one entry sets code 101, and exactly one
 * entry is converted by ClubJoinedClubData.fromJsonLeader.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinedClubListApi extends ClubApiRequest {
    public ClubJoinedClubData joinedClub;

    public JoinedClubListApi() {
        super("GetJoinedClubList");
    }

    @Override
    public JSONObject buildParams() {
        // The request needs no parameters, so an empty body is sent.
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code != 0) {
            return result;
        }

        try {
            JSONArray clubsArray = response.getJSONArray("CLUB_LIST");

            // 하나도 없는 경우 - 클럽이 없음
            if (clubsArray.length() == 0) {
                // The code is still 0 here, so callers must check joinedClub for null to tell that
                // there is no club.
                return result;
            }
            // 두개 이상이 있는 경우 - 서버 문제
            if (clubsArray.length() > 1) {
                result.code = 101;
                return result;
            }

            JSONObject clubObj = clubsArray.getJSONObject(0);
            joinedClub = ClubJoinedClubData.fromJsonLeader(clubObj);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetJoinedClubListApi", "failed to parse.", e);
            }
            // A JSONException, including one from fromJsonLeader, leaves joinedClub null and sets
            // code 101.
            result.code = 101;
        }

        return result;
    }
}
