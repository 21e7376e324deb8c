/*
 * Upload task into a shared folder. It adds the share folder id to UploadItem, persists it as
 * share_folder_id, and sends both upload calls through the device-info service with that id and
 * parentFolderId. Items built from a File never overwrite, and every copy method returns this
 * type.
 */
package app.transfer.task;

import android.database.Cursor;

import com.skt.prod.cloud.application.CloudApplication;

import app.cloud.files.api.TrashResults;
import app.net.task.ApiResult;
import app.cloud.network.NetworkType;
import app.upload.listener.ProgressListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFolderUploadItem extends UploadItem {

    public final long shareFolderId;

    public ShareFolderUploadItem(ShareFolderUploadItem origin) {
        super(origin);
        this.shareFolderId = origin.shareFolderId;
    }

    /**
     * copyUploadItem, copy and withParentFolderName are all overridden so every copy stays this type.
     */
    @Override
    public UploadItem copyUploadItem() {
        return new ShareFolderUploadItem(this);
    }

    @Override
    public TransferTask copy() {
        return new ShareFolderUploadItem(this);
    }

    public ShareFolderUploadItem(File uploadFile, long parentFolderId
            , String parentFolderName, long shareFolderId) {
        // overwrite is fixed to false here. UploadItem's four-argument constructor sets autoUpload
        // to false and mediaStoreId to -1.
        super(uploadFile, parentFolderId, parentFolderName, false);
        this.shareFolderId = shareFolderId;
    }

    public ShareFolderUploadItem(Kind kind, Cursor cursor) throws JSONException {
        // kind is passed through from the caller rather than fixed, unlike the File constructor,
        // where UploadItem uses Kind.UPLOAD.
        super(kind, cursor);
        JSONObject fields = parseExtraFields(cursor);
        this.shareFolderId = fields.getLong("share_folder_id");
    }

    public ShareFolderUploadItem(ShareFolderUploadItem origin, String parentFolderName) {
        super(origin, parentFolderName);
        this.shareFolderId = origin.shareFolderId;
    }

    @Override
    public UploadItem withParentFolderName(String parentFolderName) {
        return new ShareFolderUploadItem(this, parentFolderName);
    }

    @Override
    public JSONObject buildExtraFields() {
        JSONObject extra = super.buildExtraFields();
        try {
            extra.put("share_folder_id", shareFolderId);
        } catch (JSONException ignore) {}
        return extra;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.SHARE_FOLDER;
    }

    @Override
    public TrashResults.NamedTimedResult createFileRequest(String trId, String fullPath, long mediaStoreId, long lastModifiedTime, boolean isDecr, long chunkSize,
                                                       long offset, boolean isUseCellular, NetworkType networkType, ProgressListener callback, long sTimeMillis, long eTimeMillis) {
        // A missing trId or fullPath returns a result carrying ApiResult code 11003, and no
        // request is made.
        if(trId == null || fullPath == null) {
            return new TrashResults.NamedTimedResult(new ApiResult(11003, null), 0L, null, 0L, 0L, null);
        }

        // isDecr, isUseCellular and networkType are not passed on. The share folder id, file path
        // and overwrite are.
        return CloudApplication.getInstance().getAppComponent().getDeviceInfo().uploadItem(
                trId, parentFolderId, shareFolderId,
                fullPath, getFilePath(), overwrite,
                mediaStoreId, lastModifiedTime, chunkSize, offset, callback, sTimeMillis, eTimeMillis);
    }

    @Override
    public TrashResults.DetailedResult createFolderRequest(long mediaStoreId, boolean isDecr, String fullPath) {
        // isDecr and fullPath are not used; the request takes only the two folder ids, fileName
        // and mediaStoreId.
        return CloudApplication.getInstance().getAppComponent().getDeviceInfo().checkUpload(
                shareFolderId, parentFolderId,
                fileName, mediaStoreId, false);
    }
}
