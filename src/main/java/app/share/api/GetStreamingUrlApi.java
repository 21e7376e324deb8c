/*
 * Requests a streaming URL for a file in a share folder through the share API's "GetStreamingUrl"
 * code. startPosition and resolution go to BaseGetStreamingUrlApi. buildParams then adds the share
 * folder id, the file id and, if there is one, a password to the body the base class builds.
 */
package app.share.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.request.BaseGetStreamingUrlApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import app.util2.ValidatorUtil;

/**
 * 파일의 스트리밍 URL을 요청한다.
 */
public class GetStreamingUrlApi extends BaseGetStreamingUrlApi {

    public final long shareFolderId;

    public final long fileId;

    public final String password;

    public GetStreamingUrlApi(long shareFolderId, long fileId, String password, long startPosition, long resolution) {
        // startPosition and resolution are handed to the base class, which is left to place them
        // in the body.
        super(AppConfig.getShareApiUrl(), "share", "GetStreamingUrl", startPosition, resolution);
        this.shareFolderId = shareFolderId;
        this.fileId = fileId;
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        // Starts from the base class's body, so the keys below are added to the fields it has
        // already set.
        final JSONObject body = super.buildParams();
        try {
            body.put("SHARE_FOLDER_ID", shareFolderId);
            body.put("FILE_ID", fileId);
            // PASSWORD is sent only when ValidatorUtil.isEmpty says the password is not empty.
            if (!ValidatorUtil.isEmpty(password)) {
                body.put("PASSWORD", password);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderGetStreamingApi", "failed to make body", e);
            }
            return null;
        }
        return body;
    }
}
