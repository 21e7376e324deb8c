/*
 * Lists the users of a share folder through the "GetSharedFolderUserList" share API and parses
 * USER_LIST into ShareFolderUserData objects. The constructor's folder id is sent as
 * SHARE_FOLDER_ID, not FOLDER_ID. users is filled only after the inherited finish returns code 0.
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
 * 공유사용자 목록을 조회한다.
 */
public class GetSharedFolderUserListApi extends ShareApiRequest {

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
    public GetSharedFolderUserListApi(long folderId) {
        super("GetSharedFolderUserList");
        this.folderId = folderId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            // The id passed as folderId goes out under the SHARE_FOLDER_ID key.
            body.put("SHARE_FOLDER_ID", folderId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharedFolderUserListApiTask", "failed to make body", e);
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
            // The reply must contain SHARING_FOLDER_ID as a number. Otherwise getLong throws and
            // no user is parsed.
            final long sharingFolderId = resParams.getLong("SHARING_FOLDER_ID");
            // USER_LIST is required; if it is missing, the code becomes 101 and users stays empty.
            final JSONArray sharingUserData = resParams.getJSONArray("USER_LIST");
            final int sharingUserCount = sharingUserData.length();
            for (int index = 0; index < sharingUserCount; index++) {
                final JSONObject sharingUserJson = sharingUserData.getJSONObject(index);
                final ShareFolderUserData user = ShareFolderUserData.fromJson(sharingUserJson);
                users.add(user);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetSharedFolderUserListApiTask", "failed to parse.", e);
            }
            // Users added before a bad entry stay in the list.
            result.code = 101;
        }

        return result;
    }
}
