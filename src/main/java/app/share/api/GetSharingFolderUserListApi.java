/*
 * Lists the users of one of the user's own share folders through the "GetSharingFolderUserList"
 * share API. It sends the folder as FOLDER_ID and parses USER_LIST into ShareFolderUserData
 * objects. users is set only after the inherited finish returns code 0.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.share.ShareFolderUserData;

import app.net.task.ApiResult;
import app.util2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 나의 공유 플더의 공유 사용자 목록을 조회한다.
 */
public class GetSharingFolderUserListApi extends ShareApiRequest {

    public final long folderId;

    /**
     * Null until a successful finish, then a new list each time.
     */
    public ArrayList<ShareFolderUserData> users;

    /**
     * Class constructor.
     *
     * @param folderId 폴더 식별아이디
     */
    public GetSharingFolderUserListApi(long folderId) {
        super("GetSharingFolderUserList");
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            // Sent under FOLDER_ID, while GetSharedFolderUserListApi uses SHARE_FOLDER_ID.
            body.put("FOLDER_ID", folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharingFolderUserListApi", "failed to make body", e);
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
        users = new ArrayList<ShareFolderUserData>();
        try {
            // USER_LIST must be present; if it is missing, users stays empty and the code becomes
            // 101.
            final JSONArray sharedUserData = resParams.getJSONArray("USER_LIST");
            final int sharedUserCount = sharedUserData.length();
            for (int index = 0; index < sharedUserCount; index++) {
                final JSONObject sharedUserJson = sharedUserData.getJSONObject(index);
                // Each array element must be a JSON object, or parsing stops at that element.
                final ShareFolderUserData user = ShareFolderUserData.fromJson(sharedUserJson);
                users.add(user);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharingFolderUserListApi", "failed to parse.", e);
            }
            // Users added before the failure stay in the list.
            result.code = 101;
        }

        return result;
    }
}
