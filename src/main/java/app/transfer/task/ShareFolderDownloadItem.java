/*
 * Download task for a file inside a shared folder. On top of FileDownloadItem it keeps the share
 * folder id, taken from FileData and persisted as share_folder_id, and passes it with the file id
 * to the transferRange request. getLocation returns a Ref built on CloudObjectImageSource that
 * reports the local file only after a successful transfer.
 */
package app.transfer.task;

import android.database.Cursor;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.api.request.OperationResult;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.CloudObjectImageSource;
import app.image.source.ThumbnailSource;
import app.story.download.TransferStatus;
import app.upload.listener.ProgressListener;
import app.util.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFolderDownloadItem extends FileDownloadItem {

    public final long shareFolderId;

    public ShareFolderDownloadItem(ShareFolderDownloadItem origin) {
        super(origin);
        this.shareFolderId = origin.shareFolderId;
    }

    @Override
    public TransferTask copy() {
        return new ShareFolderDownloadItem(this);
    }

    @Override
    public FileDownloadItem copy2() {
        return new ShareFolderDownloadItem(this);
    }

    public ShareFolderDownloadItem(FileData fileData, File localFile) {
        super(fileData, localFile);
        // The FileDownloadItem part sets url, the paths and fileId first; only shareFolderId is
        // read here.
        this.shareFolderId = fileData.shareFolderId;
    }

    @Override
    public OperationResult createRequest(ProgressListener callback) {
        File tempFile = new File(tempFilePath);
        // 임시폴더에 이미 다운받은 파일이 있다면 오프셋처리
        if (tempFile.exists()) {
            // Same range rule as the other file downloads. For example, 250 of 1000 bytes in the
            // temporary file gives 250 to 999; with no file the offsets are 0 and 0.
            return CloudApplication.getInstance().getAppComponent().getDeviceInfo().transferRange(
                    url, fileId, fileSize, tempFile.getAbsolutePath(),
                    shareFolderId, null, tempFile.length(), fileSize - 1L, callback);
        }
        else{
            return CloudApplication.getInstance().getAppComponent().getDeviceInfo().transferRange(
                    url, fileId, fileSize, tempFile.getAbsolutePath(),
                    shareFolderId, null, 0L, 0L, callback);
        }
    }

    public ShareFolderDownloadItem(Cursor cursor) throws JSONException {
        super(cursor);
        JSONObject fields = parseExtraFields(cursor);
        // share_folder_id is required, and getLong throws JSONException without it. The parent
        // constructors have already read file_id and the paths from the same JSON.
        this.shareFolderId = fields.getLong("share_folder_id");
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
    public ThumbnailSource getLocation() {
        return new Ref() {

            @Override
            public File getFile() {
                // Any state other than SUCCESS returns null.
                if (state != TransferStatus.SUCCESS) {
                    return null;
                }
                return new File(localFilePath);
            }

            @Override
            public String getSubPath() {
                return null;
            }

            @Override
            public String getLocalPath() {
                return url;
            }

            @Override
            public String getThumbnailPath() {
                return thumbnailUri;
            }

            @Override
            public String getRemotePath() {
                File file = getFile();
                // The key uses the current file's length, modified time and name, and is null
                // while getFile returns null.
                return file == null
                        ? null
                        : ImageCacheManager.buildCacheKey(file.length(), file.lastModified(), file.getName());
            }

            @Override
            public boolean isDefaultEnabled() {
                if (fileName == null) {
                    // A null fileName returns false before stripCbeExtension is called.
                    return false;
                }

                String name = Utilities.stripCbeExtension(fileName).toLowerCase();
                return name.endsWith(".gif");
            }
        };
    }

    /** The image source that getLocation hands out; its fetch reads the ids from owner. */
    public abstract class Ref extends CloudObjectImageSource {
        /**
         * Ref is a non-static inner class, so each Ref holds the item that created it; owner
         * exposes that reference.
         */
        public final ShareFolderDownloadItem owner = ShareFolderDownloadItem.this;
    }
}
