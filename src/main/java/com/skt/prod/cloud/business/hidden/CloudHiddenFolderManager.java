/*
 * Runs a session for a hidden disk. startSession stores the disk id, root folder id, secret token
 * and token lifetime, registers a receiver, and schedules an exact alarm at 80% of that lifetime.
 * When the alarm fires, RevalidateReceiver starts SecretTokenRevalidateService, which fetches a
 * new token and re-arms the alarm, or disables the manager on an error code. reset, which runs
 * from disable, startSession and onUpdate, removes the receiver and alarm, clears the session
 * fields and starts a FolderDeleteTask that wipes the local hidden directories. The file
 * operations call the remote API with the current token and memberId, and they update the local
 * database only when the result code is 0.
 */
package com.skt.prod.cloud.business.hidden;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.api.request.OperationResult;
import app.cloud.files.api.TrashResults;
import app.files.results.ApiResults;
import app.files.results.FileApiImpl;
import app.files.results.HiddenDisk;
import app.widget.FolderEvents;
import app.cloud.file.cache.FileDataCache;
import image.listener.ImageListener;
import app.cloud.launch.CloudLaunchManager;
import app.cloud.serverscan.ServerScanTrigger;
import app.cloud.serverscan.ServerScanScheduler;
import e.a.a.a.config.StoragePaths;
import app.cloud.dao.FileDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.di.activities.AppComponent;
import app.content.model.FileWithCount;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.overquota.OverQuotaViewModel;
import app.startup.BaseCloudApplication;
import app.util.ResultTask;
import app.util.Utilities;
import app.base.AppContext;
import app.util2.Logger;
import e.a.a.b.a.support.ExecutableTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

public class CloudHiddenFolderManager implements ImageListener {
    /**
     * Methods cast these to concrete types (FileApiImpl, CloudPreferenceManager,
     * ServerScanScheduler), so the injected instances must be of those types or a
     * ClassCastException follows.
     */
    public final ApiResults remoteRepository;
    public final FileDao localDatabase;
    public final FolderEvents preferenceManager;
    public final ServerScanTrigger eventTracker;
    public final OverQuotaViewModel clock;

    /**
     * Set by startSession and cleared by reset. token and memberId (the disk id) go with every API
     * call, tokenExpirySeconds is treated as a lifetime in seconds for timing renewal, and
     * memberSeq holds the root folder id.
     */
    public String token;
    public long memberId;
    public long tokenExpirySeconds;
    public long memberSeq;

    /**
     * active is true only from startSession until the next reset. unhidden changes only through
     * setUnhidden, and disable clears it when the app is in the foreground.
     */
    public boolean active;
    public boolean unhidden;

    /**
     * The alarm intent and revalidateReceiver exist only during a session; reset uses them as the
     * handles to cancel and unregister.
     */
    public PendingIntent alarmIntent;
    public FolderDeleteTask deleteTask;
    public StateObservable stateObservable = new StateObservable();

    public final static long TOKEN_CHECK_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5L);


    public CloudHiddenFolderManager(ApiResults remoteRepository,
                                    FileDao localDatabase,
                                    FolderEvents preferenceManager,
                                    ServerScanTrigger eventTracker,
                                    OverQuotaViewModel clock) {
        this.remoteRepository = remoteRepository;
        this.localDatabase = localDatabase;
        this.preferenceManager = preferenceManager;
        this.eventTracker = eventTracker;
        this.clock = clock;
    }

    /**
     * Returns the instance held by the application component; callers that need the concrete
     * manager cast it, as disableInstance does.
     */
    @Deprecated
    public static ImageListener getInstance() {
        return ((AppComponent) CloudApplication.getInstance().getPreferences()).getNetworkHelper();
    }

    public static void disableInstance() {
        ((CloudHiddenFolderManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getNetworkHelper()).disable();
    }

    /**
     * reset has already set active to false, so observers hear about it only if the observable
     * last held true, that is, only when a session was actually running.
     */
    public void disable() {
        reset();
        stateObservable.setValue(active);

        if (CloudLaunchManager.instance.isForeground()) {
            unhidden = false;
        }
    }

    /**
     * Receiver and alarm are torn down before the fields are cleared because they are needed to
     * cancel. reset itself never notifies observers; its callers decide whether to.
     */
    public final void reset() {
        if (revalidateReceiver != null) {
            CloudApplication.getInstance().unregisterReceiver(revalidateReceiver);
            revalidateReceiver = null;
        }
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) CloudApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }

        memberId = 0L;
        memberSeq = 0L;
        token = null;
        tokenExpirySeconds = 0L;
        active = false;
        revalidateReceiver = null;
        alarmIntent = null;

        // The previous wipe stops at its next isCancelled check before a fresh one starts, so the
        // local hidden files are wiped again on every reset.
        Utilities.cancelTask(deleteTask);
        deleteTask = new FolderDeleteTask();
        deleteTask.executeDefault();
    }

    public Observable getStateObservable() {
        return stateObservable;
    }

    /**
     * Posts reset to the main handler, so unregistering and cancelling happen on that handler's
     * thread whatever thread calls this. Unlike disable, it sends no state notification.
     */
    @Override
    public void onUpdate() {
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                CloudHiddenFolderManager.this.reset();
            }
        });
    }

    /**
     * reset runs first so an earlier session's receiver and alarm are removed before new ones
     * replace them, and the old local files are wiped.
     */
    public void startSession(HiddenDisk info) {
        reset();

        memberId = info.diskId;
        memberSeq = info.rootFolderId;
        String name = info.name;
        long capacity = info.capacity;
        long usedSize = info.usage;
        token = info.secretToken;
        tokenExpirySeconds = info.expireTime;
        active = true;

        revalidateReceiver = new RevalidateReceiver();
        // Registering with a permission limits delivery of the check_token broadcast to senders
        // holding that permission.
        CloudApplication.getInstance().registerReceiver(revalidateReceiver, new IntentFilter("com.skt.prod.cloud.alarm.check_token"), "com.skt.prod.cloud.permission.BROADCAST", null);
        // A fixed request code with FLAG_UPDATE_CURRENT yields a matching PendingIntent each
        // session, which is what reset cancels.
        alarmIntent = PendingIntent.getBroadcast(((BaseCloudApplication) AppContext.application).getApplicationContext(), 1000121, new Intent("com.skt.prod.cloud.alarm.check_token"), PendingIntent.FLAG_UPDATE_CURRENT);
        // First renewal at 80% of the lifetime: an expiry of 600 seconds schedules the alarm
        // 480000 ms from now.
        scheduleAlarm(scaleToMillis(tokenExpirySeconds));

        // Observers are notified only if the observable last held false; two startSession calls in
        // a row notify once.
        stateObservable.setValue(active);
    }

    /**
     * Uses elapsed real time with wakeup, so wall-clock changes do not move the deadline, and
     * picks the most exact call the API level offers. setExactAndAllowWhileIdle also fires in
     * Doze. alarmIntent must already have been created by startSession.
     */
    public final void scheduleAlarm(long millis) {
        AlarmManager am = (AlarmManager) CloudApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmIntent);
        }
    }

    // renew once 80% of the token lifetime has passed
    public final long scaleToMillis(long tokenExpiry) {
        // An expiry of 3600 gives 3600 × 1000 × 0.8 = 2880000 ms.
        return (long) (tokenExpiry * 1000L * 0.8F);
    }

    public void setUnhidden(Boolean unhidden) {
        this.unhidden = unhidden;
    }

    /**
     * Local bookkeeping runs only when the overall result code is 0; otherwise the remote result
     * is returned untouched. Either way the caller gets the server's result, including its
     * per-item failures.
     */
    public TrashResults.ItemSplitResult deleteFiles(List<FileData> files, boolean permanent) {
        TrashResults.ItemSplitResult result = ((FileApiImpl) remoteRepository).getFileTree(token, memberId, files);
        if (result.result.code == 0) {
            ArrayList<FileData> deleted = new ArrayList<FileData>();
            deleted.addAll(result.files);
            // Failures carrying count 51305 or 51205 are handled like successes for the local
            // update; all other failures leave local rows as they are.
            for (FileWithCount fwc : result.failures) {
                // failures with these codes are still treated as removed
                if (fwc.count == 51305) {
                    deleted.add(fwc.file);
                } else if (fwc.count == 51205) {
                    deleted.add(fwc.file);
                }
            }

            SQLiteDatabase db = localDatabase.getWritableDatabase2();
            // If anything in the loop throws, the error is logged and the transaction is never
            // marked successful, yet the method still returns the remote result as successful.
            try {
                db.beginTransaction();
                for (FileData file : deleted) {
                    // Items with subType 2 are keyed by folderId and all others by fileId, each
                    // with the matching type code.
                    if (file.subType == 2) {
                        localDatabase.countFilesOrFolders(db, 2, file.folderId);
                    } else {
                        localDatabase.countFilesOrFolders(db, 1, file.fileId);
                    }

                    localDatabase.updateChildrenChanged(2, file.parentFolderId, true);
                }
                db.setTransactionSuccessful();
            } catch(Exception e) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("CloudHiddenFolderManager", "[delete]", e);
                }
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }

        }
        return result;
    }

    /**
     * On success only the parent's children-changed flag is set; no local row is written for the
     * new folder.
     */
    public final TrashResults.SingleFileFailure updateItem(long parentId, String name, boolean continueOnConflict) {
        TrashResults.SingleFileFailure result = ((FileApiImpl) remoteRepository).createFolder(token, memberId, parentId, name, continueOnConflict);
        if (result.result.code == 0) {
            localDatabase.updateChildrenChanged(2, parentId, true);
        }
        return result;
    }

    /**
     * Sends the files under parentId with the deleteOrigin flag. On code 0 it processes each
     * extraFiles entry in one transaction, as deleteFiles does, and marks the root folder from
     * CloudPreferenceManager as changed under type 1. The scan request tagged secret/Unhide is
     * made even when that transaction failed.
     */
    public ApiResults.FileListsResult createHiddenDisk(long parentId, List<FileData> files, boolean deleteOrigin) {
        ApiResults.FileListsResult result = ((FileApiImpl) remoteRepository).classifyFiles(token, memberId, parentId, files, deleteOrigin);
        if (result.result.code == 0) {
            SQLiteDatabase db = localDatabase.getWritableDatabase2();
            try {
                db.beginTransaction();

                for (FileData file : result.extraFiles) {
                    if (file.subType == 2) {
                        localDatabase.countFilesOrFolders(db, 2, file.folderId);
                    } else {
                        localDatabase.countFilesOrFolders(db, 1, file.fileId);
                    }
                    localDatabase.updateChildrenChanged(2, file.parentFolderId, true);
                }

                localDatabase.updateChildrenChanged(db, 1, ((CloudPreferenceManager) preferenceManager).getRootFolderId(), true);
                db.setTransactionSuccessful();
            } catch(Exception e) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("CloudHiddenFolderManager", "[createHiddenDisk]", e);
                }
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }

            ((ServerScanScheduler) eventTracker).requestScan("secret/Unhide");
        }
        return result;
    }

    /**
     * With ignoreCache, the folder's local rows and its in-memory cache entry are dropped before
     * the remote fetch and regardless of its result. saveToDb decides whether a successful page is
     * written to the database.
     */
    public TrashResults.NamedFlaggedItems getList(long folderId, int page, int pageSize, SortField sortField, SortOrder sortOrder, boolean ignoreCache, boolean saveToDb) {
        if (ignoreCache) {
            SQLiteDatabase db = localDatabase.getWritableDatabase2();
            db.beginTransaction();

            try {
                localDatabase.deleteByCategoryAndParent(db, 2, folderId);
                localDatabase.updateChildrenChanged(db, 2, folderId, false);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("CloudHiddenFolderManager", "[getList]", e);
                }
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }
            FileDataCache.getInstance().remove(2, folderId);
        }

        TrashResults.NamedFlaggedItems response = ((FileApiImpl) remoteRepository).sortFiles(token, memberId, folderId, page, pageSize, sortField, sortOrder);
        if (response.result.code == 0) {
            List<FileData> files = response.files;
            if (saveToDb) {
                localDatabase.insertFileList(files);
            }

            // Runs only without ignoreCache, since in that case the cache entry was not already
            // removed above.
            if (!ignoreCache) {
                FileDataCache.getInstance().removeFiles(2, folderId, files);
            }
        }
        return response;
    }

    public RevalidateReceiver revalidateReceiver;
    /**
     * Handles the check_token alarm broadcast. startWakefulService holds a wake lock until the
     * service calls completeWakefulIntent.
     */
    public static class RevalidateReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, SecretTokenRevalidateService.class));
        }
    }

    /**
     * Runs when the alarm fires. It asks for a fresh token using the current one, stores the new
     * token and expiry on the shared manager, and re-arms the alarm at 80% of the new lifetime.
     */
    public static class SecretTokenRevalidateService extends IntentService {
        public SecretTokenRevalidateService() {
            super("SecretTokenRevalidateService");
        }

        @Override
        public void onHandleIntent(final Intent intent) {
            final ImageListener hiddenManager = ((AppComponent) CloudApplication.getInstance().getPreferences()).getNetworkHelper();
            final ApiResults apiResults = ((CloudHiddenFolderManager) hiddenManager).remoteRepository;
            // onHandleIntent returns as soon as the task starts, so the wake lock is released by
            // the callbacks below rather than when onHandleIntent ends.
            new ResultTask() {
                @Override
                public Object doInBackground(Object[] params) {
                    return ((FileApiImpl) apiResults).getFileInfo(((CloudHiddenFolderManager) hiddenManager).token);
                }

                @Override
                public void onSuccess(OperationResult result) {
                    ApiResults.NamedTimestampResult nr = (ApiResults.NamedTimestampResult) result;
                    CloudHiddenFolderManager manager = (CloudHiddenFolderManager) hiddenManager;
                    manager.token = nr.name;
                    manager.tokenExpirySeconds = nr.timestamp;
                    // Re-arming reuses alarmIntent from startSession, so renewal repeats each
                    // cycle for as long as the server keeps returning success.
                    manager.scheduleAlarm(manager.scaleToMillis(manager.tokenExpirySeconds));
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    ((CloudHiddenFolderManager) hiddenManager).disable();
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }.execute();
        }
    }

    /**
     * Notifies observers only on an actual change and does so under the observable's lock. The
     * argument passed is the manager's active field, which each caller sets before calling
     * setValue.
     */
    public class StateObservable extends Observable {
        public boolean value;

        public void setValue(boolean newValue) {
            synchronized (this) {
                if (value != newValue) {
                    value = newValue;
                    setChanged();
                    notifyObservers(active);
                }
            }
        }
    }

    /**
     * Wipes the hidden directory, then the hidden transfer directory. Cancellation is checked
     * between them and before each entry, so a new reset can stop it early and leave partial
     * contents.
     */
    public static class FolderDeleteTask extends ExecutableTask {
        @Override
        public Object doInBackground(Object[] params) {
            if (isCancelled()) {
                return null;
            }
            deleteRecursively(new File(StoragePaths.hiddenDir));
            if (isCancelled()) {
                return null;
            }
            deleteRecursively(new File(StoragePaths.hiddenTransferDir));
            return null;
        }

        /**
         * Deletes depth first, because File.delete fails on a non-empty directory. listFiles
         * returns null for a plain file or on an I/O error, and then only dir.delete is tried.
         * Returns false when dir is missing or the task was cancelled, otherwise whether the final
         * delete succeeded; any child that failed to delete makes that delete fail too.
         */
        public final boolean deleteRecursively(File dir) {
            if (!dir.exists()) {
                return false;
            }

            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (isCancelled()) {
                        return false;
                    }

                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
            if (isCancelled()) {
                return false;
            }
            return dir.delete();
        }
    }
}
