/*
 * Builds an extract-file request for one file in a share folder, sending SHARE_FOLDER_ID,
 * TARGET_PARENT_FOLDER_ID and FILE_ID. Unlike the other requests in this package it extends
 * BaseExtractFileApi, passing that constructor the share API URL from AppConfig and the string
 * share, and it leaves handling of the reply to that base class.
 */
package app.share.api;

import android.util.Log;

import app.cloud.api.request.BaseExtractFileApi;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractFileApi extends BaseExtractFileApi {
    public final long shareFolderId;
    public final long targetParentFolderId;
    public final long fileId;

    public ExtractFileApi(long shareFolderId, long targetParentFolderId, long fileId) {
        super(AppConfig.getShareApiUrl(), "share");
        this.shareFolderId = shareFolderId;
        this.targetParentFolderId = targetParentFolderId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_FOLDER_ID", shareFolderId);
            params.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);
            params.put("FILE_ID", fileId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderExtractFileApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
