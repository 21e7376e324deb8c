/*
 * Download task for a file of the hidden folder. It reuses FileDownloadItem's fields and
 * persistence, file_id included, but sends the request through the hidden-folder manager's
 * repository with that manager's token and member id. Its temporary files go under the hidden
 * transfer directory. copy and copy2 both return this type, and getLocation returns a Ref built on
 * HiddenFolderImageSource.
 */
package app.transfer.task;

import android.database.Cursor;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import app.api.request.OperationResult;
import app.di.activities.AppComponent;
import app.files.results.FileApiImpl;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.HiddenFolderImageSource;
import app.image.source.ThumbnailSource;
import app.story.download.TransferStatus;
import app.upload.listener.ProgressListener;
import app.util.Utilities;
import e.a.a.a.config.StoragePaths;

import java.io.File;

import org.json.JSONException;

public class HiddenFolderDownloadItem extends FileDownloadItem {

    public HiddenFolderDownloadItem(HiddenFolderDownloadItem origin) {
        super(origin);
    }

    @Override
    public TransferTask copy() {
        return new HiddenFolderDownloadItem(this);
    }

    @Override
    public FileDownloadItem copy2() {
        // Overridden as well as copy, so callers of copy2 also get this type.
        return new HiddenFolderDownloadItem(this);
    }

    public HiddenFolderDownloadItem(FileData fileData, File localFile) {
        super(fileData, localFile);
    }

    @Override
    public OperationResult createRequest(ProgressListener callback) {
        // The offsets follow the same rule as FileDownloadItem: from the temporary file's current
        // length to fileSize - 1 when the file exists, otherwise 0 and 0. Each call reads the
        // manager singleton again and takes its current remoteRepository, token and memberId. The
        // cast throws ClassCastException if the repository is not a FileApiImpl.
        File tempFile = new File(tempFilePath);
        // 임시폴더에 이미 다운받은 파일이 있다면 오프셋처리
        if (tempFile.exists()) {
            return ((FileApiImpl) ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository).uploadLocalFile(
                    ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token,
                    ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId, url, fileId, fileSize,
                    tempFile.getAbsolutePath(), null, tempFile.length(), fileSize - 1L, callback);
        }
        else{
            return ((FileApiImpl) ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository).uploadLocalFile(
                    ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token,
                    ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId, url, fileId, fileSize,
                    tempFile.getAbsolutePath(), null, 0L, 0L, callback);
        }
    }

    public HiddenFolderDownloadItem(Cursor cursor) throws JSONException {
        // This class has no extra keys of its own; file_id and the paths are read by the parent
        // constructors.
        super(cursor);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.HIDDEN_FOLDER;
    }

    @Override
    public ThumbnailSource getLocation() {
        return new Ref() {

            @Override
            public File getFile() {
                // Returns a file only after SUCCESS, so getRemotePath below is null before then.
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
                return file == null
                        ? null
                        : ImageCacheManager.buildCacheKey(file.length(), file.lastModified(), file.getName());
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

    @Override
    public String createTempPath() {
        // DownloadItem's constructors call this, so new items, and restored items without a saved
        // temporary path, get a name under hiddenTransferDir. A restored item with a saved path
        // keeps that path, and copies keep the origin's path.
        return new File(StoragePaths.hiddenTransferDir + System.nanoTime())
                .getAbsolutePath();
    }

    /** The image source that getLocation hands out; its fetch reads the ids from owner. */
    public abstract class Ref extends HiddenFolderImageSource {
        /**
         * Ref is a non-static inner class, so each Ref keeps the item that created it, published
         * here as owner.
         */
        public final HiddenFolderDownloadItem owner = HiddenFolderDownloadItem.this;
    }
}
