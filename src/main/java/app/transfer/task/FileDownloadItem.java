/*
 * Download task for a file described by a FileData entry and a local destination file, with the
 * file id kept and persisted as file_id. createRequest resumes into the temporary file when it
 * already exists. getLocation gives the image loader the finished local file only once the
 * transfer state is SUCCESS. HiddenFolderDownloadItem and ShareFolderDownloadItem extend it and
 * override copy2, so copy() keeps their type.
 */
package app.transfer.task;

import android.database.Cursor;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.PreferenceImageSource;
import app.image.source.ThumbnailSource;
import app.story.download.TransferStatus;
import app.upload.listener.ProgressListener;
import app.util.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadItem extends DownloadItem {

    public final long fileId;

    public FileDownloadItem(FileDownloadItem origin) {
        super(origin);
        this.fileId = origin.fileId;
    }

    @Override
    public TransferTask copy() {
        // Goes through copy2, which subclasses override, so the copy has the caller's runtime type
        // and callers of copy2 get a FileDownloadItem without a cast.
        return copy2();
    }

    public FileDownloadItem copy2() {
        return new FileDownloadItem(this);
    }

    public FileDownloadItem(FileData fileData, File localFile) {
        // Every field comes from fileData except the destination, which is localFile's absolute
        // path. The temporary path is made by DownloadItem.
        super(fileData.thumbnailUri, localFile.getAbsolutePath(), fileData.modifiedYmdt,
                fileData.fileName, fileData.fileSize, fileData.downloadUri);
        this.fileId = fileData.fileId;
    }

    @Override
    public OperationResult createRequest(ProgressListener callback) {
        File tempFile = new File(tempFilePath);
        // 임시폴더에 이미 다운받은 파일이 있다면 오프셋처리
        if (tempFile.exists()) {
            // Example: with fileSize 1000 and 400 bytes already in the temporary file, the offsets
            // passed are 400 and 999, the last byte index. With no file, both offsets are 0.
            return CloudApplication.getInstance().getAppComponent().getAppConfig().uploadLocalFile(
                    ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), url, fileId, tempFile.getAbsolutePath(),
                    fileSize, null, tempFile.length(), fileSize - 1L, callback);
        }
        else{
            return CloudApplication.getInstance().getAppComponent().getAppConfig().uploadLocalFile(
                    ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), url, fileId, tempFile.getAbsolutePath(),
                    fileSize, null, 0L, 0L, callback);
        }
    }

    public FileDownloadItem(Cursor cursor) throws JSONException {
        super(cursor);
        JSONObject fields = parseExtraFields(cursor);
        // file_id is required; getLong throws JSONException for a row that lacks it.
        this.fileId = fields.getLong("file_id");
    }

    @Override
    public JSONObject buildExtraFields() {
        JSONObject extra = super.buildExtraFields();
        try {
            extra.put("file_id", fileId);
        } catch (JSONException ignore) {}
        return extra;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.FOLDER;
    }

    @Override
    public ThumbnailSource getLocation() {
        return new PreferenceImageSource() {

            @Override
            public File getFile() {
                // Only a SUCCESS state yields the local file. Any other state returns null, and
                // callers such as getRemotePath must handle that.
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
            public long getDeviceId() {
                return fileId;
            }

            @Override
            public long getParentId() {
                return fileSize;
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
                // The cache key comes from the downloaded file's current length, modified time and
                // name. It is null until SUCCESS and changes if the file changes.
                return file == null
                        ? null
                        : ImageCacheManager.buildCacheKey(file.length(), file.lastModified(), file.getName());
            }

            @Override
            public final MediaCategory getMediaCategory() {
                // The category follows the extension of fileName, not the file's content.
                return MediaCategory.fromExtension(fileName);
            }

            @Override
            public boolean isDefaultEnabled() {
                if (fileName == null) {
                    return false;
                }

                String name = Utilities.stripCbeExtension(fileName).toLowerCase();
                return name.endsWith(".gif");
            }
        };
    }
}
