/*
 * Uploads a list of transfer items one by one on a dedicated single-thread executor. uploadBatch
 * runs an UploadTask with no callback and blocks until it returns, then hands back its result code
 * and last upload result. The task starts a HandlerThread in onPreExecute, passes its handler and
 * an UploadProgressListener to each FileUploadTask, forwards published progress to the callback,
 * and quits the thread in onPostExecute or onCancelled. cancelUpload cancels whatever task
 * currentTask holds and flags its running transfer.
 */
package app.story.download;

import app.concurrent.ThreadFactoryBuilder;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import app.base.AppContext;
import e.a.a.b.a.support.ExecutableTask;
import app.cache.listener.CacheListener;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.folder.inject.CloudFolderManager;
import app.di.activities.AppComponent;
import app.cloud.network.NetworkType;
import app.share.api.ShareFolderApi;
import app.sharefolder.ShareFolder;
import app.startup.BaseCloudApplication;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;
import app.transfer.task.TransferTask;
import app.transfer.task.UploadItem;
import app.common.CollectionUtil;
import sync.TransferSync;
import app.util2.ValidatorUtil;
import com.skt.prod.cloud.application.CloudApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUploader implements CacheListener {
    public UploadTask currentTask;
    public final ExecutorService executor;
    public final MediaDao mediaDao;
    public final CloudFolderManager folderManager;
    public final ShareFolder shareFolder;
    public final CloudFileApiClient trashResults;
    public final ShareFolderApi shareResults;

    private FileUploader(MediaDao mediaDao, CloudFolderManager folderManager, ShareFolder shareFolder, CloudFileApiClient trashResults, ShareFolderApi shareResults) {
        this.mediaDao = mediaDao;
        this.folderManager = folderManager;
        this.shareFolder = shareFolder;
        this.trashResults = trashResults;
        this.shareResults = shareResults;
        ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
        tfb.setNameFormat("uploader-%d");
        tfb.setDaemon(false);
        tfb.setPriority(Thread.MAX_PRIORITY);
        // One non-daemon, highest-priority thread named uploader-N, so batches on this instance
        // never run in parallel.
        this.executor = Executors.newSingleThreadExecutor(tfb.build());
    }

    /**
     * Blocks the caller until the task finishes; any exception while waiting is reported as code 2
     * with no result. offset and size become the task's rangeStart and rangeEnd.
     */
    public Pair<Integer, UploadResult> uploadBatch(List<TransferTask> items, long offset, long size) {
        UploadTask task = new UploadTask(items, null, offset, size);
        try {
            task.executeOnExecutor(this.executor, new Void[0]).get();
        } catch (Exception e) {
            return new Pair(Integer.valueOf(2), null);
        }
        return new Pair(Integer.valueOf(task.resultCode), task.uploadResult);
    }

    @Override
    public void onUpdate() {
        CloudApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                FileUploader.this.cancelUpload();
            }
        });
    }

    /**
     * Besides cancelling the task, it flags the FileUploadTask in progress, since that transfer
     * runs inside doInBackground.
     */
    public void cancelUpload() {
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            if (this.currentTask.transferTask != null) {
                this.currentTask.transferTask.cancelled = true;
            }
        }
    }

    /**
     * resultCode starts at 1, so an empty list or one with no UploadItem ends as an error;
     * uploadResult keeps the last item's result.
     */
    public class UploadTask extends ExecutableTask {
        public UploadCallback callback;
        public List<TransferTask> items;
        public Handler handler;
        public HandlerThread handlerThread;
        public int processed;
        public long rangeEnd;
        public long rangeStart;
        public int resultCode;
        public FileUploadTask transferTask;
        public UploadResult uploadResult;

        public UploadTask(List<TransferTask> list, UploadCallback callback, long rangeStart, long rangeEnd) {
            this.resultCode = 1;
            this.rangeStart = -1;
            this.rangeEnd = -1;
            this.items = list;
            this.callback = callback;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Lets UploadProgressListener publish progress through this task from the transfer
         * callback.
         */
        public static void publish(UploadTask task, Object[] values) {
            task.publishProgress(values);
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (isCancelled()) {
                return null;
            }
            UploadProgressListener uploadCallback = new UploadProgressListener(this);
            for (TransferTask item : this.items) {
                // Items that are not UploadItem are skipped and not counted in processed.
                if (item instanceof UploadItem) {
                    int i = 1;
                    this.processed++;
                    UploadItem uploadItem = (UploadItem) item;
                    this.transferTask = new FileUploadTask(uploadItem, NetworkType.ANY, uploadCallback, this.handler, FileUploader.this.mediaDao, this.rangeStart, this.rangeEnd);
                    this.uploadResult = this.transferTask.call();
                    // A null result counts as code 1.
                    if (this.uploadResult != null) {
                        i = this.uploadResult.code;
                    }
                    this.resultCode = i;
                    // 51200 counts as a successful upload
                    if (this.resultCode != 0 && this.resultCode != 51200) {
                        // On failure, an item that still got an uploadUri is synced alone through
                        // TransferSync, then the rest of the batch is abandoned.
                        if (this.uploadResult != null && !ValidatorUtil.isEmpty(this.uploadResult.uploadUri)) {
                            List<UploadItem> newItem = new ArrayList();
                            uploadItem.result = this.uploadResult;
                            newItem.add(uploadItem);
                            TransferSync.syncTransferResults(FileUploader.this.folderManager, FileUploader.this.shareFolder, FileUploader.this.trashResults, FileUploader.this.shareResults, newItem);
                        }
                        return null;
                    } else if (isCancelled()) {
                        return null;
                    } else {
                        if (this.callback != null) {
                            this.callback.onChunkDone(uploadItem.extraData, this.uploadResult);
                        }
                        // 51200 is turned into 0 after onChunkDone, so the final report treats it
                        // as success.
                        if (this.resultCode == 51200) {
                            this.resultCode = 0;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (this.callback != null) {
                switch (this.resultCode) {
                    case 0:
                        this.callback.onFinished();
                        break;
                    default:
                        this.callback.onError(this.resultCode);
                        break;
                }
            }
            // Clearing currentTask and quitting the HandlerThread happen here and in onCancelled,
            // whichever ends the task.
            FileUploader.this.currentTask = null;
            if (this.handlerThread != null) {
                this.handlerThread.quit();
            }
        }

        @Override
        public void onPreExecute() {
            this.handlerThread = new HandlerThread("FileUploader");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // values are item count, processed count and overall percent, as built by
            // UploadProgressListener.
            Integer[] progress = (Integer[]) values;
            if (this.callback != null) {
                this.callback.onProgress(progress[0].intValue(), progress[1].intValue(), progress[2].intValue());
            }
        }

        @Override
        public void onCancelled() {
            if (this.callback != null) {
                switch (this.resultCode) {
                    // A task cancelled after its last item succeeded still reports onFinished;
                    // otherwise onError gets 100004.
                    case 0:
                        this.callback.onFinished();
                        break;
                    default:
                        this.callback.onError(100004);
                        break;
                }
            }
            FileUploader.this.currentTask = null;
            if (this.handlerThread != null) {
                this.handlerThread.quit();
            }
        }
    }

    public static class UploaderHolder {
        /**
         * Built on first access from the application's component, through the private constructor.
         */
        public static final FileUploader INSTANCE = new FileUploader(((AppComponent) CloudApplication.getInstance().getPreferences()).getJsonFactory(), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getRepository(), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getStorage(), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getAppConfig(), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getDeviceInfo());
    }

    /**
     * onChunkDone gets each successful item's extraData and result; onProgress gets total items,
     * processed items and percent.
     */
    public interface UploadCallback {
        void onChunkDone(Object obj, TaskResult taskResult);

        void onError(int i);

        void onFinished();

        void onProgress(int i, int i2, int i3);
    }
}
