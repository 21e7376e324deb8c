/*
 * Queues, runs and records the app's file downloads, manual uploads and auto uploads. Every
 * transfer sits in transferMap under an in-memory id and is mirrored to the transfer table through
 * dbThread. Each kind also has a pending list and a RequestQueue of submitted tasks, and downloads
 * and manual uploads keep a finished list that feeds their summary notification. Most entry points
 * wait for initFuture, while RestoreTask reloads stored rows, and then work under lock; task
 * callbacks come back under the same lock, record the outcome and start the next item of their
 * queue. After each change updateServiceState sets the wake and Wi-Fi locks and the foreground
 * services, while screen, listener and Observable updates are posted to the main thread.
 */
package app.story.download;

import app.concurrent.ThreadFactoryBuilder;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.transfer.TransferManager;
import com.skt.prod.cloud.service.TransferDownloadService;
import com.skt.prod.cloud.service.TransferUploadService;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.request.ErrorCodes;
import app.cloud.network.NetworkType;
import app.share.api.ShareResults;
import app.cloud.files.api.TrashResults;
import app.startup.BaseCloudApplication;
import e.a.a.a.config.StoragePaths;
import app.cloud.dao.BaseDao;
import app.cloud.dao.MediaDao;
import app.cloud.dao.TransferDAO;
import app.cloud.db.DbUtils;
import app.di.activities.AppComponent;
import app.service.TransferService;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.transfer.task.DownloadItem;
import app.transfer.task.ShareFolderUploadItem;
import app.transfer.task.TransferTask;
import app.transfer.task.TransferTask.Kind;
import app.transfer.task.UploadItem;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.scan.manager.ServerMediaScanManager;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import app.bravovia.DataSaverChecker;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.base.activity.SelectableItem;
import app.ui.label.model.LabelItemBase;
import app.ui.label.model.TaggedRecord;
import app.transfer.ui.TransferFragment;
import dagger.internal.Preconditions;
import app.util.Utilities;
import app.cache.listener.CacheListener;
import app.log.LogHelper;
import e.a.a.b.a.support.BroadcastManager;
import app.base.AppContext;
import e.a.a.b.a.device.SystemServices;
import app.common.CollectionUtil;
import app.util2.CommonUtils;
import app.util2.FileUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import sync.TransferSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves as TransferManager for the transfer screens and callers, and as CacheListener through
 * onUpdate, which cancels every transfer. Use getInstance: the constructor starts threads, a
 * restore task and a network listener, so every extra instance would run its own queues and
 * threads.
 */
@SuppressWarnings({"ObjectEquality", "StatementWithEmptyBody", "IfCanBeSwitch", "WeakerAccess", "SameParameterValue"})
public class CloudTransferManager implements CacheListener, TransferManager {

    /////////////////////////__________ Constants __________/////////////////////////

    private static final String TAG = CloudTransferManager.class.getSimpleName();

    // Capacity of pendingIds. Ids whose rows turn QUEUED or PAUSED are reported to the screens in
    // batches of at most this many, so queueing 1,203 items sends batches of 500, 500 and 203 ids,
    // each as one main-thread post.
    private static final int MAX_EXPOSE_QUEUE_STATE_COUNT = 500;


    // Notification id used by RestoreTask when stored manual uploads were cut off while running;
    // resumePending(UPLOAD) and updateNotifications with an empty upload queue cancel it.
    private static final int UPLOAD_INTERRUPT_NOTI_ID = 10;
    // Interrupt notification id for downloads; resumePending(DOWNLOAD) and updateNotifications
    // with an empty download queue cancel it.
    private static final int DOWNLOAD_INTERRUPT_NOTI_ID = 11;
    // Cancelled by updateNotifications just before it posts a download summary.
    private static final int COMPLETED_NOTI_ID = 1800;
    // Cancelled by updateNotifications just before it posts a manual upload summary.
    private static final int UPLOAD_COMPLETED_NOTI_ID = 1801;

    // Handler on the TransferManager HandlerThread. Network checks run here, off the main thread,
    // so the awaitInit wait inside them cannot hold up the UI.
    public final EventHandler eventHandler;

    /////////////////////////__________ State __________/////////////////////////
    public final Map<Long, TransferTask> transferMap = Collections.synchronizedMap(new LinkedHashMap<>());
    // Gives RestoreTask the transfer table that it reads, prunes and rewrites directly at start;
    // after that, rows change through dbThread.
    public final TransferDAO transferDao;
    // Source of in-memory ids. It starts at 0 in each process, and stored rows and new requests
    // draw from the same counter. An id is therefore not handed out twice in a process, and one id
    // in a queue, in the map or in a listener call names one transfer.
    public final AtomicLong idCounter = new AtomicLong();

    // Transfer screens, each cast to TransferFragment when notified. Copy-on-write lets the
    // main-thread runnables iterate while screens register or leave.
    public final CopyOnWriteArrayList<TransferListener> transferListeners = new CopyOnWriteArrayList<>();

    // Guards the pending lists, the RequestQueues, the turnover of the finished lists, pendingIds
    // and the service flags. Helpers such as startNextUpload take no lock of their own and expect
    // the caller to hold this one. transferMap has its own monitor, which is taken inside this
    // lock where both are needed.
    public final Object lock = new Object();

    // Observable returned by getObservable. postStatus fires it on the main thread when the
    // auto-upload summary changes.
    public StatusNotifier statusNotifier = new StatusNotifier();
    // False until the first postStatus, so the first call notifies observers even when the summary
    // still equals the initial lastStatus.
    public boolean statusPosted;

    // Last summary given to observers. It starts as idle with nothing pending, and postStatus
    // compares each new buildStatus result with it by value.
    public AutoUploadState lastStatus = new AutoUploadState(false, 0, 0, null, 0L, 0);

    /////////////////////////__________ Dependency __________/////////////////////////
    public final FolderEvents preferenceManager;
    // Used through NetworkStatusManager for the network type, the cellular test and the
    // registration of the change listener.
    public final NetworkStatus networkStatus;
    // Checked once in the constructor: a network check is requested at start only when a user
    // number exists and no reset is under way.
    public final AuthManager authManager;
    // Passed to TransferSync together with shareFolderManager, trashApi and shareResults. Its file
    // DAO also marks parent folders changed after a manual upload batch ends.
    public final CloudFolderManager cloudFolderManager;
    public final ShareFolder shareFolderManager;
    // Cast to CloudNotificationManager for the progress, summary, paused and storage-full
    // notifications.
    public final ServiceComponent notifier;

    // Receives inserts, updates and deletes keyed by in-memory id, and holds idMap for restored
    // rows. It is not started until RestoreTask has finished its direct clean-up of the table.
    public final DatabaseUpdateThread dbThread;

    /////////////////////////__________ Download __________/////////////////////////
    public final LinkedList<OffsetItem> pendingDownloads = new LinkedList<>();
    // Submitted download tasks by id. isActive looks here to decide whether a callback still
    // counts, so removing an entry silences that task's later callbacks.
    public final RequestQueue<TaskResult, DownloadTask> downloadRequests = new RequestQueue<>();
    // Downloads that ended or were cancelled since the download queue last ran dry. The summary
    // counts SUCCESS among them, and scanMediaFiles sends their files to the media scanner before
    // the list is cleared. It is a Vector because countSucceeded and scanMediaFiles lock on it.
    public final Vector<TransferTask> finishedDownloads = new Vector<>();
    // Single thread, so downloads run one after another.
    public final ExecutorService downloadExecutor;

    /////////////////////////__________ Upload __________/////////////////////////
    public final LinkedList<OffsetItem> pendingUploads = new LinkedList<>();
    // Running manual upload tasks by id, checked by isActive in the same way as downloadRequests.
    public final RequestQueue<UploadResult, FileUploadTask> uploadRequests = new RequestQueue<>();
    // Manual uploads that ended or were cancelled since the upload queue last emptied. They are
    // the source of the upload summary and of the parent folders marked changed.
    public final Vector<TransferTask> finishedUploads = new Vector<>();

    /** Records items transferred outside the queues in the finished list of their kind. */
    public void addCompletedItems(Kind kind, List<TransferTask> items) {
        // Taken under lock because the finished lists turn over together with the queues. Items of
        // any other kind are ignored, and the added items only show in later summary counts.
        synchronized (lock) {
            if (kind == Kind.DOWNLOAD) {
                finishedDownloads.addAll(items);
            } else if (kind == Kind.UPLOAD) {
                finishedUploads.addAll(items);
            }
        }
    }
    // One thread shared by manual uploads, auto uploads and the TransferSync runnables, so a sync
    // waits until the running upload has ended.
    public final ExecutorService uploadExecutor;

    /////////////////////////__________ AutoUpload __________/////////////////////////
    public final LinkedList<OffsetItem> pendingAutoUploads = new LinkedList<>();
    // Running auto-upload tasks, kept apart from uploadRequests so that manual uploads and the
    // policy check can tell whether an auto upload is active.
    public final RequestQueue<UploadResult, FileUploadTask> autoUploadRequests = new RequestQueue<>();
    // Told of an auto-upload success (true) or removal (false) with the in-memory id, on the main
    // thread.
    public final CopyOnWriteArrayList<TransferManager.TransferCallback> autoUploadCallbacks = new CopyOnWriteArrayList<>();
    // Same as autoUploadCallbacks, for manual uploads.
    public final CopyOnWriteArrayList<TransferManager.TransferCallback> uploadCallbacks = new CopyOnWriteArrayList<>();
    // Handed to every FileUploadTask that createTask builds.
    public MediaDao mediaDao;

    /////////////////////////__________ Service Management __________/////////////////////////
    public boolean wifiLockHeld = false;
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    // Set once a busy period for uploads begins, even below Android N where no service is started.
    // It stops repeated service starts while uploads keep arriving.
    public boolean uploadServiceRunning = false;
    // Same as uploadServiceRunning, for the download service.
    public boolean downloadServiceRunning = false;

    // Completes when RestoreTask ends. Entry points block on it so that no request meets a
    // half-restored map. An ExecutionException from it is ignored, so a failed restore does not
    // block them.
    public Future<?> initFuture;

    // Stops the upload service. It is posted 500 ms after the last upload and removed if uploads
    // start again first, so a short gap between items does not stop and restart the service.
    public Runnable stopUploadServiceTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent((BaseCloudApplication) AppContext.instance, TransferUploadService.class);
            CloudApplication.getInstance().getApplicationContext().stopService(intent);
        }
    };
    // Stops the download service, with the same 500 ms delay and removal as stopUploadServiceTask.
    public Runnable stopDownloadServiceTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent((BaseCloudApplication) AppContext.instance, TransferDownloadService.class);
            CloudApplication.getInstance().getApplicationContext().stopService(intent);
        }
    };
    // Main-looper handler for the service stop tasks and the fireStatusEvent posts; other
    // main-thread posts go through CloudApplication's main handler.
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /////////////////////////__________ Temporary __________/////////////////////////
    public long[] pendingIds = new long[MAX_EXPOSE_QUEUE_STATE_COUNT];
    // Fill level of pendingIds. Every method that fills it flushes the remainder and resets it to
    // 0 before returning, so each batch starts empty. Those methods run under lock, which is what
    // keeps this shared buffer consistent.
    public int pendingIdCount = 0;

    // Passed to TransferSync.syncTransferResults together with trashApi and the two folder
    // managers.
    public final ShareResults shareResults;

    public final TrashResults trashApi;

    // Wires the dependencies, builds three single-thread executors and the event thread, submits
    // RestoreTask and registers a network listener on the main thread. eventHandler must be
    // assigned before RestoreTask runs, because RestoreTask's preference listener calls
    // requestNetworkCheck.
    public CloudTransferManager(FolderEvents preferenceManager,
                                NetworkStatus networkStatus,
                                AuthManager authManager,
                                ServiceComponent notifier,
                                MediaDao mediaDao,
                                CloudFolderManager cloudFolderManager,
                                ShareFolder shareFolderManager,
                                TrashResults trashApi,
                                ShareResults shareResults,
                                TransferDAO transferDao) {
        this.trashApi = trashApi;
        this.shareResults = shareResults;
        this.transferDao = transferDao;
        this.mediaDao = mediaDao;
        this.preferenceManager = preferenceManager;
        this.networkStatus = networkStatus;
        this.authManager = authManager;
        this.notifier = notifier;
        this.cloudFolderManager = cloudFolderManager;
        this.shareFolderManager = shareFolderManager;

        // Created without being started. RestoreTask starts it after deleting and rewriting rows
        // directly, and before it loads the table.
        dbThread = new DatabaseUpdateThread(this.transferDao);

        // Non-daemon init thread. Only RestoreTask is submitted to it, and the executor is not
        // kept in a field.
        ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
        tfb.setNameFormat("transferInit-%d");
        tfb.setDaemon(false);
        tfb.setPriority(Thread.NORM_PRIORITY);
        ExecutorService initExecutor = Executors.newSingleThreadExecutor(tfb.build());

        tfb = new ThreadFactoryBuilder();
        tfb.setNameFormat("transferDownload-%d");
        tfb.setDaemon(false);
        tfb.setPriority(Thread.NORM_PRIORITY);
        downloadExecutor = Executors.newSingleThreadExecutor(tfb.build());

        tfb = new ThreadFactoryBuilder();
        tfb.setNameFormat("transfer(auto)Upload-%d");
        tfb.setDaemon(false);
        tfb.setPriority(Thread.NORM_PRIORITY);
        // Uploads get their own thread, so a download and an upload can run at the same time,
        // while two tasks on the upload thread cannot.
        uploadExecutor = Executors.newSingleThreadExecutor(tfb.build());

        // Started before its looper is read, because HandlerThread.getLooper returns null for a
        // thread that has not been started.
        final HandlerThread handlerThread = new HandlerThread("TransferManager");
        handlerThread.start();
        eventHandler = new EventHandler(handlerThread.getLooper());
        // Submitted after eventHandler is assigned, because RestoreTask's listener sends to
        // eventHandler through requestNetworkCheck.
        this.initFuture = initExecutor.submit(new RestoreTask());

        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                NetworkStatus.Listener networkListener = new NetworkStatus.Listener() {
                    @Override
                    public void onNetworkChanged() {
                        // Every network change asks for a check, which can restart auto uploads
                        // once the network allows them.
                        requestNetworkCheck();

                        NetworkStatus.NetworkType status =
                                ((NetworkStatusManager) CloudTransferManager.this.networkStatus).getNetworkType();
                        boolean notAutoSaveEnabled =
                                !((CloudPreferenceManager) CloudTransferManager.this.preferenceManager).isAutoSaveOn3gLte();

                        // On cellular without the 3G/LTE auto-save setting, a second message
                        // pauses running auto uploads with 101011. On Wi-Fi, or with the setting
                        // on, only the check is sent.
                        if (notAutoSaveEnabled
                                && ((NetworkStatusManager) CloudTransferManager.this.networkStatus).isCellular(status)) {
                            CloudTransferManager.this.eventHandler
                                    .sendEmptyMessage(EventHandler.AUTO_UPLOAD_NETWORK_STATUS_CHANGED);
                        }
                    }
                };
                ((NetworkStatusManager) CloudTransferManager.this.networkStatus).listeners.add(networkListener);
            }
        });

        // A check at start only for a signed-in user who is not being reset. It waits for
        // RestoreTask on the event thread before doing anything.
        if (((CloudAuthManager) this.authManager).hasUserNo() && !((CloudAuthManager) this.authManager).isResetting()) {
            requestNetworkCheck();
        }
    }

    // Holder's static initializer runs on the first call, and the JVM runs class initialization
    // once under its own lock, so every caller gets the same instance.
    public static CloudTransferManager getInstance() {
        return CloudTransferManager.Holder.instance;
    }

    // Creates the storage root when it is missing. A failed mkdirs is only logged and the File is
    // returned either way, so the directory may not exist when this returns.
    public static File getRootDir() {
        File root = new File(StoragePaths.rootDir);
        if (!root.exists() && !root.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            LogHelper.logError("Failed to make dir: ", root, TAG);
        }
        return root;
    }

    ////////////////////////////////////////
    public final void updateState(OffsetItem item, TransferStatus status, boolean updateDb) {
        // Sets the state of the item an OffsetItem holds, under its id. With updateDb false only
        // the in-memory state changes.
        setTransferState(item.offset, item.item, status, updateDb);
    }

    // Gives each non-null task an id, adds it to transferMap and the store, then hands the new
    // items to the start method of their kind. With deleteRetry the work is done in bulk by
    // enqueueInternalSync; otherwise rows are inserted one by one. Null entries are skipped with a
    // warning. Callers hold lock.
    public final boolean enqueueInternal(Kind kind, List<TransferTask> request, boolean deleteRetry) throws Exception {

        ArrayList<OffsetItem> transferItems;
        if (deleteRetry) {
            transferItems = enqueueInternalSync(kind, request);
        } else {
            transferItems = new ArrayList<>();
            for (TransferTask task : request) {
                if (task != null) {
                    long id = idCounter.getAndIncrement();
                    synchronized (transferMap) {
                        transferMap.put(id, task);
                    }
                    // dbThread gets task.copy() rather than the live object that the queues change
                    // later.
                    dbThread.insert(id, task.copy());

                    OffsetItem item = new OffsetItem(id, task);
                    transferItems.add(item);
                } else if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn(TAG, "[enqueueInternal] request null.");
                }
            }

            CloudApplication.getInstance().getMainHandler().post(new CancelTransfersTask(this, kind));
        }

        if (kind == Kind.DOWNLOAD) {
            startDownloads(transferItems);
        } else if (kind == Kind.UPLOAD) {
            startUploads(transferItems);
        } else if (kind == Kind.AUTO_UPLOAD) {
            // Auto uploads join only when no manual upload is waiting. Otherwise they stay in
            // transferMap, and startAutoUploads picks them up once checkIdle finds every upload
            // queue empty.
            if (pendingUploads.isEmpty()) {
                startAutoUploads(transferItems);
            }
            // The auto-upload summary changes with the new items, even if none of them started.
            postStatus();
        }

        return true;
    }

    // Adds the items to transferMap and the store without queueing or starting them. They can be
    // started later by resumePending or, for auto uploads, by startAutoUploads.
    public void enqueueLocked(Kind kind, List<TransferTask> request) throws Exception {
        synchronized (lock) {
            enqueueInternalSync(kind, request);
        }
    }

    // Runs enqueueAll on a new plain thread and drops any exception, so the caller learns nothing
    // of the outcome. An empty list returns at once, and AUTO_UPLOAD is refused with
    // UnsupportedOperationException.
    public void enqueueAsync(final Kind kind, final List<TransferTask> request) {
        if (request.isEmpty()) {
            return;
        }
        if (kind == Kind.AUTO_UPLOAD) {
            throw new UnsupportedOperationException("AUTO UPLOAD must be synchronized. Use enqueue() method!!!");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    enqueueAll(kind, request);
                } catch (Exception e) {
                    // ignored
                }
            }
        }).start();
    }

    // Called when a manual upload ends or is cancelled. With nothing pending it refreshes the
    // summary and the service, empties uploadRequests and finishedUploads, and lets checkIdle
    // resume auto uploads; otherwise it starts the head of pendingUploads.
    public final void startNextUpload() {
        OffsetItem item = pendingUploads.poll();
        if (item == null) {
            // The summary comes first because updateNotifications reads finishedUploads, which is
            // cleared a few lines below.
            updateNotifications(Kind.UPLOAD);
            updateServiceState();
            // purge map
            uploadRequests.clear();
            finishedUploads.clear();

            // Auto uploads were held back by manual ones with 101006, so an empty manual queue is
            // the moment to restart them.
            checkIdle();
            return;
        }
        FileUploadTask task = (FileUploadTask) createTask(item);
        updateState(item, TransferStatus.PROGRESS, true);
        RequestTask<UploadResult, FileUploadTask> ftask = new RequestTask<>(task);
        // The put follows execute, but the task's callbacks take lock, which the caller holds, so
        // isActive cannot run before the request is registered.
        uploadExecutor.execute(ftask);
        uploadRequests.put(item.offset, ftask);
        notifyTransferProgress(task.itemId, task.item.kind);

        updateNotifications(Kind.UPLOAD);
        updateServiceState();
    }

    // Stops a running manual upload or drops a pending one, then removes the item from transferMap
    // and the store. Returns the removed item, or null when the id is not in transferMap; callers
    // use the item to sync a partly finished upload.
    public final UploadItem cancelUpload(long id) {
        RequestTask<UploadResult, FileUploadTask> request = uploadRequests.remove(id);
        boolean isRemoved = false;
        if (request != null) {
            // Because the request was removed from uploadRequests first, isActive is already false
            // and any callback from the interrupted task is ignored.
            request.cancel(true);
            // The task's latest result, if any, is kept on the item so that syncUploadedItem can
            // read its uploadUri.
            UploadResult result = request.task.result;
            synchronized (transferMap) {
                request.task.item.state = TransferStatus.CANCELED;
                if (result != null) {
                    request.task.item.result = result;
                }
            }
            // A cancelled upload still counts in the summary as finished without SUCCESS. Three
            // finished items with one cancel show two successes and one failure.
            finishedUploads.add(request.task.item);
            isRemoved = true;
        }
        if (!isRemoved) {
            // could be in pending uploads
            for (int i = 0, size = pendingUploads.size(); i < size; i++) {
                OffsetItem item = pendingUploads.get(i);
                if (item.offset == id) {
                    pendingUploads.remove(item);
                    synchronized (transferMap) {
                        item.item.state = TransferStatus.CANCELED;
                    }
                    isRemoved = true;
                    break;
                }
            }
        }
        TransferTask removed = null;
        Kind kind;
        synchronized (transferMap) {
            // The item leaves transferMap even when it was in neither queue, for example a paused
            // upload.
            removed = transferMap.remove(id);
            if (removed == null) {
                return null;
            }
            kind = removed.kind;

        }
        dbThread.delete(id);
        notifyTransferRemoved(id, kind);
        return (UploadItem) removed;
    }

    // Only a running auto upload is stopped here. False means it was not in autoUploadRequests;
    // the item then stays in transferMap and in pendingAutoUploads.
    public final boolean cancelAutoUpload(long id) {
        RequestTask<UploadResult, FileUploadTask> request = autoUploadRequests.remove(id);
        if (request != null) {
            request.cancel(true);
            UploadResult result = request.task.result;
            synchronized (transferMap) {
                request.task.item.state = TransferStatus.CANCELED;
                if (result != null) {
                    request.task.item.result = result;
                }
            }
            return true;
        }
        return false;
    }

    // Derives the wake and Wi-Fi locks and the two foreground services from the queue sizes.
    // Example: 2 pending downloads, 1 running and nothing else give downloadTasks 3, activeUploads
    // 0 and totalTasks 3. The locks are then held, the download service starts if it was not
    // running, and the upload service stops if it was.
    public final void updateServiceState() {
        int autoUploadTasks = pendingAutoUploads.size() + autoUploadRequests.size();
        int uploadTasks = pendingUploads.size() + uploadRequests.size();
        int activeUploads = uploadTasks + autoUploadTasks;
        int downloadTasks = pendingDownloads.size() + downloadRequests.size();
        int totalTasks = downloadTasks + activeUploads;

        // --------------------- Work Lock ------------------------
        if (totalTasks > 0 && !wifiLockHeld) {
            wifiLockHeld = true;
            wakeLock = Utilities.acquireWakeLock("CloudTransferManager");
            WifiManager manager = (WifiManager) ((BaseCloudApplication) AppContext.instance).getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                wifiLock = manager.createWifiLock("test wifi lock");
                wifiLock.acquire();
            }
        }

        // Released only when every queue is empty and the locks were taken here. isHeld avoids
        // releasing a Wi-Fi lock that is not held, which WifiLock.release rejects.
        if (totalTasks == 0 && wifiLockHeld) {
            wifiLockHeld = false;
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            Utilities.releaseWakeLock(this.wakeLock);
        }

        // --------------------- Upload Service ------------------------
        if (activeUploads > 0) {
            if (!uploadServiceRunning) {
                uploadServiceRunning = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mainHandler.removeCallbacks(stopUploadServiceTask);
                    Intent service = new Intent(TransferService.ACTION, null, CloudApplication.getInstance(), TransferUploadService.class);
                    // Manual uploads decide the title. success counts running and finished items,
                    // so 3 pending, 1 running and 2 finished give a title built from 3 and 6.
                    if (uploadTasks > 0) {
                        int total = pendingUploads.size() + uploadRequests.size() + finishedUploads.size();
                        int success = uploadRequests.size() + finishedUploads.size();
                        service.putExtra("EXTRA_FLAG_IS_AUTO_UPLOAD", false);
                        service.putExtra("EXTRA_NOTIFICATION_TITLE", String.format(((BaseCloudApplication) AppContext.instance).getApplicationContext().getString(R.string.upload_progress_desc_and), success, total));
                        service.putExtra("EXTRA_NOTIFICATION_TICKER", ((BaseCloudApplication) AppContext.instance).getApplicationContext().getString(R.string.transfer_upload_progress_and));
                        androidx.core.content.ContextCompat.startForegroundService(((BaseCloudApplication) AppContext.instance).getApplicationContext(), service);

                    } else if (autoUploadTasks > 0) {
                        service.putExtra("EXTRA_FLAG_IS_AUTO_UPLOAD", true);
                        androidx.core.content.ContextCompat.startForegroundService(((BaseCloudApplication) AppContext.instance).getApplicationContext(), service);
                    }
                }
            }
        } else {
            if (uploadServiceRunning) {
                uploadServiceRunning = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mainHandler.removeCallbacks(stopUploadServiceTask);
                    // The stop is delayed by 500 ms and cancelled if uploads restart first, so
                    // items that follow each other keep the same service.
                    mainHandler.postDelayed(stopUploadServiceTask, 500);
                }
            }
        }

        // --------------------- Download Service ------------------------
        if (downloadTasks > 0) {
            if (!downloadServiceRunning) {
                downloadServiceRunning = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mainHandler.removeCallbacks(stopDownloadServiceTask);
                    // Download title example: 4 pending, 1 running and 5 finished give success 6
                    // and total 10.
                    int total = pendingDownloads.size() + downloadRequests.size() + finishedDownloads.size();
                    int success = downloadRequests.size() + finishedDownloads.size();
                    Intent service = new Intent(TransferService.ACTION, null, CloudApplication.getInstance(), TransferDownloadService.class);
                    service.putExtra("EXTRA_NOTIFICATION_TITLE", String.format(((BaseCloudApplication) AppContext.instance).getApplicationContext().getString(R.string.download_progress_format_and), success, total));
                    service.putExtra("EXTRA_NOTIFICATION_TICKER", ((BaseCloudApplication) AppContext.instance).getApplicationContext().getString(R.string.download_progress_and));
                    androidx.core.content.ContextCompat.startForegroundService(((BaseCloudApplication) AppContext.instance).getApplicationContext(), service);
                }
            }
        } else {
            if (downloadServiceRunning) {
                downloadServiceRunning = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mainHandler.removeCallbacks(stopDownloadServiceTask);
                    mainHandler.postDelayed(stopDownloadServiceTask, 500);
                }
            }
        }

    }

    // Notifies observers only when buildStatus returns a value unequal to lastStatus, or on the
    // first call. The comparison runs on the calling thread; the notify is posted, so observers
    // run on the main thread after the caller has moved on.
    public void postStatus() {
        final AutoUploadState status = buildStatus();
        if (!ValidatorUtil.equalsNullSafe(lastStatus, status)
                || !statusPosted) {
            lastStatus = status;
            CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    statusNotifier.notifyChanged();
                }
            });

            statusPosted = true;
        }
    }

    // Summarises auto uploads from transferMap, counting photos and videos only. Finished means
    // SUCCESS or FAILURE, and the PROGRESS item gives the current file. Example: five photos with
    // two SUCCESS, one FAILURE, one PROGRESS and one QUEUED give total 5, finished 3, failed 1 and
    // pending 2. With an auto request running the state is active with the PROGRESS file;
    // otherwise it carries the reason for waiting.
    public final AutoUploadState buildStatus() {
        String currentFile;
        long currentId;
        int total;
        int finished;
        int failed;
        int pausedCode;
        synchronized (transferMap) {
            currentFile = null;
            currentId = 0L;
            total = 0;
            finished = 0;
            failed = 0;
            pausedCode = 0;
            for (Map.Entry<Long, TransferTask> entry : transferMap.entrySet()) {
                TransferTask task = entry.getValue();
                if (Kind.AUTO_UPLOAD == task.kind && task instanceof UploadItem) {
                    UploadItem uploadItem = (UploadItem) task;
                    TransferStatus state = uploadItem.state;
                    // only photos and videos are counted
                    if (org.apache.commons.lang3.ArrayUtils.contains(new UploadItem.FileType[]{UploadItem.FileType.PHOTO, UploadItem.FileType.VIDEO},
                            uploadItem.fileType)) {
                        total++;
                        if (state != TransferStatus.SUCCESS && state != TransferStatus.FAILURE) {
                            if (state == TransferStatus.PROGRESS) {
                                currentFile = uploadItem.getFilePath();
                                currentId = entry.getKey().longValue();
                            }
                        } else {
                            finished++;
                            if (state == TransferStatus.FAILURE) {
                                failed++;
                            }
                        }
                    }
                    // pausedCode comes from the first PAUSED auto item in map order, whatever its
                    // file type, and is used only when none of the reasons checked below applies.
                    if (state == TransferStatus.PAUSED && pausedCode == 0) {
                        pausedCode = ((UploadResult) uploadItem.result).code;
                    }
                }
            }
        }
        // Active means an auto task is submitted and some counted item is not finished.
        if (!autoUploadRequests.isEmpty() && total != finished) {
            return new AutoUploadState(true, failed, total - finished, currentFile, currentId, 0);
        }
        // All counted items have finished, which includes having none: the state is idle with no
        // code.
        if (total == finished) {
            return new AutoUploadState(false, failed, total - finished, null, 0L, 0);
        }
        NetworkStatus.NetworkType networkType = ((NetworkStatusManager) networkStatus).getNetworkType();
        // Waiting reason, first match wins: queued manual uploads give 101006, then offline 99,
        // then cellular without the 3G/LTE setting 101011, and last the code of the first paused
        // item.
        if (!pendingUploads.isEmpty()) {
            return new AutoUploadState(false, failed, total - finished, null, 0L, 101006);
        }
        if (networkType == NetworkStatus.NetworkType.OFFLINE) {
            return new AutoUploadState(false, failed, total - finished, null, 0L, 99);
        }
        if (((NetworkStatusManager) networkStatus).isCellular(networkType)
                && !((CloudPreferenceManager) preferenceManager).isAutoSaveOn3gLte()) {
            return new AutoUploadState(false, failed, total - finished, null, 0L, 101011);
        }
        return new AutoUploadState(false, failed, total - finished, null, 0L, pausedCode);
    }

    // If no manual or auto upload is queued or running, startAutoUploads rebuilds the auto queue
    // from transferMap. In every case the summary is refreshed.
    public final void checkIdle() {
        if (pendingUploads.isEmpty() && uploadRequests.isEmpty() &&
                pendingAutoUploads.isEmpty() && autoUploadRequests.isEmpty()) {
            startAutoUploads(null);
        }

        postStatus();
    }

    // Removing queued REQUEST_CHECK_TRANSFERS messages first folds a burst of network changes into
    // one check.
    public void requestNetworkCheck() {
        Handler handler = eventHandler;
        handler.removeMessages(EventHandler.REQUEST_CHECK_TRANSFERS);
        handler.sendEmptyMessage(EventHandler.REQUEST_CHECK_TRANSFERS);
    }

    ////////////////////////////////////////
    public final app.story.download.TransferTask createTask(OffsetItem offsetItem) {
        app.story.download.TransferTask task = null;
        switch (offsetItem.item.kind) {
            case DOWNLOAD:
                task = new DownloadTask(offsetItem, taskCallback, eventHandler);
                break;
            case UPLOAD:
                task = new FileUploadTask(offsetItem, NetworkType.ANY, taskCallback, eventHandler, mediaDao);
                break;
            case AUTO_UPLOAD:
                NetworkType networkType = ((CloudPreferenceManager) preferenceManager).isAutoSaveOn3gLte()
                        ? NetworkType.ANY : NetworkType.WIFI;
                task = new FileUploadTask(offsetItem, networkType, taskCallback, eventHandler, mediaDao);
                break;
            default:
                break;
        }
        return task;
    }

    // Queues manual uploads and starts one if no manual upload is running. Auto uploads, running
    // and queued, are paused first with 101006 and the summary is posted, so a manual batch
    // displaces them.
    public final void startUploads(ArrayList<OffsetItem> uploads) {
        // manual uploads take precedence over auto uploads
        pauseAutoUploadsBy(101006);

        postStatus();

        // update state.
        for (int i = 0, size = uploads.size(); i < size; i++) {
            OffsetItem item = uploads.get(i);
            // The database write is skipped only for an item PAUSED with 101005, as described at
            // pauseQueued; any other prior state is stored as QUEUED.
            boolean update = item.item.state != TransferStatus.PAUSED ||
                    item.item.result.code != 101005;
            updateState(item, TransferStatus.QUEUED, update);
            // Ids are reported in batches: a full buffer of 500 is flushed inside the loop and the
            // rest after it.
            pendingIds[pendingIdCount++] = item.offset;
            if (pendingIdCount == MAX_EXPOSE_QUEUE_STATE_COUNT) {
                long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                pendingIdCount = 0;
                notifyTransfersQueued(requestIds, Kind.UPLOAD);
            }
        }
        if (pendingIdCount > 0) {
            long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
            pendingIdCount = 0;
            notifyTransfersQueued(requestIds, Kind.UPLOAD);
        }

        // if no pending transfers, start transfer
        boolean wasEmpty = !uploadRequests.isEmpty();
        pendingUploads.addAll(uploads);

        if (!wasEmpty && !pendingUploads.isEmpty()) {
            OffsetItem item = pendingUploads.poll();
            FileUploadTask task = (FileUploadTask) createTask(item);
            updateState(item, TransferStatus.PROGRESS, true);
            notifyTransferProgress(task.itemId, task.item.kind);
            // submit task
            RequestTask<UploadResult, FileUploadTask> ftask = new RequestTask<>(task);
            uploadExecutor.execute(ftask);
            uploadRequests.put(item.offset, ftask);
        }

        updateNotifications(Kind.UPLOAD);
        updateServiceState();
    }

    // Called after a download ends or is cancelled. With nothing pending it posts the summary from
    // finishedDownloads first, then empties the running map, scans the successful files and clears
    // the finished list, so the counts of the next batch start at zero.
    public final void startNextDownload() {
        OffsetItem item = pendingDownloads.poll();
        if (item == null) {
            updateNotifications(Kind.DOWNLOAD);
            updateServiceState();
            downloadRequests.clear();
            scanMediaFiles(finishedDownloads);
            finishedDownloads.clear();
            return;
        }
        DownloadTask task = (DownloadTask) createTask(item);
        updateState(item, TransferStatus.PROGRESS, true);
        notifyTransferProgress(task.itemId, task.item.kind);
        // submit task
        RequestTask<TaskResult, DownloadTask> ftask = new RequestTask<>(task);
        downloadExecutor.execute(ftask);
        downloadRequests.put(item.offset, ftask);

        updateNotifications(Kind.DOWNLOAD);
        updateServiceState();
    }

    // Only an upload not in SUCCESS that already has an uploadUri is synced, on the upload thread
    // behind any running upload. A new one-item list is built for the runnable.
    public final void syncUploadedItem(UploadItem item) {
        UploadResult result = (UploadResult) item.result;
        if (item.state != TransferStatus.SUCCESS && !ValidatorUtil.isEmpty(result.uploadUri)) {
            final ArrayList<TransferTask> l = new ArrayList<>();
            l.add(item);
            uploadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    TransferSync.syncTransferResults(cloudFolderManager, shareFolderManager, trashApi, shareResults, l);
                }
            });
        }
    }


    public Observable getObservable() {
        return statusNotifier;
    }

    // Saves the server time of the last successful auto upload. An empty time leaves the stored
    // value as it is.
    public final void updateLastAutoUploadTime(UploadResult result) {
        String uploadedTime = result.uploadedTime;
        if (!ValidatorUtil.isEmpty(uploadedTime)) {
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setLastAutoUploadSucceededServerTime(uploadedTime);
        }
    }

    // Observable.notifyObservers does nothing unless setChanged was called first, so the two calls
    // are paired here.
    public static class StatusNotifier extends Observable {
        public void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }

    /////////////////////////__________ Results __________/////////////////////////

    ////////////////////////////////////////
    public class EventHandler extends Handler {
        /**
         * Sent by requestNetworkCheck. The handler waits for the restore, then restarts auto
         * uploads if the network and the battery allow.
         */
        static final int REQUEST_CHECK_TRANSFERS = 1;
        /**
         * Sent only on cellular without the 3G/LTE setting; it pauses auto uploads on the event
         * thread.
         */
        private static final int AUTO_UPLOAD_NETWORK_STATUS_CHANGED = 2;

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == REQUEST_CHECK_TRANSFERS) {
                // An interrupt while waiting for the restore is ignored and the check goes on.
                try {
                    awaitInit();
                } catch (InterruptedException e) {
                    // fall through
                }
                // Runs under lock, like the task callbacks, so queue changes from the two sides do
                // not interleave.
                synchronized (lock) {
                    NetworkStatus.NetworkType networkType = ((NetworkStatusManager) networkStatus).getNetworkType();
                    // Offline: only the summary is refreshed, so observers see reason 99.
                    if (networkType == NetworkStatus.NetworkType.OFFLINE) {
                        postStatus();
                        return;
                    }

                    // On cellular nothing starts unless the setting is on and the battery is not
                    // low. The summary is still refreshed so it shows why.
                    if (((NetworkStatusManager) networkStatus).isCellular(networkType)) {
                        if (!((CloudPreferenceManager) preferenceManager).isAutoSaveOn3gLte()
                                || CommonUtils.isBatteryLow(false)) {
                            postStatus();
                            return;
                        }
                    }

                    // Without enough battery it returns without even refreshing the summary.
                    if (!Utilities.hasEnoughBattery()) {
                        return;
                    }
                    // Restarts auto uploads only when every upload queue is empty; manual queues
                    // are not resumed here.
                    checkIdle();
                }
            } else if (message.what == AUTO_UPLOAD_NETWORK_STATUS_CHANGED) {
                try {
                    awaitInit();
                } catch (InterruptedException e) {
                    // fall through
                }
                synchronized (lock) {
                    // Runs under lock so the pause cannot race a callback that is starting the
                    // next auto upload.
                    checkAutoUploadNetwork(CloudTransferManager.this);
                }
            }
        }
    }

    // FutureTask that also marks its transfer task as cancelled when a cancel succeeds. A cancel
    // after the task has finished returns false and leaves the flag alone.
    public static class RequestTask<TR extends TaskResult, TC extends app.story.download.TransferTask<TR>> extends FutureTask<TR> {
        public TC task;

        public RequestTask(TC task) {
            super(task);
            this.task = task;
        }

        @Override
        public boolean cancel(boolean interrupt) {
            boolean result = super.cancel(interrupt);
            if (result) {
                task.cancelled = true;
            }
            return result;
        }
    }

    public static class RequestQueue<TR extends TaskResult, TC extends app.story.download.TransferTask<TR>> {
        /**
         * Id of the last put. Any remove or clear resets it to -1, even when a different id is
         * removed.
         */
        public volatile long lastId = -1L;
        /**
         * Plain LinkedHashMap in submit order, not synchronized; callers hold lock.
         */
        public final LinkedHashMap<Long, RequestTask<TR, TC>> requests = new LinkedHashMap<>();

        public void put(long id, RequestTask<TR, TC> request) {
            lastId = id;
            requests.put(id, request);
        }

        public boolean isEmpty() {
            return requests.isEmpty();
        }

        public int size() {
            return requests.size();
        }

        public Collection<RequestTask<TR, TC>> values() {
            return requests.values();
        }

        public RequestTask<TR, TC> remove(long id) {
            lastId = -1L;
            return requests.remove(Long.valueOf(id));
        }

        public void clear() {
            lastId = -1L;
            requests.clear();
        }

        // search for matched task
        public boolean containsTask(app.story.download.TransferTask task) {
            for (Map.Entry<Long, RequestTask<TR, TC>> entry : requests.entrySet()) {
                if (entry.getValue().task == task) {
                    return true;
                }
            }
            return false;
        }
    }

    // Immutable auto-upload summary for observers. Equality by value lets postStatus skip
    // unchanged states.
    public static class AutoUploadState implements TransferManager.AutoUploadStatus {
        public final boolean active;
        public final int failedCount;
        public final int pendingCount;
        public final String currentFile;
        public final long currentId;
        public final int errorCode;

        /**
         * errorCode 0 means no waiting reason; pendingCount is the total minus the finished among
         * the counted items.
         */
        public AutoUploadState(boolean active, int failedCount, int pendingCount, String currentFile, long currentId, int errorCode) {
            this.active = active;
            this.failedCount = failedCount;
            this.pendingCount = pendingCount;
            this.currentFile = currentFile;
            this.currentId = currentId;
            this.errorCode = errorCode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires an exact class match, so a subclass instance never equals an
            // AutoUploadState.
            if (o == null || AutoUploadState.class != o.getClass()) return false;

            AutoUploadState that = (AutoUploadState) o;

            if (active != that.active) return false;
            if (failedCount != that.failedCount) return false;
            if (pendingCount != that.pendingCount) return false;
            if (currentId != that.currentId) return false;
            if (errorCode != that.errorCode) return false;
            return currentFile != null ? currentFile.equals(that.currentFile) : that.currentFile == null;

        }

        /**
         * Uses every field that equals compares, and folds the long id the way Long.hashCode does.
         */
        @Override
        public int hashCode() {
            int result = active ? 1 : 0;
            result = 31 * result + failedCount;
            result = 31 * result + pendingCount;
            result = 31 * result + (currentFile != null ? currentFile.hashCode() : 0);
            result = 31 * result + (int) (currentId ^ (currentId >>> 32));
            result = 31 * result + errorCode;
            return result;
        }
    }

    // Holds the singleton. Its static block gathers the dependencies from the application
    // component and other singletons on the first getInstance call.
    public static class Holder {
        public static final CloudTransferManager instance;

        static {
            FolderEvents preferences = CloudPreferenceManager.getInstance();
            NetworkStatusManager networkStatus = NetworkStatusManager.InstanceHolder.instance;
            AuthManager authManager = CloudAuthManager.getInstance();
            ServiceComponent notifier = CloudNotificationManager.getInstance();
            MediaDao mediaDao = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getJsonFactory();
            CloudFolderManager cloudFolderManager = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getRepository();
            ShareFolder shareFolder = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getStorage();
            TrashResults trashApi = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getAppConfig();
            ShareResults shareResults = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getDeviceInfo();
            TransferDAO transferDao = ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).databaseModule.createClubMediaSearchDao();
            // Throws a NullPointerException with this message when the component returned no
            // transfer DAO, so the manager is never built without a store.
            Preconditions.checkNotNull(transferDao, "Cannot return null from a non-@Nullable @Provides method");
            instance = new CloudTransferManager(preferences, networkStatus, authManager, notifier, mediaDao,
                    cloudFolderManager, shareFolder, trashApi, shareResults, transferDao);
        }
    }

    // Runs once on the init thread before queue work begins. It syncs old failed uploads, prunes
    // old finished rows, turns interrupted rows into PAUSED, starts dbThread, loads every row into
    // transferMap and listens for the auto-upload switch.
    public class RestoreTask implements Runnable {
        @Override
        public void run() {
            // One time base for both the selection of old failures and the pruning below.
            long now = System.currentTimeMillis();
            // failed uploads older than the retention period
            Cursor failedCursor = BaseDao.query(((SQLiteOpenHelper) transferDao.helper).getReadableDatabase(), "transfer", null,
                    String.format("%s <? AND %s =? AND ( %s =? OR  %s =? )", "timestamp", "state", "type", "type"),
                    new String[]{String.valueOf(now - TransferDAO.retentionMillis),
                            String.valueOf(TransferStatus.FAILURE.code),
                            String.valueOf(Kind.UPLOAD.code),
                            String.valueOf(Kind.AUTO_UPLOAD.code)}, null, null);
            // Failed manual or auto uploads older than the retention period. A null cursor gives
            // an empty list.
            ArrayList<UploadItem> allFailedUploads;
            if (failedCursor == null) {
                allFailedUploads = new ArrayList<>();
            } else {
                try {
                    allFailedUploads = new ArrayList<>();
                    while (failedCursor.moveToNext()) {
                        TransferTask task = TransferFactory.fromCursor(failedCursor);
                        if (task instanceof UploadItem) {
                            allFailedUploads.add((UploadItem) task);
                        }
                    }
                } finally {
                    CommonUtils.closeCursor(failedCursor);
                }
            }
            // Only failures that already got an uploadUri are handed to TransferSync; the others
            // are dropped together with their rows below.
            final ArrayList<TransferTask> retry = new ArrayList<>();
            for (UploadItem item : allFailedUploads) {
                if (!ValidatorUtil.isEmpty(((UploadResult) item.result).uploadUri)) {
                    retry.add(item);
                }
            }
            uploadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    TransferSync.syncTransferResults(cloudFolderManager, shareFolderManager, trashApi, shareResults, retry);
                }
            });

            // Deletes SUCCESS and FAILURE rows older than the retention period, of every kind.
            TransferDAO dao = transferDao;
            BaseDao.delete(((SQLiteOpenHelper) dao.helper).getWritableDatabase(), "transfer",
                    String.format("%s <? AND (%s =? OR %s =? )", "timestamp", "state", "state"),
                    new String[]{String.valueOf(now - TransferDAO.retentionMillis),
                            String.valueOf(TransferStatus.SUCCESS.code),
                            String.valueOf(TransferStatus.FAILURE.code)});

            // interrupted transfers are restored as paused
            ContentValues values = new ContentValues();
            // Rows cut off while running become PAUSED; queued rows become PAUSED with 101005 a
            // few steps below.
            values.put("state", Integer.valueOf(TransferStatus.PAUSED.code));
            values.put("result_code", Integer.valueOf(101008));
            SQLiteDatabase writableDatabase = ((SQLiteOpenHelper) dao.helper).getWritableDatabase();
            // One transaction, so all three rewrites are committed together or not at all.
            writableDatabase.beginTransaction();
            int count;
            try {
                // count covers only manual uploads that were running, and it decides the interrupt
                // notification below. Other running kinds get the same values without a
                // notification.
                count = BaseDao.update(writableDatabase, "transfer", values,
                        String.format(Locale.US, "%s = %d AND %s = %d", "state",
                                Integer.valueOf(TransferStatus.PROGRESS.code), "type",
                                Integer.valueOf(Kind.UPLOAD.code)), null);
                BaseDao.update(writableDatabase, "transfer", values,
                        String.format(Locale.US, "%s = %d AND %s != %d", "state",
                                Integer.valueOf(TransferStatus.PROGRESS.code), "type",
                                Integer.valueOf(Kind.UPLOAD.code)), null);
                // The same values object, now carrying 101005, turns QUEUED and NONE rows into the
                // queued-pause state that the start methods requeue without a write.
                values.put("result_code", Integer.valueOf(101005));
                BaseDao.update(writableDatabase, "transfer", values,
                        String.format(Locale.US, "%s = %d OR %s = %d", "state",
                                Integer.valueOf(TransferStatus.QUEUED.code), "state",
                                Integer.valueOf(TransferStatus.NONE.code)), null);
                writableDatabase.setTransactionSuccessful();
            } finally {
                DbUtils.endTransaction(writableDatabase);
            }
            // At least one manual upload was interrupted, so the upload interrupt notification is
            // posted; resumePending(UPLOAD) clears it.
            if (count > 0) {
                CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                androidx.core.app.NotificationCompat.Builder builder = notificationManager.buildNotification("com.skt.prod.cloud.channel.DATA", UPLOAD_INTERRUPT_NOTI_ID,
                        "FENNEDEX",
                        notificationManager.context.getString(R.string.upload_stop_file_format_and),
                        notificationManager.context.getString(R.string.upload_stop_fennedex_and),
                        CloudNotificationManager.defaultIcon,
                        CollectionUtil.createUploadPendingIntent(notificationManager.context, false, UPLOAD_INTERRUPT_NOTI_ID),
                        false, 0);
                notificationManager.compatManager.notify(UPLOAD_INTERRUPT_NOTI_ID, builder.build());
            }

            // Started only now, after the direct rewrites of the table, and before the stored rows
            // are registered in transferMap.
            dbThread.start();

            // Reads every remaining row in table order. Rows that TransferFactory cannot turn into
            // a task are logged and skipped.
            Cursor requestCursor = BaseDao.query(((SQLiteOpenHelper) transferDao.helper).getReadableDatabase(),
                    "transfer", null, null, null, null, null);
            LinkedHashMap<Long, TransferTask> requests;
            if (requestCursor == null) {
                requests = new LinkedHashMap<>();
            } else {
                try {
                    requests = new LinkedHashMap<>();
                    while (requestCursor.moveToNext()) {
                        long id = requestCursor.getLong(requestCursor.getColumnIndex("_id"));
                        TransferTask task = TransferFactory.fromCursor(requestCursor);
                        Pair<Long, TransferTask> pair = new Pair<>(id, task);
                        if (pair.second != null) {
                            requests.put(pair.first, pair.second);
                            continue;
                        }
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("TransferDAO", "[getRequests] request null.");
                        }
                    }
                } finally {
                    CommonUtils.closeCursor(requestCursor);
                }
            }
            // Each row gets the next in-memory id. Nothing is queued here: network checks and
            // resumePending start the items later.
            for (Map.Entry<Long, TransferTask> e : requests.entrySet()) {
                registerTransfer(e.getKey(), idCounter.getAndIncrement(), e.getValue());
            }

            // Turning the auto-upload switch on triggers a network check; turning it off does
            // nothing here.
            FolderEvents.FolderEventListener listener = new FolderEvents.NoOpFolderEvents() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (enabled) {
                        requestNetworkCheck();
                    }
                }
            };
            ((CloudPreferenceManager) preferenceManager).listeners.add(listener);
        }
    }

    /////////////////////////__________ TaskCallback __________/////////////////////////
    public app.story.download.TransferTask.TaskCallback taskCallback = new app.story.download.TransferTask.TaskCallback() {
        // Ignored unless the task is still registered in its queue. Records SUCCESS with the
        // result, passes photos and videos of uploads outside share folders to the server media
        // scan, notifies, then moves the item out of its queue and starts the next one.
        @Override
        public void onSuccess(app.story.download.TransferTask task, TaskResult result) {
            synchronized (lock) {
                if (!isActive(task)) {
                    return;
                }
                TransferTask item = task.item;
                Kind kind = item.kind;
                long transferId = task.itemId;
                // Stored with the result before the queue moves on, so the finished lists and the
                // summary see SUCCESS.
                setTransferStateWithResult(transferId, item, TransferStatus.SUCCESS, result);

                boolean isUpload = (kind == Kind.UPLOAD || kind == Kind.AUTO_UPLOAD);
                if (isUpload) {
                    if (item instanceof UploadItem) {
                        if (!(item instanceof ShareFolderUploadItem)) {
                            UploadItem uploadItem = (UploadItem) item;
                            UploadItem.FileType fileType = uploadItem.fileType;
                            if (fileType == UploadItem.FileType.VIDEO || fileType == UploadItem.FileType.PHOTO) {
                                ServerMediaScanManager.SharedInstanceHolder.instance.handleUpload(uploadItem);
                            }
                        }
                    }
                }
                notifyTransferSuccess(transferId, item, item.kind);
                // The request is removed and the item added to the finished list before the next
                // start, because startNextDownload and startNextUpload read both for counts and
                // the summary.
                if (kind == Kind.DOWNLOAD) {
                    downloadRequests.remove(transferId);
                    finishedDownloads.add(item);
                    startNextDownload();
                } else if (kind == Kind.UPLOAD) {
                    uploadRequests.remove(transferId);
                    finishedUploads.add(item);
                    startNextUpload();
                } else if (kind == Kind.AUTO_UPLOAD) {
                    // Auto uploads have no finished list. A success stores the server time and
                    // refreshes the summary.
                    if (result instanceof UploadResult) {
                        updateLastAutoUploadTime((UploadResult) result);
                    }
                    autoUploadRequests.remove(transferId);
                    startNextAutoUpload();
                    postStatus();
                }
            }
        }

        // Ignored unless the task is still registered. A code that isRetryableError accepts ends
        // just this item as FAILURE and the queue moves on; any other code pauses the whole queue
        // of that kind with it.
        @Override
        public void onFailure(app.story.download.TransferTask task, TaskResult result) {
            synchronized (lock) {
                if (!isActive(task)) {
                    return;
                }
                Kind kind = task.item.kind;
                if (app.story.download.TransferTask.isRetryableError(result.code)) {
                    long id = task.itemId;
                    TransferTask item = task.item;
                    setTransferStateWithResult(id, item, TransferStatus.FAILURE, result);
                    notifyTransferFailed(id, item, item.kind);
                    if (kind == Kind.DOWNLOAD) {
                        downloadRequests.remove(id);
                        finishedDownloads.add(item);
                        startNextDownload();
                    } else if (kind == Kind.UPLOAD) {
                        uploadRequests.remove(id);
                        finishedUploads.add(item);
                        startNextUpload();
                    } else if (kind == Kind.AUTO_UPLOAD) {
                        autoUploadRequests.remove(id);
                        startNextAutoUpload();
                        postStatus();
                    }
                } else {
                    if (kind == Kind.DOWNLOAD) {
                        // The download queue is paused and not restarted here; resumePending does
                        // that.
                        pauseDownloadsBy(result.code);
                    } else if (kind == Kind.UPLOAD) {
                        pauseUploadsBy(result.code);
                        // Once manual uploads are paused, checkIdle lets auto uploads take over
                        // the idle upload thread.
                        checkIdle();
                    } else if (kind == Kind.AUTO_UPLOAD) {
                        // For 51101 the storage-full notification is shown at most once per
                        // 604800000 ms (7 days), timed by a stored preference.
                        if (result.code == 51101) {
                            long curTime = System.currentTimeMillis();
                            long lastNotifiedTime = ((CloudPreferenceManager) CloudTransferManager.this.preferenceManager).getUploadPausedNotificationTimeForDiskOverCapacity();
                            if (curTime - lastNotifiedTime > 604800000L) {// 7days
                                ((CloudNotificationManager) CloudTransferManager.this.notifier).showStorageFull();
                                ((CloudPreferenceManager) CloudTransferManager.this.preferenceManager).setUploadPausedNotificationTimeForDiskOverCapacity(System.currentTimeMillis());
                            }
                        }
                        pauseAutoUploadsBy(result.code);
                        postStatus();
                    }
                    // Pausing emptied queues, so the locks and services are evaluated again.
                    updateServiceState();
                }
            }
        }

        // The percent is stored in the item's retryCount field; setTransferState sets it back to 0
        // when the item is paused.
        @Override
        public void onProgress(app.story.download.TransferTask task, int percent) {
            synchronized (lock) {
                if (!isActive(task)) {
                    return;
                }

                // Nested inside lock; the map monitor keeps the write ordered with readers that
                // lock only the map.
                synchronized (transferMap) {
                    TransferTask item = transferMap.get(task.itemId);
                    if (item != null) {
                        item.retryCount = percent;
                    }
                }
            }
        }
    };

    // True only while the task object is still in the RequestQueue of its own kind, so callbacks
    // from cancelled, paused or replaced tasks change nothing.
    public final boolean isActive(app.story.download.TransferTask task) {
        Kind kind = task.item.kind;
        if (kind == Kind.DOWNLOAD && downloadRequests.containsTask(task)) {
            return true;
        } else if (kind == Kind.UPLOAD && uploadRequests.containsTask(task)) {
            return true;
        } else if (kind == Kind.AUTO_UPLOAD && autoUploadRequests.containsTask(task)) {
            return true;
        }

        return false;
    }

    // Removes an auto upload. It stops the item if running, otherwise takes it out of
    // pendingUploads and pendingAutoUploads, then deletes it from transferMap and the store.
    // Returns null when the id is unknown.
    public final UploadItem cancelAndRemove(long id) {
        // Auto uploads that have not started yet are taken out of pendingAutoUploads here.
        if (!cancelAutoUpload(id)) {
            removePendingUpload(id);
            // The loop ends right after the remove, so the list is not changed under a live
            // iterator.
            for (OffsetItem item : pendingAutoUploads) {
                if (item.offset == id) {
                    pendingAutoUploads.remove(item);
                    break;
                }
            }
        }

        TransferTask task = removeTask(id);
        if (task == null) {
            return null;
        }
        dbThread.delete(id);
        notifyTransferRemoved(id, task.kind);
        return (UploadItem) task;
    }

    // Returns a copy, so callers do not hold the live item the queues change; returns null for an
    // unknown id.
    public TransferTask getTask(long id) {
        TransferTask task = transferMap.get(id);
        return task != null ? task.copy() : null;
    }

    // Always passes deleteRetry false, so no duplicate filtering takes place.
    public boolean enqueueAll(Kind kind, List<TransferTask> request) throws Exception {
        enqueue(kind, request, false);
        return true;
    }

    // Waits for the restore, then under lock optionally drops duplicates and queues the rest. An
    // empty list returns true at once; an interrupt while waiting is thrown to the caller.
    public boolean enqueue(Kind kind, List<TransferTask> request, boolean deleteRetry) throws Exception {
        if (request.isEmpty()) {
            return true;
        }
        try {
            initFuture.get();
        } catch (ExecutionException e) {
            // ignored
        }
        synchronized (lock) {
            // Applies to manual uploads with deleteRetry: files that already have an unfinished
            // manual upload are taken out of the request. With a.jpg still QUEUED, a request for
            // a.jpg and b.jpg queues only b.jpg. The caller's own list is changed by removeAll.
            if (deleteRetry && kind == Kind.UPLOAD) {
                // find files that already have an unfinished upload
                HashSet<String> uploadSet = new HashSet<String>();
                synchronized (transferMap) {
                    for (Map.Entry<Long, TransferTask> entry : transferMap.entrySet()) {
                        TransferTask task = entry.getValue();
                        if (Kind.UPLOAD == task.kind && task instanceof UploadItem) {
                            TransferStatus state = task.state;
                            if (state != TransferStatus.SUCCESS && state != TransferStatus.FAILURE) {
                                uploadSet.add(((UploadItem) task).getFilePath());
                            }
                        }
                    }
                }
                // remove duplicate
                if (!uploadSet.isEmpty()) {
                    ArrayList<TransferTask> retry = new ArrayList<>();
                    String path;
                    for (TransferTask item : request) {
                        if (item instanceof UploadItem) {
                            path = ((UploadItem) item).getFilePath();
                            if (uploadSet.contains(path)) {
                                retry.add(item);
                            }
                        }
                    }
                    request.removeAll(retry);
                }
            }

            // The third argument is true only for auto uploads and selects the bulk insert of
            // enqueueInternalSync; the caller's deleteRetry only controls the filtering above.
            enqueueInternal(kind, request, (kind == Kind.AUTO_UPLOAD));
        }
        return true;
    }

    // Assigns ids to the non-null tasks, writes them in one insertAll, adds them to transferMap in
    // request order and posts CancelTransfersTask. Nothing is started here.
    public final ArrayList<OffsetItem> enqueueInternalSync(Kind kind, List<TransferTask> request) throws Exception {
        ArrayList<OffsetItem> transferItems = new ArrayList<>();
        for (TransferTask task : request) {
            if (task != null) {
                long id = idCounter.getAndIncrement();
                transferItems.add(new OffsetItem(id, task));
            } else if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[enqueueInternalSync] request null.");
            }
        }
        dbThread.insertAll(transferItems);
        for (OffsetItem item : transferItems) {
            synchronized (transferMap) {
                transferMap.put(item.offset, item.item);
            }
        }
        CloudApplication.getInstance().getMainHandler().post(new CancelTransfersTask(this, kind));
        return transferItems;
    }

    // Deletes the given rows and, for each item, stops a running auto upload or else unqueues a
    // pending manual upload. Returns the items that were still in transferMap, after telling the
    // screens they are gone.
    public final ArrayList<OffsetItem> prepareRetry(ArrayList<OffsetItem> keys) throws Exception {
        dbThread.deleteAll(keys);
        ArrayList<OffsetItem> retry = new ArrayList<>();

        for (OffsetItem key : keys) {
            if (!cancelAutoUpload(key.offset)) {
                removePendingUpload(key.offset);
            }
            if (removeTask(key.offset) != null) {
                retry.add(key);
            }
        }

        for (OffsetItem key : retry) {
            notifyTransferRemoved(key.offset, key.item.kind);
        }

        return retry;
    }

    // Queues downloads and starts one only when none is running. It also warns of low storage at
    // most once a day and updates the service.
    public final void startDownloads(ArrayList<OffsetItem> downloads) {
        OffsetItem item;
        for (int i = 0, size = downloads.size(); i < size; i++) {
            item = downloads.get(i);
            boolean update = item.item.state != TransferStatus.PAUSED ||
                    item.item.result.code != 101005;

            updateState(item, TransferStatus.QUEUED, update);
            pendingIds[pendingIdCount++] = item.offset;
            if (pendingIdCount == MAX_EXPOSE_QUEUE_STATE_COUNT) {
                long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                pendingIdCount = 0;
                notifyTransfersQueued(requestIds, Kind.DOWNLOAD);
            }
        }

        if (pendingIdCount > 0) {
            long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
            pendingIdCount = 0;
            notifyTransfersQueued(requestIds, Kind.DOWNLOAD);
        }

        // if no pending transfers, start transfer
        boolean wasEmpty = downloadRequests.isEmpty();
        pendingDownloads.addAll(downloads);
        if (wasEmpty && !pendingDownloads.isEmpty()) {
            OffsetItem nextItem = pendingDownloads.poll();
            DownloadTask task = (DownloadTask) createTask(nextItem);
            updateState(nextItem, TransferStatus.PROGRESS, true);
            notifyTransferProgress(task.itemId, task.item.kind);

            RequestTask<TaskResult, DownloadTask> ftask = new RequestTask<>(task);
            // submit
            downloadExecutor.execute(ftask);
            downloadRequests.put(nextItem.offset, ftask);
        }

        // show notification
        updateNotifications(Kind.DOWNLOAD);
        // warn about low storage at most once a day
        if (Utilities.isStorageLow()
                && ((CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient()).isPhotoVideoAutoDeleteNotificationEnabled()
                && !DateUtils.isToday(((CloudPreferenceManager) preferenceManager).getNotifyInsufficientStorageSpaceTime())) {
            ((CloudPreferenceManager) preferenceManager).updateNotifyInsufficientStorageSpaceTime();
            ((CloudNotificationManager) ((AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences()).getNotifier()).showStorageFull();
        }
        updateServiceState();
    }

    // Blocks until RestoreTask ends. A restore failure is ignored; an interrupt is thrown.
    public final void awaitInit() throws InterruptedException {
        try {
            initFuture.get();
        } catch (ExecutionException e) {
            // ignore
        }
    }

    // Clears the interrupt notification of the kind and, if nothing of that kind is pending,
    // queues every item of it that is not SUCCESS or FAILURE. Other kinds are ignored.
    public void resumePending(Kind type) throws InterruptedException {
        try {
            initFuture.get();
        } catch (ExecutionException e) {
            // ignored
        }
        synchronized (lock) {
            if (type == Kind.DOWNLOAD) {
                ((CloudNotificationManager) notifier).cancelNotification(DOWNLOAD_INTERRUPT_NOTI_ID);
                // Only when pendingDownloads is empty, so items already waiting are not queued a
                // second time.
                if (pendingDownloads.isEmpty()) {
                    EnumSet<TransferStatus> okStatus = EnumSet.allOf(TransferStatus.class);
                    okStatus.remove(TransferStatus.SUCCESS);
                    okStatus.remove(TransferStatus.FAILURE);
                    ArrayList<OffsetItem> downloads = collectByState(Kind.DOWNLOAD, okStatus);
                    if (downloads.size() > 0) {
                        startDownloads(downloads);
                    }
                }
            } else if (type == Kind.UPLOAD) {
                ((CloudNotificationManager) notifier).cancelNotification(UPLOAD_INTERRUPT_NOTI_ID);
                if (pendingUploads.isEmpty()) {
                    EnumSet<TransferStatus> okStatus = EnumSet.allOf(TransferStatus.class);
                    okStatus.remove(TransferStatus.SUCCESS);
                    okStatus.remove(TransferStatus.FAILURE);
                    ArrayList<OffsetItem> uploads = collectByState(Kind.UPLOAD, okStatus);
                    if (uploads.size() > 0) {
                        startUploads(uploads);
                    }
                }
            }
        }
    }

    // Starts the next auto upload after one ends. The policy is checked again for each item and
    // low battery adds 101007. A refused item goes back to the head so pauseAutoUploadsBy marks it
    // too, and the whole auto queue is paused with that code.
    public final void startNextAutoUpload() {
        OffsetItem item = pendingAutoUploads.poll();
        if (item == null) {
            autoUploadRequests.clear();
            updateServiceState();
            return;
        }
        // check condition again
        int code = checkAutoUploadPolicy(item.item, ((NetworkStatusManager) networkStatus).getNetworkType());
        // Battery is tested only when the policy allows, so the policy code takes precedence when
        // both refuse.
        if (code == 0 && !Utilities.hasEnoughBattery()) {
            code = 101007;
        }

        if (code == 0) {
            FileUploadTask task = (FileUploadTask) createTask(item);
            updateState(item, TransferStatus.PROGRESS, true);
            RequestTask<UploadResult, FileUploadTask> ftask = new RequestTask<>(task);
            uploadExecutor.execute(ftask);
            autoUploadRequests.put(item.offset, ftask);
            notifyTransferProgress(task.itemId, task.item.kind);
        } else {
            // The refused item goes back to the head so that pauseAutoUploadsBy, which walks
            // pendingAutoUploads, also marks it paused.
            pendingAutoUploads.addFirst(item);
            pauseAutoUploadsBy(code);
        }
        updateServiceState();
    }

    // Shows progress while a task of the kind runs. Once none runs it posts the summary and sends
    // the finished broadcast, and for manual uploads it marks the parent folders changed. A kind
    // with no items only cancels its interrupt notification.
    public final void updateNotifications(Kind kind) {
        if (kind == Kind.DOWNLOAD) {
            int total = pendingDownloads.size() + downloadRequests.size() + finishedDownloads.size();
            if (total == 0) { // no tasks in the queue yet
                ((CloudNotificationManager) notifier).cancelNotification(DOWNLOAD_INTERRUPT_NOTI_ID);
                return;
            }
            // Running items count as done in the progress, so 2 pending, 1 running and 3 finished
            // show 4 of 6.
            if (downloadRequests.size() > 0) { // seems in progress
                int success = downloadRequests.size() + finishedDownloads.size();
                ((CloudNotificationManager) notifier).showDownloadProgress(success, total);
            } else { // all done
                ((CloudNotificationManager) notifier).cancelNotification(COMPLETED_NOTI_ID);
                int total_download = finishedDownloads.size();
                // Cancelled and failed items both count as not succeeded. 5 finished with 4
                // SUCCESS give four successes and one failure, and the title turns to failure only
                // when nothing succeeded.
                int success_download = countSucceeded(finishedDownloads);

                CloudNotificationManager notificationManager = (CloudNotificationManager) notifier;
                if (success_download == total_download) { // all downloads are good
                    notificationManager.showSyncMessage(CloudNotificationManager.getDownloadCompleteMessage(notificationManager.context, total_download, 0),
                            notificationManager.context.getString(R.string.download_complete_and), false, true);
                } else {
                    int fail_count = total_download - success_download;
                    notificationManager.showSyncMessage(CloudNotificationManager.getDownloadCompleteMessage(notificationManager.context, success_download, fail_count),
                            notificationManager.context.getString(success_download <= 0 ? R.string.download_fail_and : R.string.download_complete_and),
                            false, true);
                }
                Intent intent = new Intent("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_FINISHED");
                intent.putExtra("com.skt.prod.cloud.EXTRA_SUCCESS_COUNT", success_download);
                intent.putExtra("com.skt.prod.cloud.EXTRA_FAILURE_COUNT", total_download - success_download);
                BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(intent);
            }
        } else if (kind == Kind.UPLOAD) {
            int total = pendingUploads.size() + uploadRequests.size() + finishedUploads.size();
            if (total == 0) { // no tasks in the queue yet
                ((CloudNotificationManager) notifier).cancelNotification(UPLOAD_INTERRUPT_NOTI_ID);
                return;
            }
            if (uploadRequests.size() > 0) { // seems in progress
                int success = uploadRequests.size() + finishedUploads.size();
                ((CloudNotificationManager) notifier).showUploadProgress(success, total);
            } else { // all done
                ((CloudNotificationManager) notifier).cancelNotification(UPLOAD_COMPLETED_NOTI_ID);
                int totalUpload = finishedUploads.size();
                int successCount = countSucceeded(finishedUploads);
                CloudNotificationManager notificationManager = (CloudNotificationManager) notifier;
                if (successCount == totalUpload) {
                    notificationManager.showTransferMessage(CloudNotificationManager.getTransferCompleteMessage(notificationManager.context, (long) totalUpload, 0L),
                            notificationManager.context.getString(R.string.upload_complete_save_and), false, true);
                    // The last finished upload supplies the folder and share-folder details of the
                    // broadcast; -1 stands for an upload outside share folders.
                    UploadItem uploadItem = (UploadItem) finishedUploads.get(finishedUploads.size() - 1);

                    Intent intent = new Intent("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_FINISHED");
                    intent.putExtra("com.skt.prod.cloud.EXTRA_SUCCESS_COUNT", successCount);
                    intent.putExtra("com.skt.prod.cloud.EXTRA_FAILURE_COUNT", totalUpload - successCount);
                    TransferManager.UploadRequestInfo uploadRequestInfo = new TransferManager.UploadRequestInfo(uploadItem.parentFolderName,
                            uploadItem.autoUpload,
                            ((UploadResult) uploadItem.result).parentFolderId,
                            uploadItem instanceof ShareFolderUploadItem ? ((ShareFolderUploadItem) uploadItem).shareFolderId : -1L);
                    intent.putExtra("com.skt.prod.cloud.EXTRA_LAST_UPLOAD_REQUEST_INFO", uploadRequestInfo);
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(intent);
                } else {
                    int fail_total_count = totalUpload - successCount;
                    notificationManager.showTransferMessage(CloudNotificationManager.getTransferCompleteMessage(notificationManager.context, (long) successCount, (long) fail_total_count),
                            notificationManager.context.getString(successCount <= 0 ? R.string.upload_fail_save_and : R.string.upload_complete_save_and),
                            false, true);
                    Intent intent = new Intent("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_FINISHED");
                    intent.putExtra("com.skt.prod.cloud.EXTRA_SUCCESS_COUNT", successCount);
                    intent.putExtra("com.skt.prod.cloud.EXTRA_FAILURE_COUNT", fail_total_count);
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(intent);
                }

                // Collects the parent folders of the finished uploads, split into plain and
                // share-folder items, so that each folder is marked changed once.
                Set<Long> uploadParentFolderIds = new HashSet<>();
                Set<Long> shareUploadParentFolderIds = new HashSet<>();
                for (TransferTask task : finishedUploads) {
                    if (task instanceof ShareFolderUploadItem) {
                        shareUploadParentFolderIds.add(((ShareFolderUploadItem) task).parentFolderId);
                    } else if (task instanceof UploadItem) {
                        uploadParentFolderIds.add(((UploadItem) task).parentFolderId);
                    }
                }

                // complete sync uploaded files
                CloudFolderManagerImpl folderManager = (CloudFolderManagerImpl) cloudFolderManager;
                // Each store is updated in its own transaction. An exception is logged and the
                // transaction ends without being marked successful.
                SQLiteDatabase database = folderManager.fileDao.getWritableDatabase2();
                try {
                    database.beginTransaction();
                    for (Long folderId : uploadParentFolderIds) {
                        long id = folderId;
                        folderManager.fileDao.updateChildrenChanged(database, 1, id, true);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("CloudFolderManager", "[move]", e);
                    }
                } finally {
                    DbUtils.endTransaction(database);
                }
                ShareFolderManager shareManager = (ShareFolderManager) shareFolderManager;
                SQLiteDatabase shareDatabase = shareManager.fileDatabase.getWritableDatabase2();
                try {
                    shareDatabase.beginTransaction();
                    for (Long folderId : shareUploadParentFolderIds) {
                        long id = folderId;
                        shareManager.fileDatabase.updateChildrenChanged(shareDatabase, 8, id, true);
                    }
                    shareDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("CloudShareFolderManger", "[move]", e);
                    }
                } finally {
                    DbUtils.endTransaction(shareDatabase);
                }
            }
        }
    }

    ///////////////////////// Transfer Listener Methods /////////////////////////
    public int pauseAll(Kind kind) throws InterruptedException {
        // Pauses the running and queued items of one kind with 101004 and returns their count; for
        // uploads, checkIdle then lets auto uploads run. Any other kind returns 0.
        try {
            initFuture.get();
        } catch (ExecutionException e) {
            // ignored
        }
        synchronized (lock) {
            if (kind == Kind.DOWNLOAD) {
                int affected = pauseDownloadsBy(101004);
                updateServiceState();
                return affected;
            } else if (kind == Kind.UPLOAD) {
                int affected = pauseUploadsBy(101004);
                checkIdle();
                return affected;
            }
            return 0;
        }
    }

    // Stops a running download or drops a pending one, deletes its temp file and removes it from
    // transferMap and the store. Returns false when the id is not in transferMap.
    public final boolean cancelDownload(long id) {
        // check running
        boolean done = false;

        RequestTask<TaskResult, DownloadTask> request = downloadRequests.remove(id);
        if (request != null) {
            request.cancel(true);
            app.story.download.TransferTask task;
            synchronized (transferMap) {
                task = request.task;
                task.item.state = TransferStatus.CANCELED;
            }
            // Counts in the next download summary as not succeeded.
            finishedDownloads.add(task.item);
            done = true;
        }
        if (!done) {
            // could be in pending downloads
            for (int i = 0, size = pendingDownloads.size(); i < size; i++) {
                OffsetItem item = pendingDownloads.get(i);
                if (item.offset == id) {
                    pendingDownloads.remove(item);

                    synchronized (transferMap) {
                        item.item.state = TransferStatus.CANCELED;
                    }
                    done = true;
                    break;
                }
            }
        }

        // Remove from tasks map.
        TransferTask removed;
        Kind kind;
        synchronized (transferMap) {
            removed = transferMap.remove(id);
            if (removed == null) {
                return false;
            }
            kind = removed.kind;
            // The partial file is deleted while transferMap is locked, before the row is deleted.
            if (removed instanceof DownloadItem) {
                FileUtils.deleteFile(((DownloadItem) removed).tempFilePath);
            }
        }
        dbThread.delete(id);
        notifyTransferRemoved(id, kind);
        return true;
    }

    // Cancels one transfer, refreshes notifications and services, then starts the next item of its
    // queue if nothing of it runs. Returns whether the item was found.
    public boolean cancel(Kind type, long id) {
        synchronized (lock) {
            if (type == Kind.DOWNLOAD) {
                boolean result = cancelDownload(id);
                updateNotifications(Kind.DOWNLOAD);
                updateServiceState();

                // After the running download was cancelled this starts the next pending one, or
                // with none left posts the summary.
                if (downloadRequests.isEmpty()) {
                    startNextDownload();
                }

                return result;
            } else if (type == Kind.UPLOAD) {
                UploadItem item = cancelUpload(id);
                updateNotifications(Kind.UPLOAD);
                updateServiceState();

                // An item cancelled while uploading that has an uploadUri is synced on the upload
                // thread.
                if (item != null) {
                    // Test if the item was incomplete due to removal.
                    syncUploadedItem(item);
                }
                // The next manual upload starts only when no upload of either kind runs; otherwise
                // checkIdle just refreshes the summary.
                if (uploadRequests.isEmpty() && autoUploadRequests.isEmpty()) {
                    startNextUpload();
                } else {
                    checkIdle();
                }

                return item != null;
            } else if (type == Kind.AUTO_UPLOAD) {
                UploadItem item = cancelAndRemove(id);
                updateServiceState();

                if (item != null) {
                    // Test if the item was incomplete due to removal.
                    syncUploadedItem(item);
                }

                // The next auto upload starts only when no upload of either kind is running.
                if (autoUploadRequests.isEmpty() && uploadRequests.isEmpty()) {
                    startNextAutoUpload();
                }
                postStatus();

                return item != null;
            }
            return false;
        }
    }

    // Stops every running manual upload, stores it as PAUSED with errorCode, pauses the queued
    // ones with 101005 and empties all three manual lists. Returns the count; when it is above 0 a
    // paused notification is shown.
    public final int pauseUploadsBy(int errorCode) {
        int count = 0;
        for (RequestTask<UploadResult, FileUploadTask> request : uploadRequests.values()) {
            request.cancel(true);
            UploadResult result = request.task.result;
            if (result != null) {
                request.task.item.result = result;
            }
            // getResult is read after the newer result was put on the item, so the code lands on
            // the newest result.
            request.task.item.getResult().code = errorCode;
            setTransferState(request.task.itemId, request.task.item, TransferStatus.PAUSED, true);

            UploadItem uploadItem = (UploadItem) request.task.item;
            // An interrupted upload flagged autoUpload that already has an uploadUri is synced
            // from a copy on the upload thread, and its lastProgress is reset.
            if (uploadItem.autoUpload) {
                TransferTask updateTask = uploadItem.copyUploadItem();
                if (!ValidatorUtil.isEmpty(((UploadResult) updateTask.result).uploadUri)) {
                    final ArrayList<TransferTask> l = new ArrayList<>();
                    l.add(updateTask);
                    uploadExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            TransferSync.syncTransferResults(cloudFolderManager, shareFolderManager, trashApi, shareResults, l);
                        }
                    });
                    ((UploadItem) request.task.item).lastProgress = 0L;
                }
            }
            count++;
            notifyTransferPausedOne(request.task.itemId, errorCode, request.task.item.kind);
        }

        count += pauseQueued(pendingUploads, Kind.UPLOAD);
        pendingUploads.clear();
        uploadRequests.clear();
        // finishedUploads is cleared without a summary, so a paused batch shows the paused
        // notification instead.
        finishedUploads.clear();
        if (count > 0) {
            showPausedNotification(Kind.UPLOAD, errorCode);
        }
        return count;
    }

    /**
     * Marks every queued item of the queue PAUSED with 101005, whatever code the running ones got,
     * and reports them in batches of MAX_EXPOSE_QUEUE_STATE_COUNT ids. Queued items only change in
     * memory and their stored row is left untouched: RestoreTask turns stored QUEUED rows into
     * PAUSED with 101005, so a restart yields the same state. For the same reason, startUploads,
     * startDownloads and startAutoUploads skip the database write when they requeue a PAUSED item
     * whose code is 101005. Returns the number of items paused.
     */
    private int pauseQueued(List<OffsetItem> queue, Kind kind) {
        for (OffsetItem item : queue) {
            item.item.getResult().code = 101005;
            updateState(item, TransferStatus.PAUSED, false);

            pendingIds[pendingIdCount++] = item.offset;
            if (pendingIdCount == MAX_EXPOSE_QUEUE_STATE_COUNT) {
                long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                pendingIdCount = 0;
                notifyTransfersPaused(requestIds, 101005, kind);
            }
        }
        if (pendingIdCount > 0) {
            long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
            pendingIdCount = 0;
            notifyTransfersPaused(requestIds, 101005, kind);
        }
        // The queue's size before the caller clears it; the items stay in transferMap as PAUSED.
        return queue.size();
    }

    /** return affected tasks count */
    public final int pauseDownloadsBy(int errorCode) {
        // Works like pauseUploadsBy for downloads, but the successful finished files are scanned
        // before the finished list is cleared.
        int count = 0;
        for (RequestTask<TaskResult, DownloadTask> request : downloadRequests.values()) {
            request.cancel(true); // interrupt while running
            request.task.item.getResult().code = errorCode;
            app.story.download.TransferTask transferTask = request.task;
            setTransferState(transferTask.itemId, transferTask.item, TransferStatus.PAUSED, true);
            count++;
            notifyTransferPausedOne(transferTask.itemId, errorCode, transferTask.item.kind);
        }
        OffsetItem item;
        // Queued downloads are paused with 101005 in memory only, as pauseQueued does for the
        // upload queues.
        for (int i = 0; i < pendingDownloads.size(); i++) {
            item = pendingDownloads.get(i);
            item.item.getResult().code = 101005;
            updateState(item, TransferStatus.PAUSED, false);
            count++;

            pendingIds[pendingIdCount++] = item.offset;
            if (pendingIdCount == MAX_EXPOSE_QUEUE_STATE_COUNT) {
                long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                pendingIdCount = 0;
                notifyTransfersPaused(requestIds, 101005, Kind.DOWNLOAD);
            }
        }

        if (pendingIdCount > 0) {
            long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
            pendingIdCount = 0;
            notifyTransfersPaused(requestIds, 101005, Kind.DOWNLOAD);
        }
        pendingDownloads.clear();
        downloadRequests.clear();
        scanMediaFiles(finishedDownloads);
        finishedDownloads.clear();

        if (count > 0) {
            showPausedNotification(Kind.DOWNLOAD, errorCode);
        }
        return count;
    }

    // Changes the item's state under transferMap. TransferStatusManager is told of queue entry or
    // exit first, since fireStatusEvent compares against the old state. PAUSED resets retryCount,
    // where onProgress keeps the percent. With db true a copy is stored.
    public final void setTransferState(long id, TransferTask item, TransferStatus state, boolean db) {
        synchronized (transferMap) {
            fireStatusEvent(item, state);
            item.state = state;
            if (state == TransferStatus.PAUSED) {
                item.retryCount = 0;
            }
            if (db) {
                dbThread.update(id, item.copy());
            }
        }
    }

    // Same as setTransferState, but it also stores the result and always writes the row.
    public final void setTransferStateWithResult(long id, TransferTask item, TransferStatus state, TaskResult result) {
        synchronized (transferMap) {
            fireStatusEvent(item, state);
            item.state = state;
            if (state == TransferStatus.PAUSED) {
                item.retryCount = 0;
            }
            item.result = result;
            dbThread.update(id, item.copy());
        }
    }

    // When no auto upload runs, rebuilds pendingAutoUploads from every unfinished auto item in
    // transferMap and starts the head if the policy and battery allow, else pauses the queue with
    // the reason. triggers is ignored in that case, because transferMap already holds them. While
    // one runs, only the trigger items are appended.
    public final void startAutoUploads(ArrayList<OffsetItem> triggers) {
        if (autoUploadRequests.isEmpty()) {
            EnumSet<TransferStatus> okStatus = EnumSet.allOf(TransferStatus.class);
            okStatus.remove(TransferStatus.SUCCESS);
            okStatus.remove(TransferStatus.FAILURE);
            ArrayList<OffsetItem> list = collectByState(Kind.AUTO_UPLOAD, okStatus);

            for (int i = 0; i < list.size(); i++) {
                OffsetItem item = list.get(i);
                boolean update = item.item.state != TransferStatus.PAUSED
                        || item.item.result.code != 101005;
                updateState(item, TransferStatus.QUEUED, update);

                pendingIds[pendingIdCount++] = item.offset;
                if (pendingIdCount == MAX_EXPOSE_QUEUE_STATE_COUNT) {
                    long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                    pendingIdCount = 0;
                    notifyTransfersQueued(requestIds, Kind.AUTO_UPLOAD);
                }
            }

            if (pendingIdCount > 0) {
                long[] requestIds = Arrays.copyOf(pendingIds, pendingIdCount);
                pendingIdCount = 0;
                notifyTransfersQueued(requestIds, Kind.AUTO_UPLOAD);
            }

            pendingAutoUploads.addAll(list);
            // An empty list ends with both auto structures empty.
            OffsetItem nextItem = pendingAutoUploads.poll();
            if (nextItem != null) {
                // check policy
                int code = checkAutoUploadPolicy(nextItem.item, ((NetworkStatusManager) networkStatus).getNetworkType());
                if (code == 0 && !Utilities.hasEnoughBattery()) {
                    code = 101007;
                }
                if (code == 0) {
                    FileUploadTask task = (FileUploadTask) createTask(nextItem);
                    updateState(nextItem, TransferStatus.PROGRESS, true);
                    notifyTransferProgress(task.itemId, task.item.kind);
                    RequestTask<UploadResult, FileUploadTask> ftask = new RequestTask<>(task);
                    uploadExecutor.execute(ftask);
                    autoUploadRequests.put(nextItem.offset, ftask);
                } else { // apply
                    pendingAutoUploads.addFirst(nextItem);
                    pauseAutoUploadsBy(code);
                }
            } else {
                pendingAutoUploads.clear();
                autoUploadRequests.clear();
            }
        } else {
            // Trigger items go to the back without a policy check; startNextAutoUpload checks each
            // one when its turn comes.
            if (triggers != null) { // possible to have incomplete item now
                for (OffsetItem item : triggers) {
                    // just update state.
                    boolean update = item.item.state != TransferStatus.PAUSED
                            || item.item.result.code != 101005;
                    updateState(item, TransferStatus.QUEUED, update);
                    pendingAutoUploads.add(item);
                }
            }
        }
        updateServiceState();
    }

    // Removes the id from transferMap only; the queues and the store are left to the caller.
    public final TransferTask removeTask(long id) {
        synchronized (transferMap) {
            TransferTask task = transferMap.remove(id);
            if (task == null) {
                return null;
            }
            return task;
        }
    }

    /** return number of affected items */
    public int cancelAllOf(final Kind kind) throws InterruptedException {
        // Cancels every item of the kind that is not SUCCESS, FAILURE ones included, and returns
        // how many were found.
        try {
            initFuture.get();
        } catch (ExecutionException e) {
            // ignored
        }
        synchronized (lock) {
            EnumSet<TransferStatus> matching = EnumSet.allOf(TransferStatus.class);
            matching.remove(TransferStatus.SUCCESS);
            return cancelByState(kind, matching);
        }
    }

    // On the main thread, updates the row in each screen of this kind and tells the callbacks of
    // the kind with true. The row's counters are decremented before the state change and
    // incremented after, and screens still loading are flagged to reload.
    public final void notifyTransferSuccess(final long requestId, final TransferTask item, final Kind kind) {
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TransferListener listener : transferListeners) {
                    TransferFragment fragment = (TransferFragment) listener;
                    if (fragment.getTransferScope() == kind) {
                        SelectableItem<LabelItemBase> target = fragment.transferItems.get(requestId, null);

                        TaggedRecord record;
                        if (target != null) {
                            record = fragment.getTransferItem(target);
                        } else {
                            record = null;
                        }

                        if (record != null) {
                            fragment.decrementCount(record.payload);
                            record.payload.state = TransferStatus.SUCCESS;
                            record.payload.setFileName(item.fileName);
                            record.payload.result = item.getResult().copy();
                            fragment.incrementCount(record.payload);
                            updateRow(fragment, fragment.transferItems.get(requestId, null));
                            fragment.refreshBottomMenu();
                            if (fragment.isLoading) {
                                fragment.reloadPending = true;
                            }
                        }
                    }
                }
                if (kind == Kind.AUTO_UPLOAD) {
                    for (Object callback : autoUploadCallbacks) {
                        ((TransferManager.TransferCallback) callback).onTransferChanged(requestId, true);
                    }
                } else if (kind == Kind.UPLOAD) {
                    for (Object callback : uploadCallbacks) {
                        ((TransferManager.TransferCallback) callback).onTransferChanged(requestId, true);
                    }
                }
            }
        });
    }

    // Screens of the kind redraw their rows, and the callbacks of the kind get false.
    public final void notifyTransferRemoved(final long requestId, final Kind kind) {

        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TransferListener listener : transferListeners) {
                    TransferFragment fragment = (TransferFragment) listener;
                    if (fragment.getTransferScope() == kind) {
                        fragment.onRowsUpdated();
                    }
                }
                if (kind == Kind.AUTO_UPLOAD) {
                    for (Object callback : autoUploadCallbacks) {
                        ((TransferManager.TransferCallback) callback).onTransferChanged(requestId, false);
                    }
                } else if (kind == Kind.UPLOAD) {
                    for (Object callback : uploadCallbacks) {
                        ((TransferManager.TransferCallback) callback).onTransferChanged(requestId, false);
                    }
                }
            }
        });
    }

    /** Copies of the transfers of one kind, by id in the order they were queued. */
    public LinkedHashMap<Long, TransferTask> getTransfers(Kind kind) throws InterruptedException {
        // Waits for the restore so the snapshot includes stored rows; copies are returned so
        // callers do not hold the live items.
        awaitInit();
        LinkedHashMap<Long, TransferTask> transfers = new LinkedHashMap<>();
        synchronized (transferMap) {
            for (Map.Entry<Long, TransferTask> entry : transferMap.entrySet()) {
                if (entry.getValue().kind == kind) {
                    transfers.put(entry.getKey(), entry.getValue().copy());
                }
            }
        }
        return transfers;
    }

    /** Removes the finished (SUCCESS) transfers of one kind from the list and the database. */
    public void removeCompleted(Kind kind) throws InterruptedException {
        // Ids are collected under transferMap and removed afterwards, so the removals and listener
        // posts happen outside the map lock; an id removed in between is skipped.
        awaitInit();
        ArrayList<Long> completed = new ArrayList<>();
        synchronized (transferMap) {
            for (Map.Entry<Long, TransferTask> entry : transferMap.entrySet()) {
                TransferTask task = entry.getValue();
                if (task.kind == kind && task.state == TransferStatus.SUCCESS) {
                    completed.add(entry.getKey());
                }
            }
        }
        for (long id : completed) {
            if (removeTask(id) != null) {
                dbThread.delete(id);
                notifyTransferRemoved(id, kind);
            }
        }
    }

    public final Object unusedPlaceholder() {
        return null;
    }

    /** Items of this kind whose state is one of states, in queue order, each with its id. */
    public final ArrayList<OffsetItem> collectByState(Kind kind, EnumSet<TransferStatus> states) {
        // Returns the live items, not copies, because callers change their state.
        ArrayList<OffsetItem> items = new ArrayList<>();
        synchronized (transferMap) {
            for (Map.Entry<Long, TransferTask> entry : transferMap.entrySet()) {
                TransferTask task = entry.getValue();
                if (task.kind == kind && states.contains(task.state)) {
                    items.add(new OffsetItem(entry.getKey(), task));
                }
            }
        }
        return items;
    }

    /** How many of the finished transfers ended in SUCCESS. */
    public final int countSucceeded(Vector<TransferTask> finished) {
        int count = 0;
        // Locks the Vector so that an add from another thread does not break the iteration.
        synchronized (finished) {
            for (TransferTask task : finished) {
                if (task.state == TransferStatus.SUCCESS) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Takes a queued upload that has not started out of pendingUploads; marks it CANCELED. */
    public final void removePendingUpload(long id) {
        // Stops at the first match, so the loop ends right after the remove.
        for (int i = 0, size = pendingUploads.size(); i < size; i++) {
            OffsetItem item = pendingUploads.get(i);
            if (item.offset == id) {
                pendingUploads.remove(item);
                synchronized (transferMap) {
                    item.item.state = TransferStatus.CANCELED;
                }
                return;
            }
        }
    }

    /** Hands the files of the successful downloads to the media scanner, so galleries see them. */
    public final void scanMediaFiles(Vector<TransferTask> finished) {
        // Only successful downloads with a local path are scanned, in one call; with none, nothing
        // is sent.
        ArrayList<String> paths = new ArrayList<>();
        synchronized (finished) {
            for (TransferTask task : finished) {
                if (task instanceof DownloadItem && task.state == TransferStatus.SUCCESS
                        && ((DownloadItem) task).localFilePath != null) {
                    paths.add(((DownloadItem) task).localFilePath);
                }
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(CloudApplication.getInstance(), paths.toArray(new String[0]), null, null);
        }
    }

    /** Redraws one row of a transfer list in place. */
    public final void updateRow(TransferFragment fragment, SelectableItem<LabelItemBase> row) {
        // Replaces the row at its own index, so the list redraws only that item.
        fragment.replaceRow(row, fragment.indexOfRow(row));
    }

    /**
     * Shows a new state on the rows of the given ids in every transfer list of this kind, on the
     * main handler. The counters are moved while the row still holds its old state. A non-null
     * result replaces the row's result; otherwise a non-zero code is written into it.
     */
    public final void notifyRows(final long[] requestIds, final Kind kind, final TransferStatus state,
                                 final int code, final TaskResult result) {
        // requestIds is read on the main thread after the caller returns, which is why the batch
        // callers pass a fresh Arrays.copyOf and not pendingIds itself.
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (TransferListener listener : transferListeners) {
                    TransferFragment fragment = (TransferFragment) listener;
                    if (fragment.getTransferScope() != kind) {
                        continue;
                    }
                    for (long requestId : requestIds) {
                        SelectableItem<LabelItemBase> target = fragment.transferItems.get(requestId, null);
                        TaggedRecord record = target != null ? fragment.getTransferItem(target) : null;
                        if (record == null) {
                            continue;
                        }
                        // The counter moves bracket the state change so the fragment's per-state
                        // counts stay balanced.
                        fragment.decrementCount(record.payload);
                        record.payload.state = state;
                        if (result != null) {
                            record.payload.result = result;
                        } else if (code != 0 && record.payload.result != null) {
                            record.payload.result.code = code;
                        }
                        fragment.incrementCount(record.payload);
                        updateRow(fragment, target);
                    }
                    fragment.refreshBottomMenu();
                }
            }
        });
    }

    public final void notifyTransferProgress(long requestId, Kind kind) {
        notifyRows(new long[]{requestId}, kind, TransferStatus.PROGRESS, 0, null);
    }

    public final void notifyTransfersQueued(long[] requestIds, Kind kind) {
        notifyRows(requestIds, kind, TransferStatus.QUEUED, 0, null);
    }

    public final void notifyTransfersPaused(long[] requestIds, int errorCode, Kind kind) {
        notifyRows(requestIds, kind, TransferStatus.PAUSED, errorCode, null);
    }

    public final void notifyTransferPausedOne(long requestId, int errorCode, Kind kind) {
        notifyRows(new long[]{requestId}, kind, TransferStatus.PAUSED, errorCode, null);
    }

    // A copy of the failure result is posted and replaces the row's result; an item without a
    // result posts null.
    public final void notifyTransferFailed(long requestId, TransferTask item, Kind kind) {
        TaskResult result = item.getResult() != null ? item.getResult().copy() : null;
        notifyRows(new long[]{requestId}, kind, TransferStatus.FAILURE, 0, result);
    }

    /**
     * Tells the screens' item listeners (TransferStatusManager) that an upload (by media store id)
     * or a file download (by file id) entered the queue or left it, on the main thread. Called
     * with item still in its old state.
     */
    public final void fireStatusEvent(TransferTask item, TransferStatus state) {
        // Only a move between active (QUEUED or PROGRESS) and inactive states is reported; QUEUED
        // to PROGRESS or PAUSED to CANCELED sends nothing.
        boolean wasActive = item.state == TransferStatus.QUEUED || item.state == TransferStatus.PROGRESS;
        boolean active = state == TransferStatus.QUEUED || state == TransferStatus.PROGRESS;
        if (wasActive == active) {
            return;
        }
        final app.business.transfer.TransferStatusManager manager = app.business.transfer.TransferStatusManager.Holder.INSTANCE;
        final boolean queued = active;
        // success is true only when the new state is SUCCESS; PAUSED, FAILURE or CANCELED report
        // false.
        final boolean success = state == TransferStatus.SUCCESS;
        // Uploads are reported by media store id and file downloads by file id; other items send
        // nothing.
        if (item instanceof UploadItem) {
            final long id = ((UploadItem) item).mediaStoreId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (queued) {
                        manager.onUploadQueued(id);
                    } else {
                        manager.onUploadFinished(id, success);
                    }
                }
            });
        } else if (item instanceof app.transfer.task.FileDownloadItem) {
            final long id = ((app.transfer.task.FileDownloadItem) item).fileId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (queued) {
                        manager.onDownloadQueued(id);
                    } else {
                        manager.onDownloadFinished(id, success);
                    }
                }
            });
        }
    }

    /**
     * Posts the paused notification of a queue, with the text for the pausing code, and sends the
     * queue's PAUSED broadcast, from which the open screens show the same text.
     */
    public final void showPausedNotification(Kind kind, int errorCode) {
        CloudNotificationManager notificationManager = (CloudNotificationManager) notifier;
        Context context = notificationManager.context;
        // networkChecking is true whenever the device is not offline, and it goes into both the
        // message and the broadcast.
        boolean networkChecking = ((NetworkStatusManager) networkStatus).getNetworkType() != NetworkStatus.NetworkType.OFFLINE;
        String ticker = context.getString(R.string.transfer_pause);
        Intent intent = null;
        if (kind == Kind.DOWNLOAD) {
            notificationManager.showSyncMessage(CloudNotificationManager.getDownloadPauseMessage(context, errorCode, networkChecking),
                    ticker, false, false);
            intent = new Intent("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_PAUSED");
        } else if (kind == Kind.UPLOAD) {
            notificationManager.showTransferMessage(CloudNotificationManager.getUploadStopMessage(context, errorCode, networkChecking),
                    ticker, false, false);
            intent = new Intent("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_PAUSED");
        }
        if (intent != null) {
            intent.putExtra("com.skt.prod.cloud.EXTRA_CAUSE", errorCode);
            intent.putExtra("com.skt.prod.cloud.EXTRA_EXTRA_NEED_TO_NOTIFY_BACKGROUND_DATA_OFF_OR_SAVE_MODE_ON", networkChecking);
            BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Pauses the auto-upload queue: running auto uploads are stopped and stored as PAUSED with
     * errorCode, queued ones become PAUSED with 101005 in memory only, as in pauseUploadsBy. Both
     * auto structures are emptied so that checkIdle can rebuild them. Returns the paused count.
     */
    public final int pauseAutoUploadsBy(int errorCode) {
        // Counts each running auto upload stopped below, then adds the queued ones that
        // pauseQueued marks.
        int count = 0;
        for (RequestTask<UploadResult, FileUploadTask> request : autoUploadRequests.values()) {
            request.cancel(true);
            UploadResult result = request.task.result;
            if (result != null) {
                request.task.item.result = result;
            }
            request.task.item.getResult().code = errorCode;
            setTransferState(request.task.itemId, request.task.item, TransferStatus.PAUSED, true);

            UploadItem uploadItem = (UploadItem) request.task.item;
            // Unlike pauseUploadsBy, every stopped auto upload with an uploadUri is synced, not
            // only those flagged autoUpload.
            TransferTask updateTask = uploadItem.copyUploadItem();
            if (!ValidatorUtil.isEmpty(((UploadResult) updateTask.result).uploadUri)) {
                final ArrayList<TransferTask> l = new ArrayList<>();
                l.add(updateTask);
                uploadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        TransferSync.syncTransferResults(cloudFolderManager, shareFolderManager, trashApi, shareResults, l);
                    }
                });
                uploadItem.lastProgress = 0L;
            }
            count++;
            notifyTransferPausedOne(request.task.itemId, errorCode, request.task.item.kind);
        }

        // Queued auto items get 101005 in memory; the caller's errorCode goes only to the running
        // ones.
        count += pauseQueued(pendingAutoUploads, Kind.AUTO_UPLOAD);
        pendingAutoUploads.clear();
        autoUploadRequests.clear();
        return count;
    }

    /**
     * 0 when an auto upload may run now; otherwise the refusing code, in the order buildStatus
     * reports them: manual uploads queued or running 101006, offline 99, cellular without the
     * 3G/LTE setting 101011.
     */
    public final int checkAutoUploadPolicy(TransferTask item, NetworkStatus.NetworkType networkType) {
        // Any manual upload, waiting or running, blocks auto uploads.
        if (!pendingUploads.isEmpty() || !uploadRequests.isEmpty()) {
            return 101006;
        }
        if (networkType == NetworkStatus.NetworkType.OFFLINE) {
            return 99;
        }
        if (((NetworkStatusManager) networkStatus).isCellular(networkType)
                && !((CloudPreferenceManager) preferenceManager).isAutoSaveOn3gLte()) {
            return 101011;
        }
        return 0;
    }

    /** After a network change: pauses the auto uploads the current network no longer allows. */
    public final void checkAutoUploadNetwork(CloudTransferManager manager) {
        // Works on the manager argument rather than this. Only cellular without the setting pauses
        // anything, and the summary is refreshed either way.
        NetworkStatus.NetworkType networkType = ((NetworkStatusManager) manager.networkStatus).getNetworkType();
        if (((NetworkStatusManager) manager.networkStatus).isCellular(networkType)
                && !((CloudPreferenceManager) manager.preferenceManager).isAutoSaveOn3gLte()) {
            manager.pauseAutoUploadsBy(101011);
            manager.updateServiceState();
        }
        manager.postStatus();
    }

    /** Cancels and removes every transfer of this kind whose state is in states; returns how many. */
    public final int cancelByState(Kind kind, EnumSet<TransferStatus> states) {
        int count = 0;
        // collectByState returns a new list, so cancel can change transferMap during the loop.
        for (OffsetItem item : collectByState(kind, states)) {
            if (cancel(kind, item.offset)) {
                count++;
            }
        }
        return count;
    }

    /** A restored database row: kept under a fresh in-memory id that maps to the row's _id. */
    public final void registerTransfer(Long rowId, long id, TransferTask task) {
        synchronized (transferMap) {
            transferMap.put(id, task);
        }
        dbThread.idMap.put(id, rowId);
    }

    /** The signed-in user's data is cleared: every transfer is cancelled and removed. */
    @Override
    public void onUpdate() {
        // Waits for the restore, ignoring an interrupt as well as a failure, so the clearing
        // always goes ahead.
        try {
            initFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            // ignored
        }
        // All states, SUCCESS included, for all three kinds. Each cancel refreshes notifications
        // and services, and the summary is posted once at the end.
        synchronized (lock) {
            EnumSet<TransferStatus> all = EnumSet.allOf(TransferStatus.class);
            cancelByState(Kind.DOWNLOAD, all);
            cancelByState(Kind.UPLOAD, all);
            cancelByState(Kind.AUTO_UPLOAD, all);
            postStatus();
        }
    }
}
