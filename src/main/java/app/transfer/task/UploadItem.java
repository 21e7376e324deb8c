/*
 * Upload task for one local file. It records the destination folder, file type, overwrite and
 * auto-upload flags and MediaStore id, saves them to an extra JSON object and restores them from a
 * cursor. createFolderRequest and createFileRequest build the two upload calls for the disk id
 * held in preferences. createFileRequest needs a trId and fullPath from its caller and returns a
 * local error result without them. getLocation gives the image loader a thumbnail source over the
 * local file, and createResult supplies the UploadResult that getResult and toContentValues cast
 * to.
 */
package app.transfer.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cloud.files.api.TrashResults;
import app.content.model.LocalFileItem;
import app.content.model.MediaCategory;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.LocalThumbnailSource;
import app.image.source.ThumbnailSource;
import app.cloud.network.NetworkType;
import app.net.task.ApiResult;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;
import app.upload.listener.ProgressListener;
import app.util.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadItem extends TransferTask {

    public final long parentFolderId;
    public final FileType fileType;
    public final File uploadFile;
    public final boolean overwrite;
    public final boolean autoUpload;
    /**
     * lastProgress and folderInfo are copied by both copy constructors but are never saved to the
     * extra JSON, so an item restored from a cursor starts with 0 and null.
     */
    public long lastProgress;
    public final long mediaStoreId;
    public String parentFolderName;
    public Pair<String, Boolean> folderInfo;
    /**
     * extraData is neither copied nor persisted.
     */
    public Object extraData;
    /** Creation time of the file being sent (ms), set by FileUploadTask before the upload request. */
    public long createdTime;

    /**
     * createdTime and extraData are not copied, so a copy starts with 0 and null for them.
     */
    public UploadItem(UploadItem origin) {
        super(origin);
        this.parentFolderId = origin.parentFolderId;
        this.uploadFile = origin.uploadFile;
        this.autoUpload = origin.autoUpload;
        this.overwrite = origin.overwrite;
        this.fileType = origin.fileType;
        this.mediaStoreId = origin.mediaStoreId;
        this.folderInfo = origin.folderInfo;
        this.lastProgress = origin.lastProgress;
        this.parentFolderName = origin.parentFolderName;
    }

    @Override
    public TransferTask copy() {
        // Delegates to copyUploadItem, which subclasses override, so copy() keeps the runtime
        // type.
        return copyUploadItem();
    }

    public UploadItem copyUploadItem() {
        return new UploadItem(this);
    }

    public UploadItem(File uploadFile, long parentFolderId, String parentFolderName, boolean overwrite) {
        // lastModified, name and size are read from the file once, here. getFileLength reads the
        // length again on every call.
        super(Kind.UPLOAD, uploadFile.lastModified(), uploadFile.getName(), uploadFile.length());
        this.parentFolderId = parentFolderId;
        this.parentFolderName = parentFolderName;
        this.uploadFile = uploadFile;
        this.autoUpload = false;
        this.overwrite = overwrite;
        // The File and TaskListener constructors all set mediaStoreId to -1; only cursor restore
        // and copies carry another value.
        this.mediaStoreId = -1;
        this.fileType = FileType.fromFileName(uploadFile.getName());
    }

    public UploadItem(File uploadFile, boolean overwrite) {
        super(Kind.UPLOAD, uploadFile.lastModified(), uploadFile.getName(), uploadFile.length());
        // The destination is the root folder id held in preferences at construction time.
        // parentFolderName stays null.
        this.parentFolderId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId();
        this.uploadFile = uploadFile;
        this.autoUpload = true;
        this.overwrite = overwrite;
        this.mediaStoreId = -1;
        this.fileType = FileType.fromFileName(uploadFile.getName());
    }

    public UploadItem(TaskListener localFile, boolean overwrite) {
        // localFile must be a LocalFileItem; any other TaskListener throws ClassCastException on
        // these casts.
        super(Kind.AUTO_UPLOAD, ((LocalFileItem)localFile).modifiedTime, ((LocalFileItem)localFile).name, ((LocalFileItem)localFile).size);
        this.parentFolderId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId();
        this.uploadFile = new File(((LocalFileItem)localFile).path);
        this.autoUpload = true;
        this.overwrite = overwrite;
        this.mediaStoreId = -1;
        this.fileType = FileType.fromFileName(((LocalFileItem)localFile).name);
    }

    public boolean isUploadable() {
        return true;
    }

    public UploadItem(Kind kind, Cursor cursor) throws JSONException {
        super(kind, cursor);
        JSONObject fields = parseExtraFields(cursor);
        this.parentFolderId = fields.getLong("parent_folder_id");
        this.uploadFile = new File(fields.getString("upload_file_path"));
        // The codes match FileType.typeCode, so a value saved by buildExtraFields maps back to the
        // same constant. UNKNOWN is saved as -1, lands in default and becomes UNKNOWN again.
        switch (fields.getInt("file_type")) {
            case 0: this.fileType = FileType.PHOTO; break;
            case 1: this.fileType = FileType.VIDEO; break;
            case 2: this.fileType = FileType.MUSIC; break;
            case 3: this.fileType = FileType.RECORD; break;
            case 4: this.fileType = FileType.DOCUMENT; break;
            case 5: this.fileType = FileType.PHONE_DATA; break;
            case 6: this.fileType = FileType.ETC; break;
            default: this.fileType = FileType.UNKNOWN; break;
        }
        // These getters throw JSONException when a key is missing, and the whole restore fails.
        this.autoUpload = fields.getBoolean("is_auto_upload");
        this.overwrite = fields.getBoolean("is_overwrite");
        this.mediaStoreId = fields.getLong("file_media_store_id");
        // optString returns "" for a missing key. Because put drops a null value, a null
        // parentFolderName comes back as "".
        this.parentFolderName = fields.optString("parent_folder_name");
    }

    public UploadItem withParentFolderName(String parentFolderName) {
        return new UploadItem(this, parentFolderName);
    }

    public UploadItem(UploadItem origin, String parentFolderName) {
        super(origin, parentFolderName);
        this.parentFolderId = origin.parentFolderId;
        this.uploadFile = origin.uploadFile;
        this.autoUpload = origin.autoUpload;
        this.overwrite = origin.overwrite;
        this.fileType = origin.fileType;
        this.mediaStoreId = origin.mediaStoreId;
        this.folderInfo = origin.folderInfo;
        this.lastProgress = origin.lastProgress;
        this.parentFolderName = origin.parentFolderName;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        // The cast expects result to hold the UploadResult that createResult builds; its uploadUri
        // fills the url column.
        UploadResult uploadResult = (UploadResult) result;
        values.put("url", uploadResult.uploadUri);
        return values;
    }

    @Override
    public JSONObject buildExtraFields() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("parent_folder_id", parentFolderId);
            extra.put("upload_file_path", uploadFile.getAbsolutePath());
            // Stored as typeCode, not ordinal, so reordering the enum does not change how saved
            // rows are read.
            extra.put("file_type", fileType.typeCode);
            extra.put("is_auto_upload", autoUpload);
            extra.put("is_overwrite", overwrite);
            extra.put("file_media_store_id", mediaStoreId);
            extra.put("parent_folder_name", parentFolderName);
        } catch (JSONException ignore) {}
        return extra;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.FOLDER;
    }

    @Override
    public ThumbnailSource getLocation() {
        return new LocalThumbnailSource() {

            @Override
            public long getTotalSize() {
                return mediaStoreId;
            }

            @Override
            public File getFile() {
                // Builds a new File from the stored path on each call.
                return new File(uploadFile.getPath());
            }

            @Override
            public MediaCategory getMediaCategory() {
                return MediaCategory.fromMediaType(fileType);
            }

            @Override
            public String getRemotePath() {
                // The key uses the size, time and name captured at construction, so it exists
                // before and during the upload. The download items instead read the finished file.
                return ImageCacheManager.buildCacheKey(fileSize, lastModified, fileName);
            }

            @Override
            public boolean isDefaultEnabled() {
                // File.getName never returns null, so unlike the download items no null check is
                // needed.
                String name = Utilities.stripCbeExtension(uploadFile.getName()).toLowerCase();
                return name.endsWith(".gif");
            }
        };
    }

    @Override
    public TaskResult getResult() {
        return (UploadResult)result;
    }

    @Override
    public TaskResult createResult() {
        // Supplies the UploadResult type that getResult and toContentValues cast to.
        return new UploadResult();
    }

    public String getFilePath() {
        return uploadFile.getAbsolutePath();
    }

    public long getFileLength() {
        return uploadFile.length();
    }

    public TrashResults.DetailedResult createFolderRequest(long mediaStoreId, boolean isDecr, String fullPath) {
        // Uses the disk id from preferences plus this item's parentFolderId, fileName, overwrite
        // and autoUpload; mediaStoreId, isDecr and fullPath come from the caller.
        return CloudApplication.getInstance().getAppComponent().getAppConfig().uploadFileChunk(
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), this.parentFolderId,
                fileName, mediaStoreId, overwrite, autoUpload, isDecr, fullPath);
    }

    public TrashResults.NamedTimedResult createFileRequest(String trId, String fullPath, long mediaStoreId, long lastModifiedTime, boolean isDecr,
                    long chunkSize, long offset, boolean isUseCellular, NetworkType networkType, ProgressListener callback, long sTimeMillis, long eTimeMillis) {
        // A null trId or fullPath returns a result with ApiResult code 11003 and zeroed fields,
        // without any network call.
        if(trId == null || fullPath == null) {
            return new TrashResults.NamedTimedResult(new ApiResult(11003, null), 0L, null, 0L, 0L, null);
        }

        return CloudApplication.getInstance().getAppComponent().getAppConfig().uploadFile(
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), trId,
                fullPath, parentFolderId, getFilePath(), overwrite, autoUpload, isDecr,
                mediaStoreId, lastModifiedTime, chunkSize, offset, isUseCellular, networkType, callback, sTimeMillis, eTimeMillis);
    }

    /**
     * Local classification stored with each upload; typeCode is the value persisted under
     * file_type.
     */
    public enum FileType {
        UNKNOWN(-1),
        PHOTO(0),
        VIDEO(1),
        MUSIC(2),
        RECORD(3),
        DOCUMENT(4),
        PHONE_DATA(5),
        ETC(6); // 일치하는 분류가 없을경우
        public int typeCode;

        FileType(int typeCode) {
            this.typeCode = typeCode;
        }

        public static FileType fromFileName(String fileName) {
            // Maps by the ordinal of app.util.FileType, so reordering that enum's constants
            // changes the result. Ordinals 1 to 5 map here, with ordinal 2 giving MUSIC and 4
            // giving VIDEO; any other ordinal gives ETC, so UNKNOWN is never returned.
            switch (app.util.FileType.fromPath(fileName).ordinal()) {
                case 1: return PHOTO;
                case 2: return MUSIC;
                case 3: return RECORD;
                case 4: return VIDEO;
                case 5: return DOCUMENT;
                default: break;
            }
            return ETC;
        }
    }
}
