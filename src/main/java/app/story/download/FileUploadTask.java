/*
 * Uploads one local file to the cloud, possibly in several parts. execute checks the file,
 * refreshes common info if the last fetch is over a day old, and works out creation and
 * modification times, falling back to the media database or MediaStore for photos and videos. It
 * then sends a folder request whose reply supplies the upload URI and resume offset. While holding
 * a per-file-name monitor from the shared activeLocks map, it sends file requests part by part,
 * sized by RangeCache, until the last byte is sent. fromResponse and fromDetail turn the two
 * server replies into UploadResult values.
 */
package app.story.download;

import android.os.Handler;
import android.provider.MediaStore;
import android.util.Pair;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cache.base.CacheApplication;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.cloud.launch.CloudLaunchManager;
import app.cloud.network.NetworkType;
import app.content.model.ImageItem;
import app.content.model.SyncedMediaItem;
import app.content.model.VideoItem;
import app.media.cursor.WrappedCursor;
import app.permission2.PermissionManager;
import app.transfer.result.UploadResult;
import app.transfer.task.TransferTask.Kind;
import app.transfer.task.UploadItem;
import app.util.FileType;
import app.util.SeftParser;
import app.util2.CommonUtils;
import app.util2.DateTimeUtils;

import app.common.CollectionUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FileUploadTask extends TransferTask<UploadResult> {
    /**
     * Shared by all tasks: it maps a file name to an int[1] monitor, and that count is only read
     * or changed while synchronized on this map.
     */
    public static final HashMap<String, Object> activeLocks = new HashMap<>();
    public final UploadItem request;
    public final NetworkType networkType;
    public MediaDao mediaDao;
    /**
     * execute reads this as the modification time when it is positive.
     */
    public long startOffset = -1;
    /**
     * execute reads this as the creation time; when positive, it takes precedence over
     * startOffset.
     */
    public long endOffset = -1;
    /**
     * Set from the folder reply inside execute; every later result is copied from it.
     */
    public UploadResult result;

    public FileUploadTask(UploadItem request, NetworkType networkType, TaskCallback callback, Handler taskHandler, MediaDao mediaDao, long startOffset, long endOffset) {
        super(request, callback, taskHandler);
        this.request = request;
        this.networkType = networkType;
        this.mediaDao = mediaDao;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /**
     * startOffset and endOffset stay at -1, so execute takes both times from the file or the media
     * stores.
     */
    public FileUploadTask(OffsetItem offsetItem, NetworkType networkType, TaskCallback callback, Handler taskHandler, MediaDao mediaDao) {
        super(offsetItem, callback, taskHandler);
        this.request = (UploadItem) offsetItem.item;
        this.networkType = networkType;
        this.mediaDao = mediaDao;
    }

    /**
     * Classifies by path through FileType, so it also works on the bare file name that execute
     * passes in.
     */
    public static boolean isImageOrVideo(String filePath) {
        FileType fileType = FileType.fromPath(filePath);
        return fileType == FileType.IMAGE || fileType == FileType.VIDEO;
    }

    public static long resolveTimestamp(MediaDao mediaDao, File file) {
        String dirPath = file.getParent();
        String fileName = file.getName();

        // A synced-media record for the same directory and name wins over any MediaStore lookup.
        SyncedMediaItem mediaItem = mediaDao.getByDirectoryAndFileName(dirPath, fileName);
        if (mediaItem != null) {
            return mediaItem.getMaxLastModified();
        } else {
            HashSet<String> projection = new HashSet<>(Arrays.asList(ImageItem.imageProjection));
            projection.addAll(Arrays.asList(VideoItem.videoProjection));
            projection.add(MediaStore.Files.FileColumns.MEDIA_TYPE);

            // The path is bound as a selection argument; only the two media type constants are
            // placed in the SQL text.
            String selection = " (media_type="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR media_type="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND "
                    + MediaStore.Files.FileColumns.DATA + "=?";

            String[] selectionArgs = new String[]{file.getPath()};
            WrappedCursor cursor = null;

            // Query errors are swallowed, and the first row ordered by date modified ascending is
            // used when several match.
            try {
                cursor = CollectionUtil.query(
                        CacheApplication.getInstance(),
                        MediaStore.Files.getContentUri("external"),
                        projection.toArray(new String[projection.size()]),
                        selection,
                        selectionArgs,
                        MediaStore.MediaColumns.DATE_MODIFIED + " ASC");

                if (cursor != null && cursor.moveToFirst()) {
                    mediaItem = CollectionUtil.toMediaItem(cursor);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                // Closes the cursor on both the normal path and the error path.
                CommonUtils.closeQuietly(cursor);
            }

            // With no record found, the file's own lastModified is returned.
            return mediaItem == null ? file.lastModified() : mediaItem.getMaxLastModified();
        }
    }

    /**
     * 경로에 대한 업로드 시작하다.(이어받기)
     */
    @Override
    public UploadResult execute() {
        File file = new File(this.request.getFilePath());
        // A missing or unreadable file ends in the else branch at the bottom, where the code
        // depends on whether storage permissions are granted.
        if (file.exists() && file.canRead()) {
            // 4294967296 is 2^32 bytes (4 GiB); any longer file returns 101003 before any network
            // call.
            if (file.length() > 4294967296L) {
                return new UploadResult(101003);
            } else {
                long lastCallTime = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLastGetCommonInfoCallTime();
                long offsetTime = System.currentTimeMillis() - lastCallTime;
                // If more than a day has passed since the last common-info fetch, this thread
                // blocks until that task finishes; its failures are ignored and the upload goes
                // on.
                if(offsetTime > TimeUnit.DAYS.toMillis(1)) {
                    try {
                        CloudLaunchManager.InstanceHolder.instance.awaitCommonInfoTask();
                    } catch (InterruptedException | ExecutionException e) {
                    }
                }

                boolean photoVideoAutoCategorization = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhotoVideoAutoCategorization();
                // endOffset is the creation time and startOffset the modification time. Example:
                // endOffset 0 and startOffset 5000 gives 5000 for both. If both are -1, both start
                // as the file's lastModified; photos and videos then take their creation time from
                // resolveTimestamp, while other files lose auto-categorization.
                long dateCreated = this.endOffset;
                long dateModified;
                if (dateCreated > 0L) {
                    dateModified = this.startOffset;
                    if (dateModified <= 0L) {
                        dateModified = dateCreated;
                    }
                } else {
                    dateCreated = this.startOffset;
                    if (dateCreated <= 0L) {
                        dateModified = file.lastModified();
                        dateCreated = dateModified;
                        if (isImageOrVideo(file.getName())) {
                            dateCreated = resolveTimestamp(this.mediaDao, file);
                        } else {
                            photoVideoAutoCategorization = false;
                        }
                    } else {
                        dateModified = dateCreated;
                    }
                }

                // Stored on the request so that later code sees the same creation time that is
                // sent to the server.
                this.request.createdTime = dateCreated;

                String minFileCreatedTime = null;
                // A non-positive creation time leaves the ISO-8601 string null.
                if (dateCreated > 0L) {
                    minFileCreatedTime = DateTimeUtils.formatIso8601(dateCreated, false);
                }

                Pair<String, Boolean> folderInfo = new Pair<>(minFileCreatedTime, photoVideoAutoCategorization);
                this.request.folderInfo = folderInfo;

                long fileLength = this.request.getFileLength(); //filesize
                long end;
                // An empty file returns 101012; otherwise end starts at the last byte index, so a
                // 1000-byte file gives 999.
                if (fileLength == 0L) {
                    return new UploadResult(101012);
                } else {
                    end = fileLength - 1L;
                    // An interrupt before any request returns null rather than a result.
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    } else {
                        if (dateCreated > 0L) {
                            minFileCreatedTime = DateTimeUtils.formatIso8601(dateCreated, false);
                        }

                        // The folder request is made before the per-name lock is taken; only the
                        // reply handling and the part uploads below are serialized.
                        TrashResults.DetailedResult requestResult = this.request.createFolderRequest(fileLength, photoVideoAutoCategorization, minFileCreatedTime);

                        String fileName = file.getName();

                        // one lock object per file name, removed once no upload of that name is left
                        Object lock;
                        synchronized (activeLocks) {
                            lock = activeLocks.get(fileName);
                            if (lock == null) {
                                // its one int counts the uploads holding or waiting on it, as in ImageLoader
                                lock = new int[1];
                                activeLocks.put(fileName, lock);
                            }
                            ((int[]) lock)[0]++;
                        }

                        // The lock is keyed by file name, not by path, so uploads of same-named
                        // files from different folders also wait for each other.
                        synchronized (lock) {
                            try {
                                this.result = fromResponse(requestResult);
                                int resultCode = this.result.code;
                                UploadResult con;
                                // Only 0 and 51221 go on to the part uploads. For auto uploads,
                                // 51200 counts as success with code 0. Any other code is returned
                                // as is.
                                if (resultCode != 0 && resultCode != 51221) {
                                    if (this.request.autoUpload && resultCode == 51200) {
                                        con = new UploadResult(this.result);
                                        con.code = 0;
                                        con.completeTime = System.currentTimeMillis();
                                        return con;
                                    }

                                    con = this.result;
                                    return con;
                                }

                                this.request.isUploadable();
                                // This is true for any positive length, since a zero length
                                // returned earlier.
                                boolean uploadable = fileLength > 0;

                                // Resume point from the server; each loop clamps a negative value
                                // to 0.
                                long offset = this.result.offset;
                                String filePath = file.getAbsolutePath();
                                SeftParser.SeftInfo seftInfo = null;
                                // Only JPEG files are parsed; the parsed offset and length are
                                // sent with each part, and zeros are sent otherwise.
                                if (FileType.isJpeg(filePath)) {
                                    seftInfo = SeftParser.parse(filePath);
                                }

                                while (true) {
                                    long safeOffset = Math.max(0L, offset);
                                    // The part size depends on the total file length, not on the
                                    // offset. Example: a length of 10,000,000 and a part size of
                                    // 4,000,000 from offset 0 give end 3,999,999. A part size of
                                    // zero sends everything up to fullEnd in one request.
                                    long partSize = RangeCache.SingletonHolder.INSTANCE.lookupLength(fileLength);
                                    // fullEnd keeps the last byte index across loops, because end
                                    // is reset to it before each continue.
                                    long fullEnd = end;
                                    if (partSize > 0L) {
                                        end = Math.min(fullEnd, safeOffset + partSize - 1L);
                                    }

                                    try {
                                        // The interrupt checks before and after each part return
                                        // 100004 with the folder-reply fields.
                                        if (Thread.currentThread().isInterrupted()) {
                                            //thread 종료
                                            con = new UploadResult(this.result);
                                            con.code = 100004;
                                            return con;
                                        }

                                        TrashResults.NamedTimedResult uploadRank;
                                        UploadResult partResult;
                                        if (uploadable) {
                                            String uploadKey = this.result.uploadUri;
                                            String uploadFileName = this.result.fileName;
                                            // Auto-upload tasks ask the server to replace.
                                            boolean replace = this.request.kind == Kind.AUTO_UPLOAD;
                                            NetworkType networkType = this.networkType;
                                            long seftFileId;
                                            if (seftInfo != null) {
                                                seftFileId = seftInfo.offset;
                                            } else {
                                                seftFileId = 0L;
                                            }

                                            long seftDataLength;
                                            if (seftInfo != null) {
                                                seftDataLength = seftInfo.length;
                                            } else {
                                                seftDataLength = 0L;
                                            }

                                            uploadRank = this.request.createFileRequest(
                                                    uploadKey,
                                                    uploadFileName,
                                                    safeOffset,
                                                    end,
                                                    photoVideoAutoCategorization,
                                                    dateModified,
                                                    dateCreated,
                                                    replace,
                                                    networkType,
                                                    this.progressListener,
                                                    seftFileId,
                                                    seftDataLength);
                                        } else {
                                            // This branch ignores the part size and always asks
                                            // for everything up to the file's last byte.
                                            uploadRank = this.request.createFileRequest(
                                                    this.result.uploadUri,
                                                    this.result.fileName,
                                                    safeOffset,
                                                    this.request.getFileLength() - 1L,
                                                    photoVideoAutoCategorization,
                                                    dateModified,
                                                    dateCreated,
                                                    this.request.kind == Kind.AUTO_UPLOAD,
                                                    this.networkType,
                                                    this.progressListener,
                                                    seftInfo != null ? seftInfo.offset : 0L,
                                                    seftInfo != null ? seftInfo.length : 0L);
                                        }

                                        // fromDetail substitutes fileLength when the reply has no
                                        // offset.
                                        partResult = fromDetail(uploadRank, fileLength);
                                        if (Thread.currentThread().isInterrupted()) {
                                            con = new UploadResult(this.result);
                                            con.code = 100004;
                                            return con;
                                        }

                                        //업로드 완료 처리
                                        if (partResult.code == 0) { //요청 결과 성공
                                            // A part that ends short of fullEnd moves offset to
                                            // the server-reported value and loops after a 100 ms
                                            // pause; an interrupt during the pause returns 100004.
                                            if (end < fullEnd) {
                                                offset = partResult.offset;

                                                try {
                                                    Thread.sleep(100L);
                                                    end = fullEnd;
                                                    continue;
                                                } catch (InterruptedException e) {
                                                    con = new UploadResult(this.result);
                                                    con.code = 100004;
                                                    return con;
                                                }
                                            }

                                            // After the final part, the folder reply is copied,
                                            // and its folder, name, id, offset and upload key are
                                            // overwritten from the last part reply.
                                            UploadResult res = new UploadResult(this.result);
                                            res.setUploadInfo(
                                                    partResult.parentFolderId,
                                                    partResult.fileName,
                                                    partResult.fileId,
                                                    partResult.offset,
                                                    partResult.uploadKey);
                                            res.code = 0;
                                            return res;
                                        } else if (this.request.autoUpload && partResult.code == 51200) {
                                            con = new UploadResult(this.result);
                                            con.setUploadInfo(
                                                    partResult.parentFolderId,
                                                    partResult.fileName,
                                                    partResult.fileId,
                                                    partResult.offset,
                                                    partResult.uploadKey);
                                            con.code = 0;
                                            return con;
                                        }

                                        con = new UploadResult(this.result);
                                        con.code = partResult.code;
                                        return con;
                                    } catch (Exception e) {
                                        con = new UploadResult(this.result);
                                        con.code = 2;
                                        return con;
                                    }
                                }
                            } finally {
                                // Runs on every exit path; the monitor is dropped once no other
                                // upload of this name holds or waits on it.
                                synchronized (activeLocks) {
                                    if (--((int[]) lock)[0] == 0) {
                                        activeLocks.remove(fileName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return PermissionManager.hasPermissions(PermissionManager.storagePermissions) ?
                    new UploadResult(101001) : new UploadResult(100002);
        }
    }

    @Override
    public boolean canRetry() {
        // Auto-upload tasks report that they cannot be retried; other kinds report that they can.
        return this.request.kind != Kind.AUTO_UPLOAD;
    }

    /**
     * Fields are copied only for codes 0, 51200 and 51221, the codes that execute acts on; for any
     * other code, only the code is carried.
     */
    public final UploadResult fromResponse(TrashResults.DetailedResult response) {
        UploadResult uploadResult = new UploadResult();
        uploadResult.code = response.result.code;
        if (uploadResult.code == 0 || uploadResult.code == 51200 || uploadResult.code == 51221) {
            uploadResult.parentFolderId = response.parentFolderId;
            uploadResult.fileName = response.fileName;
            uploadResult.uploadUri = response.uploadUri;
            uploadResult.offset = response.offset;
            uploadResult.fileSize = response.fileSize;
            uploadResult.fileId = response.fileId;
        }

        return uploadResult;
    }

    /**
     * Only code 0 fills the upload info, and a null offset becomes fileLength.
     */
    public final UploadResult fromDetail(TrashResults.NamedTimedResult response, long fileLength) {
        UploadResult uploadResult = new UploadResult();
        uploadResult.code = response.result.code;
        if (uploadResult.code == 0) {
            uploadResult.setUploadInfo(response.parentFolderId, response.fileName, response.fileId, response.offset != null ? response.offset.longValue() : fileLength, response.uploadKey);
        }

        return uploadResult;
    }
}
