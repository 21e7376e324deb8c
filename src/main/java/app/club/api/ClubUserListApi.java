/*
 * Loads a club's member list and picks out the caller's own entry. buildParams sends CLUB_ID.
 * finish reads the caller's CLUB_USER_ID and converts each USER_LIST entry with
 * ClubUserData.fromJson. It marks the entry whose clubUserId matches as currentUser and also keeps
 * it in users. A result still at code 0 after parsing therefore has a non-null currentUser.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.ClubUserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubUserListApi extends ClubApiRequest {
    public final long clubId;

    public ClubUserData currentUser;
    public ArrayList<ClubUserData> users;

    public ClubUserListApi(long clubId) {
        super("GetClubUserList");
        this.clubId = clubId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {

            body.put("CLUB_ID", clubId);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetUserListApi", "failed to make body", e);
            }
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code != 0) {
            return result;
        }

        try {

            long myUserId = response.getLong("CLUB_USER_ID");
            // A missing CLUB_USER_ID or USER_LIST throws here and ends in code 101.
            JSONArray usersArray = response.getJSONArray("USER_LIST");

            users = new ArrayList<ClubUserData>(usersArray.length());

            for (int i = 0; i < usersArray.length(); ++i) {
                JSONObject userObj = usersArray.getJSONObject(i);
                ClubUserData userData = ClubUserData.fromJson(clubId, userObj);

                // myUserId에 해당하는 사용자를 currentUser로 지정함
                if (userData.clubUserId == myUserId) {
                    currentUser = userData;
                }

                // 그리고 myUserData는 또한 users에도 포함함
                users.add(userData);
            }

            // 만약 currentUser가 목록에 없다면 문제가 있으므로 에러 처리함
            if (currentUser == null) {
                // users still holds the full converted list even though the code is now 101.
                result.code = 101;
            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetUserListApi", "failed to parse.", e);
            }
            // A failure partway through the loop leaves users holding only the entries converted
            // before it.
            result.code = 101;
        }

        return result;
    }
}
