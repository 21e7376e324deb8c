/*
 * Downloads cloud files, or their enlarged thumbnails, into one directory per hashed cache id and
 * records them in a disk LRU cache. Each FileData is wrapped in a DownloadRequest bound to the
 * default disk cache and passed to startTask, which cancels the previous task and runs a new
 * DownloadTask on the instance executor or the shared single-thread downloadExecutor. For each
 * request the task holds a per-id lock from the static fileLocks map. It reuses a complete file
 * already on disk or in the cache, or else fetches it through the category's API in createRequest,
 * and reports to the listener via the application handler. getCachedFile reads finished downloads
 * under the same locks.
 */
package app.story.download;

import app.concurrent.ThreadFactoryBuilder;

import android.os.AsyncTask;
import android.util.Log;

import app.api.request.OperationResult;
import e.a.a.b.a.support.ExecutableTask;
import e.a.a.a.b.l.disk.DiskCacheManager;
import e.a.a.a.b.l.disk.FileDiskCache;
import cloudapp.core.client.app.feature.cache.disk.lru.DiskLruCache;
import app.cache.listener.CacheListener;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.CloudFileApiClientImpl;
import e.a.a.a.config.StoragePaths;
import app.di.activities.AppComponent;
import app.cloud.link.FileApi;
import app.files.results.ApiResults;
import app.files.results.FileApiImpl;
import app.share.api.ShareFolderApi;
import app.share.api.ShareFolderApiImpl;
import app.util.CloudFileUtils;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.Logger;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class FileDownloader implements CacheListener {
    /**
     * Maps a cache id to the lock held while that id is checked or downloaded; every access
     * synchronizes on the map itself, and the holder removes the entry when it finishes the file.
     */
    public static final HashMap<String, ReentrantLock> fileLocks = new HashMap();
    /**
     * Used by instances without their own executor, which includes the singleton.
     */
    public static ExecutorService downloadExecutor;
    /**
     * True only for instances given an executor; it makes cacheDownloadDir the root instead of the
     * hidden or temp directory.
     */
    public final boolean altStorage;
    /**
     * startTask cancels this task before replacing it, so each instance leaves at most one task
     * uncancelled.
     */
    public DownloadTask currentTask;
    public final ExecutorService executor;

    /**
     * SCREENAIL fetches the thumbnail URL with "_big" appended, under its own cache id and a
     * "screenail_" file name prefix.
     */
    public enum DownloadKind {
        FILE,
        SCREENAIL
    }

    /**
     * onFileReady precedes a network fetch, onFileDownloaded follows each completed file, and
     * onSuccess or onError ends the batch; onError gets 100004 on cancellation.
     */
    public interface DownloadListener {
        void onError(int i);

        void onFileDownloaded(File file);

        void onFileReady(FileData fileData);

        void onSuccess();
    }

    /**
     * status is overwritten by every file that reaches an outcome, so without stopOnError a
     * failure followed by a success ends as 0; for example, statuses 2 then 0 give onSuccess.
     */
    public static class DownloadTask extends ExecutableTask {
        public final boolean altStorage;
        public DownloadKind kind;
        public DownloadListener listener;
        public List<DownloadRequest> requests;
        public int status;
        public final boolean stopOnError;

        public DownloadTask(DownloadKind kind, List<DownloadRequest> requests, DownloadListener listener, boolean altStorage, boolean stopOnError) {
            // Stays 1 when the list is empty or every file name is empty, since skipped files
            // never set it, and is then reported as onError(1).
            this.status = 1;
            this.kind = kind;
            this.requests = requests;
            this.listener = listener;
            this.altStorage = altStorage;
            this.stopOnError = stopOnError;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return runDownloads();
        }

        @Override
        public void onPostExecute(Object result) {
            if (this.listener != null) {
                // Reports once per batch: status 0 gives onSuccess, any other value gives onError
                // with that code.
                if (this.status == 0) {
                    this.listener.onSuccess();
                } else {
                    this.listener.onError(this.status);
                }
            }
        }

        @Override
        public void onCancelled() {
            if (this.listener != null) {
                this.listener.onError(100004);
            }
        }

        public Void runDownloads() {
            if (isCancelled()) {
                return null;
            }
            for (DownloadRequest req : this.requests) {
                FileData data = req.fileData;
                String name = FileDownloader.getFileName(this.kind, data);
                // Files without a display name are skipped without touching status or taking a
                // lock.
                if (CharSequenceUtil.isEmpty(name)) {
                    continue;
                }
                // The lock, the directory name and the cache entry all key on this id, the same
                // one getCachedFile computes.
                String cacheId = FileDownloader.buildCacheId(this.kind, data);
                ReentrantLock lock;
                // Repeats until this thread holds the lock that is still the map's entry for
                // cacheId, so no two tasks work on one id at once.
                while (true) {
                    // Get-or-create under the map monitor, so tasks asking for the same id share
                    // one lock object.
                    synchronized (FileDownloader.fileLocks) {
                        lock = FileDownloader.fileLocks.get(cacheId);
                        if (lock == null) {
                            lock = new ReentrantLock();
                            FileDownloader.fileLocks.put(cacheId, lock);
                        }
                    }
                    lock.lock();
                    // A lock that left the map while this task waited is released and the id is
                    // looked up again.
                    synchronized (FileDownloader.fileLocks) {
                        if (FileDownloader.fileLocks.get(cacheId) == lock) {
                            break;
                        }
                    }
                    lock.unlock();
                }
                try {
                    FileDiskCache cache = req.destination;
                    // A missing cache ends the whole batch with status 2 rather than skipping the
                    // file; the finally block still releases the lock.
                    if (cache == null) {
                        this.status = 2;
                        return null;
                    }
                    String rootPath;
                    // This root choice must match getCachedFile, which repeats it for FILE
                    // downloads to find the same path.
                    if (this.altStorage) {
                        rootPath = StoragePaths.cacheDownloadDir;
                    } else if (data.category == 2) {
                        rootPath = StoragePaths.hiddenDir;
                    } else {
                        rootPath = StoragePaths.tempDownloadDir;
                    }
                    File downloadDir = new File(rootPath + cacheId);
                    // A failed mkdirs is only logged; processing of the file continues.
                    if (!downloadDir.exists() && !downloadDir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
                        Logger.error("FileDownloader", "Failed to make dir. - " + downloadDir);
                    }
                    File destFile = CloudFileUtils.getUniqueFile(new File(rootPath + cacheId + File.separator + name), false);
                    if (destFile.exists()) {
                        // An existing FILE counts as complete only when its length equals
                        // fileSize, a SCREENAIL when it is non-empty; for example, with fileSize
                        // 2048 a 1024-byte leftover is deleted below and fetched again.
                        if (this.kind == DownloadKind.FILE && destFile.length() == data.fileSize
                                || this.kind == DownloadKind.SCREENAIL && destFile.length() > 0L) {
                            destFile.setLastModified(System.currentTimeMillis());
                            boolean existedInCache = false;
                            try {
                                // A null cacheRef target or an IOException both count as not
                                // cached, so the file is put into the cache again.
                                DiskLruCache diskCache = cache.cacheRef.get();
                                DiskLruCache.Snapshot entry;
                                if (diskCache != null) {
                                    entry = diskCache.get(cacheId);
                                } else {
                                    entry = null;
                                }
                                if (entry != null) {
                                    existedInCache = true;
                                }
                                // The snapshot is only needed to test presence, so it is closed
                                // right away.
                                if (entry != null) {
                                    entry.close();
                                }
                            } catch (IOException e) {
                                // treated as not cached yet
                            }
                            if (!existedInCache) {
                                cache.put(cacheId, destFile);
                            }
                            // continue still passes through finally, which drops the lock entry;
                            // status 0 keeps stopOnError from ending the batch.
                            this.status = 0;
                            notifyResult(destFile);
                            continue;
                        }
                        // A file of the wrong size is removed before fetching; a failed delete is
                        // only logged.
                        if (!destFile.delete() && Logger.isLoggable(Log.WARN)) {
                            Logger.warn("FileDownloader", "[DownloadTask][doInBackground] failed to delete already existing file.");
                        }
                    }
                    String absolutePath = destFile.getAbsolutePath();
                    // Asks the disk cache for cacheId at the destination path; a result whose
                    // length equals fileSize is used without any network request.
                    File file = cache.get(cacheId, absolutePath);
                    // Cancellation is checked before and after the cache lookup; returning here
                    // still runs finally, so the lock is released.
                    if (isCancelled()) {
                        return null;
                    }
                    if (file != null && file.length() == data.fileSize) {
                        this.status = 0;
                        notifyResult(new File(absolutePath));
                        continue;
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    if (this.listener != null) {
                        // onFileReady is posted only on this network path, never for files served
                        // from disk or cache.
                        CloudApplication.getInstance().getHandler().post(new FileReadyNotifier(this, data));
                    }
                    boolean success2 = false;
                    // createRequest returns null for unsupported cases, which maps to status 2
                    // below.
                    OperationResult ope = createRequest(data, absolutePath);
                    if (ope != null) {
                        try {
                            // Only code 0 stores the file in the cache under the same id and
                            // notifies the listener; any other code becomes the task status.
                            if (ope.result.code == 0) {
                                cache.put(FileDownloader.buildCacheId(this.kind, data), new File(absolutePath));
                            }
                            if (ope.result.code == 0) {
                                success2 = true;
                            }
                            if (success2) {
                                this.status = 0;
                                notifyResult(new File(absolutePath));
                            } else {
                                this.status = ope.result.code;
                            }
                        } catch (Exception e2) {
                            // An exception from the cache put or the notification turns the file
                            // into a failure with status 2.
                            this.status = 2;
                        }
                    } else {
                        this.status = 2;
                    }
                } finally {
                    // The lock leaves the map while still held, so a task waiting on it sees
                    // that it was removed and looks the id up again.
                    synchronized (FileDownloader.fileLocks) {
                        FileDownloader.fileLocks.remove(cacheId);
                    }
                    lock.unlock();
                    // With stopOnError the batch ends at the first failed file
                    if (this.status != 0 && this.stopOnError) {
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Picks the URL by kind and the API client by file category, writing to destPath. Returns
         * null when there is no URL, the thumbnail URL is empty or "N/A", or the category is 3.
         * Each branch passes the file's password only when encryptedYn is set.
         */
        public final OperationResult createRequest(FileData file, String destPath) {
            String url;
            switch (this.kind) {
                case SCREENAIL:
                    String thumbUrl = file.thumbnailUri;
                    if (!CharSequenceUtil.isEmpty(thumbUrl) && !"N/A".equals(thumbUrl)) {
                        url = thumbUrl + "_big";
                        break;
                    }
                    return null;
                default:
                    url = file.downloadUri;
                    break;
            }
            if (CharSequenceUtil.isEmpty(url)) {
                return null;
            }
            String password;
            switch (file.category) {
                // Category 2 goes through the hidden folder manager, using its token and member
                // id.
                case 2:
                    ApiResults fileApi = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository;
                    String token = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token;
                    long memberId = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId;
                    long fileId2 = file.fileId;
                    long fileSize = file.fileSize;
                    if (!file.encryptedYn) {
                        password = null;
                    } else {
                        password = file.password;
                    }
                    return ((FileApiImpl) fileApi).uploadLocalFile(token, memberId, url, fileId2, fileSize, destPath, password, 0, 0, null);
                case 3:
                    return null;
                // Category 9 requests by club id and club content id.
                case 9:
                    ClubService clubService = ((AppComponent) CloudApplication.getInstance().getPreferences()).getSystemBridge();
                    long disckId2 = 2;
                    long discId = file.clubId;
                    long fileId3 = file.clubContentId;
                    if (!file.encryptedYn) {
                        password = null;
                    } else {
                        password = file.password;
                    }
                    return ((ClubServiceImpl) clubService).downloadFile(url, destPath, disckId2, discId, 0, fileId3, password, null);
                case 8:
                case 11:
                    // Categories 8 and 11 use the shared folder API only when sharedYn is set.
                    if (file.sharedYn) {
                        ShareFolderApi shareFoldeApi = ((AppComponent) CloudApplication.getInstance().getPreferences()).getDeviceInfo();
                        long fileId4 = file.fileId;
                        long size = file.fileSize;
                        long shareFolderId = file.shareFolderId;
                        if (!file.encryptedYn) {
                            password = null;
                        } else {
                            password = file.password;
                        }
                        return ((ShareFolderApiImpl) shareFoldeApi).downloadSharedFile(url, fileId4, size, destPath, shareFolderId, password, 0, 0, null);
                    }
                    // not shared: requested like a regular cloud file
                default:
                    // Every other category, and unshared 8 or 11, uses the disk id from
                    // preferences.
                    CloudFileApiClient fileClient = ((AppComponent) CloudApplication.getInstance().getPreferences()).getAppConfig();
                    long diskId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId();
                    long fileId = file.fileId;
                    long cloudFileSize = file.fileSize;
                    if (!file.encryptedYn) {
                        password = null;
                    } else {
                        password = file.password;
                    }
                    return ((CloudFileApiClientImpl) fileClient).uploadLocalFile(diskId, url, fileId, destPath, cloudFileSize, password, 0, 0, null);
            }
        }

        /**
         * Posts onFileDownloaded for one completed file to the application handler; cancellation
         * and a null listener are checked when posting, not when the runnable runs.
         */
        public final void notifyResult(final File file) {
            if (!isCancelled() && this.listener != null) {
                CloudApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask.this.listener.onFileDownloaded(file);
                    }
                });
            }
        }
    }

    /**
     * The singleton is created on first getInstance through class initialization, using the
     * private constructor: no own executor and altStorage false.
     */
    public static class InstanceHolder {
        public static final FileDownloader INSTANCE = new FileDownloader();
    }

    static {
        ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
        tfb.setNameFormat("downloader-%d");
        tfb.setDaemon(false);
        tfb.setPriority(Thread.MAX_PRIORITY);
        downloadExecutor = Executors.newSingleThreadExecutor(tfb.build());
    }

    private FileDownloader() {
        this.executor = null;
        this.altStorage = false;
    }

    /**
     * Instances built with an executor run their tasks on it and keep files under
     * cacheDownloadDir.
     */
    public FileDownloader(ExecutorService executor) {
        this.executor = executor;
        this.altStorage = true;
    }

    public static FileDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Single-file wrapper over downloadAll with stopOnError off.
     */
    public void download(FileData data, DownloadListener listener) {
        List<FileData> files = new ArrayList();
        files.add(data);
        downloadAll(files, listener, false);
    }

    public void downloadAll(List<FileData> files, DownloadListener listener, boolean stopOnError) {
        List<DownloadRequest> requests = new ArrayList(files.size());
        for (FileData file : files) {
            // Every request targets the default disk cache; if that is null, the first named file
            // ends the batch with status 2.
            requests.add(new DownloadRequest(DiskCacheManager.InstanceHolder.INSTANCE.getDefaultDiskCache(), file));
        }
        startTask(DownloadKind.FILE, requests, listener, stopOnError);
    }

    public void downloadScreenail(FileData file, DownloadListener listener) {
        List<DownloadRequest> requests = new ArrayList(1);
        requests.add(new DownloadRequest(DiskCacheManager.InstanceHolder.INSTANCE.getDefaultDiskCache(), file));
        startTask(DownloadKind.SCREENAIL, requests, listener, false);
    }

    /**
     * Returns the downloaded FILE copy when it exists at the computed path with exactly fileSize
     * bytes, otherwise null, and creates the directory as a side effect. Only a lock already in
     * fileLocks is taken, so it waits for a running download of the same id but does not stop one
     * from starting afterwards.
     */
    public File getCachedFile(FileData file) {
        FileDiskCache defaultCache = DiskCacheManager.InstanceHolder.INSTANCE.getDefaultDiskCache();
        String cacheId = buildCacheId(DownloadKind.FILE, file);
        if (defaultCache == null) {
            return null;
        }
        String rootPath;
        if (this.altStorage) {
            rootPath = StoragePaths.cacheDownloadDir;
        } else if (file.category == 2) {
            rootPath = StoragePaths.hiddenDir;
        } else {
            rootPath = StoragePaths.tempDownloadDir;
        }
        File dir = new File(rootPath + cacheId);
        if (!dir.exists() && !dir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            Logger.error("FileDownloader", "Failed to make dir. - " + dir);
        }
        ReentrantLock lock;
        synchronized (fileLocks) {
            lock = fileLocks.get(cacheId);
        }
        File destFile;
        try {
            if (lock != null) {
                lock.lock();
            }
            String fileName = getFileName(DownloadKind.FILE, file);
            destFile = CloudFileUtils.getUniqueFile(new File(rootPath + cacheId + File.separator + fileName), false);
            if (!destFile.exists()) {
                return null;
            } else if (destFile.length() != file.fileSize) {
                return null;
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
        return destFile;
    }

    @Override
    public void onUpdate() {
        CloudApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                FileDownloader.this.cancelTask();
            }
        });
    }

    public void cancelTask() {
        // A finished task is left alone; a running one stops only at its isCancelled checks or on
        // interruption.
        if (this.currentTask != null && this.currentTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.currentTask.cancel(true);
        }
    }

    /**
     * The previous task is cancelled first; on the shared single-thread executor the new task
     * starts only after the cancelled one returns.
     */
    public final void startTask(DownloadKind kind, List<DownloadRequest> requests, DownloadListener listener, boolean stopOnError) {
        cancelTask();
        this.currentTask = new DownloadTask(kind, requests, listener, this.altStorage, stopOnError);
        if (this.executor != null) {
            this.currentTask.executeOnExecutor(this.executor, new Void[0]);
        } else {
            this.currentTask.executeOnExecutor(downloadExecutor, new Void[0]);
        }
    }

    /**
     * Joins category, fileId, shareFolderId, clubContentId and modifiedYmdt with underscores and
     * hashes the text with SHA-256. Categories 1, 5 and 7 all write 1, so the same file under any
     * of them shares one id; for example, category 5, fileId 42 and both other ids 0 give
     * 1_42_0_0_ followed by modifiedYmdt. A new modifiedYmdt yields a new id, hence a new
     * directory and cache entry.
     */
    public static String buildCacheId(DownloadKind kind, FileData file) {
        StringBuilder cacheId = new StringBuilder();
        int i = file.category;
        cacheId.append(i == 1 || i == 5 || i == 7 ? 1 : i);
        cacheId.append("_");
        cacheId.append(file.fileId);
        cacheId.append("_");
        cacheId.append(file.shareFolderId);
        cacheId.append("_");
        cacheId.append(file.clubContentId);
        cacheId.append("_");
        cacheId.append(file.modifiedYmdt);
        switch (kind) {
            case SCREENAIL:
                // Thumbnails get a distinct suffix so they never share an id, lock or directory
                // with the full file.
                cacheId.append("_screenail");
                break;
        }
        return Utilities.hashSha256(cacheId.toString());
    }

    public static String getFileName(DownloadKind kind, FileData file) {
        String name = Utilities.getDisplayName(file);
        // An empty display name is returned unprefixed, and runDownloads skips such files.
        if (kind != DownloadKind.SCREENAIL || CharSequenceUtil.isEmpty(name)) {
            return name;
        }
        return "screenail_" + name;
    }
}
