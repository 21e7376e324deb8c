/*
 * Sorts a media list into items already on the server and local items, then either queues the
 * local files on the shared transfer manager or runs them through the single shared uploader,
 * reporting results on the main thread. Each item the uploader finishes gets a sync record written
 * through the DAO and a change broadcast. Downloads of downloadable items into an output folder
 * are queued after a storage permission check. A static map also holds short-lived objects under
 * generated keys, which expire through a delayed main-thread removal and are all dropped when the
 * cache reports an update.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import app.cache.listener.CacheListener;
import app.cloud.dao.MediaDao;
import app.content.model.MediaCategory;
import app.content.model.SyncedMediaItem;
import app.content.model.SyncRecord;
import app.di.activities.AppComponent;
import app.error.ValidationException;
import app.permission2.PermissionManager;
import app.receiver.ImageVideoReceiver;
import app.story.download.CloudTransferManager;
import app.story.download.FileUploader;
import app.story.download.TransferFactory;
import app.toast.CloudToast;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;
import app.transfer.task.TransferTask.Kind;
import app.transfer.task.UploadItem;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MediaTransferUtil implements CacheListener {
    public static Handler mainHandler;
    public MediaDao transferManager;
    /**
     * Part of each generated key, so two keys made in the same nanosecond with the same random
     * value still differ.
     */
    public static final AtomicLong requestCounter = new AtomicLong();
    /**
     * Shared by putTemporaryWithTimeout, takeTemporary, the delayed expiry runnables and onUpdate.
     */
    public static final HashMap<String, Object> pendingResults = new HashMap<>();

    /**
     * A cache update empties the whole temporary map, so any key handed out earlier then yields
     * null from takeTemporary.
     */
    @Override
    public void onUpdate() {
        pendingResults.clear();
    }

    private MediaTransferUtil(MediaDao transferMgr) {
        this.transferManager = transferMgr;
    }

    public static MediaTransferUtil getInstance() {
        return InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the DAO is fetched from the
         * application component at that point, not when MediaTransferUtil loads.
         */
        public static MediaTransferUtil instance = new MediaTransferUtil(((AppComponent) CloudApplication.getInstance().getPreferences()).getJsonFactory());
    }

    public interface TransferCallback {
        void onComplete(int resultCode, ArrayList<MediaData> mediaList, List<Long> uniqueIds);
    }

    /**
     * execute passes skipExisting as transfer's isUpload and forceDownload as isDownload; with
     * both left false, server items pass straight to the callback and local items go through the
     * shared uploader.
     */
    public static class TransferTask {
        public TransferCallback callback;
        public boolean forceDownload = false;
        public List<MediaData> mediaList;
        public boolean skipExisting = false;

        private TransferTask(List<MediaData> mediaList) {
            this.mediaList = mediaList;
        }

        public void execute() {
            getInstance().transfer(this.mediaList, this.skipExisting, this.forceDownload, this.callback);
        }
    }

    public static TransferTask createTask(List<MediaData> mediaList) {
        return new TransferTask(mediaList);
    }

    /**
     * An empty list returns at once and the callback is never called. With isDownload false, items
     * are split into server and local lists and items that are neither are dropped. For example, 2
     * server items and 1 local item give serverList 2 and localList 1, so the local file is
     * uploaded. With isDownload true, every item goes to localList and server items are not
     * reported first.
     */
    public final void transfer(List<MediaData> mediaList, boolean isUpload, boolean isDownload, TransferCallback callback) {
        int i;
        UploadItem upload;
        if (!mediaList.isEmpty()) {
            ArrayList<MediaData> localList = new ArrayList();
            ArrayList<MediaData> serverList = new ArrayList();
            HashSet<Long> serverIdSet = new HashSet();
            if (isDownload) {
                localList.addAll(mediaList);
            } else {
                for (MediaData mediaData : mediaList) {
                    if (mediaData.isOnServer()) {
                        serverIdSet.add(mediaData.getId());
                        serverList.add(mediaData);
                    } else if (mediaData.isLocal()) {
                        localList.add(mediaData);
                    }
                }
                // Every item is already on the server, so code 0 is reported without starting any
                // transfer.
                if (serverList.size() == mediaList.size()) {
                    notifyResult(callback, Integer.valueOf(0), serverList, new ArrayList(serverIdSet));
                    return;
                }
            }
            if (localList.size() > 0) {
                FileUploader fileUploader;
                List<app.transfer.task.TransferTask> tasks = new ArrayList();
                for (i = 0; i < localList.size(); i++) {
                    MediaData mediaData = localList.get(i);

                    // Only possible to fail in isDownload mode; non-local items get no upload task
                    // and are skipped.
                    if (mediaData.isLocal()) {
                        upload = TransferFactory.createUpload(mediaData.getLocalFile(), isDownload);
                    } else {
                        upload = null;
                    }
                    if (upload != null) {
                        // extraData is set only on the uploader path, and onChunkDone below relies
                        // on it: its instanceof check needs the MediaData object to come back with
                        // each finished chunk.
                        if (!isUpload) {
                            upload.extraData = mediaData;
                        }
                        tasks.add(upload);
                    }
                }
                // The batch is handed to the transfer queue and the method returns without calling
                // the callback, so server items found above are not reported on this path.
                if (isUpload) {
                    CloudTransferManager.Holder.instance.enqueueAsync(Kind.UPLOAD, tasks);
                    return;
                }
                // Captures serverList and serverIdSet, so the final report holds both the items
                // found on the server up front and each item finished by this batch.
                FileUploader.UploadCallback uploadCb = new FileUploader.UploadCallback() {
                    @Override
                    public void onProgress(int progress, int totalFiles, int currentFile) {
                    }

                    @Override
                    public void onChunkDone(Object object, TaskResult taskResult) {
                        // Any failure while recording an item is swallowed, so that item is left
                        // out of serverList but the batch continues.
                        if (object instanceof MediaData) {
                            try {
                                MediaData mediaData = (MediaData) object;
                                handleSuccess(mediaData, taskResult);
                                // Ids of -1 or below stay out of the id list, though the item
                                // itself is still reported.
                                if (mediaData.getId() > -1) {
                                    serverIdSet.add(mediaData.getId());
                                }
                                serverList.add(mediaData);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        try {
                            MediaTransferUtil.notifyResult(callback, Integer.valueOf(0), serverList, new ArrayList(serverIdSet));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(int i) {
                        try {
                            MediaTransferUtil.notifyResult(callback, Integer.valueOf(i), serverList, new ArrayList(serverIdSet));
                        } catch (Exception e) {
                        }
                    }

                    // Builds a SyncRecord from the UploadResult: fileId goes into retryTime,
                    // fileName into remotePath, plus the local modified time and a hash of the
                    // local file; sentBytes is set only for video and image items. The record is
                    // inserted against the local path, and the change broadcast is sent only when
                    // the insert returns true.
                    public final void handleSuccess(MediaData mediaData, TaskResult result) {
                        if (result != null && (result instanceof UploadResult)) {
                            UploadResult uploadResult = (UploadResult) result;

                            long fileId = uploadResult.fileId;
                            String fileNameStr = uploadResult.fileName;
                            SyncRecord syncRecord = new SyncRecord();
                            syncRecord.retryTime = fileId;
                            syncRecord.remotePath = fileNameStr;
                            syncRecord.modifiedTime = mediaData.getModifiedTime().getTime();
                            syncRecord.name = Utilities.getFileHash(mediaData.getLocalFile());
                            if ((mediaData.getCategory() == MediaCategory.VIDEO || mediaData.getCategory() == MediaCategory.IMAGE)) {
                                syncRecord.sentBytes = mediaData.getFileSize();
                            }
                            try {
                                if (MediaTransferUtil.this.transferManager.insertInTransaction(SyncedMediaItem.fromSyncRecord(syncRecord), mediaData.getLocalFile().getAbsolutePath())) {
                                    ImageVideoReceiver.sendImageVideoChangedBroadcast();
                                }
                            } catch (Exception e) {
                                // A DAO failure is only logged; the gallery update below and the
                                // addition to serverList still happen.
                                if (Logger.isLoggable(Log.WARN)) {
                                    Logger.warn("MediaTransferUtil", "[handleOnSuccess]", e);
                                }
                            }
                            if (mediaData instanceof GalleryMediaData) {
                                ((GalleryMediaData) mediaData).serverData.applyServerInfo(syncRecord, true);
                            }
                        }
                    }

                };
                fileUploader = FileUploader.UploaderHolder.INSTANCE;
                // cancelUpload is called on the shared uploader before its currentTask field is
                // overwritten, so the new batch takes that single slot.
                fileUploader.cancelUpload();

                fileUploader.currentTask = fileUploader.new UploadTask(tasks, uploadCb, -1, -1);
                fileUploader.currentTask.executeOnExecutor(fileUploader.executor, new Void[0]);
                return;
            } else {
                // localList is empty here, so the callback gets the server items and their ids.
                notifyResult(callback, Integer.valueOf(0), serverList, new ArrayList(serverIdSet));
                return;
            }
        }
    }

    /**
     * Posts to the application's main handler even when called on the main thread, so onComplete
     * always runs later on that handler; a null callback means nothing is posted.
     */
    public static void notifyResult(final TransferCallback callback, final Integer result, final ArrayList<MediaData> localList, final List<Long> serverIdList) {
        if (callback != null) {
            CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(result, localList, serverIdList);
                }
            });
        }
    }

    public static boolean downloadSingle(MediaData mediaData, File outputFile) throws ValidationException {
        return download(Collections.singletonList(mediaData), outputFile);
    }

    /**
     * Returns false for an empty list, or when filterFolders returns as many items as were given,
     * in which case a short toast is shown. Otherwise it returns true, even if no item was
     * downloadable and nothing was queued.
     */
    public static boolean download(List<MediaData> mediaList, File outputFile) throws ValidationException {
        if (mediaList.isEmpty()) {
            return false;
        }
        ArrayList<MediaData> downloadList = new ArrayList();
        if (!mediaList.isEmpty()) {
            for (MediaData mediaData : mediaList) {
                if (mediaData.isDownloadable()) {
                    downloadList.add(mediaData);
                }
            }
        }
        if (CloudUtils.filterFolders(mediaList).size() == mediaList.size()) {
            CloudToast.showResource(R.string.common_exist_file_device_desc, Toast.LENGTH_SHORT);
            return false;
        }
        if (downloadList.size() > 0) {
            // Checked only when something will be queued, and it throws with the permission set
            // rather than returning false.
            if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
                throw new ValidationException(PermissionManager.storagePermissions);
            }
            List<app.transfer.task.TransferTask> tasks = new ArrayList();
            for (MediaData mediaData : downloadList) {
                // Each file goes to outputFile/getFileName(); club items take the path as a
                // string, others as a File.
                tasks.add(mediaData instanceof ClubMediaData ? TransferFactory.fromClubMedia((ClubMediaData) mediaData, new File(outputFile, mediaData.getFileName()).getAbsolutePath()) : TransferFactory.forMedia(mediaData, new File(outputFile, mediaData.getFileName())));
            }
            CloudTransferManager.Holder.instance.enqueueAsync(Kind.DOWNLOAD, tasks);
        }
        return true;
    }

    /**
     * Uses a 500 ms lifetime, so takeTemporary must be called within that window.
     */
    public static <T> String putTemporary(T data) {
        return putTemporaryWithTimeout(data, 500);
    }

    // Keeps the data under a generated key; the entry is dropped after timeoutMs.
    public static <T> String putTemporaryWithTimeout(final T data, long timeoutMs) {
        // Nothing is stored for null data, and the null key later makes takeTemporary return null.
        if (data == null) {
            return null;
        }
        // Created lazily and shared by all later calls; the expiry runnables run on the main
        // looper.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Example: a key k stored at time t returns the data from takeTemporary(k) before t+500 ms
        // and null after, because the runnable below removes it.
        final String key = CommonUtils.md5(System.nanoTime() + "MediaTransferUtil" + Math.random() + requestCounter.incrementAndGet());
        pendingResults.put(key, data);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaTransferUtil.takeTemporary(key);
            }
        }, timeoutMs);
        return key;
    }

    /**
     * Reading removes the entry, so a second call with the same key returns null. When the expiry
     * runnable fires after a read, its removal of the missing key changes nothing. The unchecked
     * cast means a wrong T fails only where the caller uses the value.
     */
    public static <T> T takeTemporary(String key) {
        if (key == null) {
            return null;
        }
        T value = (T) pendingResults.get(key);
        pendingResults.remove(key);
        return value;
    }
}
