/*
 * Runs phone-data auto save as a foreground service. The two static starters send the same start
 * action with a type extra. onStartCommand checks auth and the auto-save setting, then queues an
 * AutoSaveTask for a single worker thread that drains a two-level TaskQueue. The worker stops
 * itself once both queues are empty, and its finish callback ends the service. onCreate registers
 * the service on the phone data manager, a network listener, an account-reset receiver and a
 * backup-event listener, and onDestroy undoes each one; network changes can cancel queued work
 * when cellular use is off.
 */
package com.skt.prod.cloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.cysanix.clink.api.IClinkApiEvent;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.b.a.support.BroadcastManager;
import app.util2.Logger;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.autosave.dialog.PhoneDataAutoSaveFragment;
import app.backup.module.AutoUploadAlarm;
import app.backup.module.BackupTask;
import app.backup.module.BitFlags;
import app.backup.module.ClinkBackupApi;
import app.backup.module.ModuleEvents;
import app.backup.module.PhoneDataManager;
import app.backup.module.SyncScheduler;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import com.skt.prod.cloud.model.PhoneData;
import app.cloud.core.main.backup.module.callback.ClinkCallbackAdapter;
import app.network.NetworkStatusManager;
import app.network.NetworkStatus;
import app.network.NetworkStatus.NetworkType;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import e.a.a.a.config.AppConfig;
import app.db.provider.DaoProvider;
import app.cloud.dao.PhoneDataDAO;
import app.di.activities.AppComponent;
import app.api.SyncApiProvider;
import app.cloud.phone.PhoneApi;
import app.core.cloud.main.service.ClinkBackupCallbackAdapter;
import app.util.AppLogger;
import app.util.CloudUtils;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.LinkedList;

public class PhoneDataAutoUploadService extends Service {
    /**
     * Created in onCreate (file log in dev builds, logcat otherwise) and closed in onDestroy, so
     * it is null before onCreate runs.
     */
    public AppLogger logger = null;

    /**
     * These dependencies are filled from the app component in onCreate. Several methods cast them
     * to CloudAuthManager, CloudPreferenceManager, PhoneDataManager or CloudNotificationManager,
     * so a provider returning another type fails with ClassCastException.
     */
    public AuthManager autoSaveState;
    public PhoneApi dataManager;
    public FolderEvents preferenceManager;
    public ClinkBackupApi backupStore;
    public PhoneDataDAO uploadExecutor;
    public ModuleEvents backupModel;
    public ServiceComponent notificationHelper;

    /**
     * Created in onCreate. The save thread waits on taskQueue.lock, and onStartCommand adds tasks
     * under that lock and calls notifyAll to wake it.
     */
    public TaskQueue taskQueue = null;
    public PhoneDataSaveThread saveThread = null;
    /**
     * Read only in onDestroy, where true, together with a user number and no reset in progress,
     * turns the auto-save setting off.
     */
    public boolean foregroundStarted = false;
    public boolean uploadRequested = false;
    public int lastStartId = -1;

    /**
     * Static entry the network listener uses to rebuild the notification text.
     */
    public static void refreshNotification(PhoneDataAutoUploadService service) {
        service.updateNotification();
    }

    /**
     * Both starters send the same action and differ only in the type extra, and onStartCommand
     * treats the two types alike. On newer platforms the started service must call startForeground
     * soon, which onStartCommand does.
     */
    public static void startUploadPhoneData(final Context context) {
        Intent intent = new Intent("com.skt.prod.cloud.ACTION_START_FOREGROUND", null, CloudApplication.getInstance(), PhoneDataAutoUploadService.class);
        intent.putExtra("com.skt.prod.cloud.EXTRA_ACTION_TYPE", "upload_phone_data");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * 단말 자료 자동저장 시작.
     */
    public static void startAutoSave(final Context context) {
        Intent intent = new Intent("com.skt.prod.cloud.ACTION_START_FOREGROUND", null, CloudApplication.getInstance(), PhoneDataAutoUploadService.class);
        intent.putExtra("com.skt.prod.cloud.EXTRA_ACTION_TYPE", "auto_save");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * True while normal tasks are queued or the current task has set its running flag; urgent
     * tasks are not counted.
     */
    public boolean isBackupRunning() {
        return PhoneDataSaveThread.hasPendingWork(saveThread);
    }

    /**
     * Posts under id 18, the id startForeground uses, so it replaces the foreground notification.
     * Below API 24 nothing is updated.
     */
    public final void updateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String contentText;
            if (isBackupRunning())
                contentText = getString(R.string.phonedata_backup_progress_desc_and);
            else
                contentText = buildNotificationText();

            CloudNotificationManager helper = (CloudNotificationManager) notificationHelper;
            helper.compatManager.notify(18, helper.createBackupNotification(contentText));
        }
    }
    /**
     * Also runs on the save thread through onFinish. stopForeground(true) drops the notification
     * on API 24+, and cancel(18) removes it at every level before stopSelf.
     */
    public final void finishService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(true);
        ((CloudNotificationManager) notificationHelper).cancel(18);
        stopSelf();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        logger = AppLogger.create(
                AppConfig.isDev ? AppLogger.LogTarget.FILE : AppLogger.LogTarget.LOGCAT,
                "PhoneDataAutoUploadService");

        // Dependencies are set before clinkHolder registers on backupStore and before the thread
        // starts, since the listeners and tasks read them.
        AppComponent component = CloudApplication.getInstance().getAppComponent();
        autoSaveState = component.authManagerProvider.get();
        dataManager = SyncApiProvider.provideSyncApi(component.appModule);
        preferenceManager = component.preferenceManagerProvider.get();
        backupStore = component.clinkBackupApiProvider.get();
        DaoProvider dataModule = component.dataModule;
        // Built here from the document database helper rather than taken from a provider, then
        // null-checked.
        PhoneDataDAO phoneDataDao = new PhoneDataDAO(dataModule.documentDbHelper);
        CloudUtils.checkNotNull(phoneDataDao, "Cannot return null from a non-@Nullable @Provides method");
        uploadExecutor = phoneDataDao;
        backupModel = component.backupModelProvider.get();
        notificationHelper = component.notificationHelperProvider.get();

        // Constructing the holder adds its event listener to backupStore; onDestroy removes that
        // same listener.
        clinkHolder = new ClinkApiSyncHolder(backupStore);

        NetworkStatusManager.Holder.INSTANCE.listeners.add(stateListener);
        BroadcastManager.from(this).register(authResetReceiver, new IntentFilter("com.skt.prod.cloud.AUTH_RESET_AND_ACCOUNT_DESTROY"));

        Runnable onFinish = this::finishService;
        taskQueue = new TaskQueue();
        // The thread starts at once and blocks in takeNextTask until onStartCommand queues a task.
        // When the queue empties it ends and runs finishService.
        saveThread = new PhoneDataSaveThread("PhoneDataSave", taskQueue, onFinish);
        saveThread.start();

        // Publishing this service on the manager lets its observers see an active upload;
        // onDestroy clears it and notifies again.
        PhoneDataManager manager = (PhoneDataManager) backupModel;
        manager.uploadService = this;
        manager.observable.notifyObservers();
    }

    @Override
    public void onDestroy() {
        PhoneDataManager manager = (PhoneDataManager) backupModel;
        manager.uploadService = null;
        manager.observable.notifyObservers();

        NetworkStatusManager.Holder.INSTANCE.listeners.remove(stateListener);
        BroadcastManager.from(this).unregister(authResetReceiver);

        // Clears both queues, flags the current task cancelled and interrupts the thread; the
        // thread's onFinish still runs finishService once it exits.
        PhoneDataSaveThread.stopThread(saveThread);

        // Auto save is switched off only when foregroundStarted is true, a user number exists and
        // no auth reset is in progress.
        if (foregroundStarted && ((CloudAuthManager) autoSaveState).hasUserNo() && !((CloudAuthManager) autoSaveState).isResetting())
            ((CloudPreferenceManager) preferenceManager).setPhoneDataAutoSave(false);

        backupStore.removeListener(clinkHolder.eventListener);

        if (wakeLock != null)
            Utilities.releaseWakeLock(wakeLock);

        logger.close();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // A null action is accepted; any action other than the start action ends the service at
        // once.
        if (action != null && !"com.skt.prod.cloud.ACTION_START_FOREGROUND".equals(action)) {
            finishService();
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            startForeground(18, ((CloudNotificationManager) notificationHelper).createBackupNotification(buildNotificationText()));
        // Every path below returns START_NOT_STICKY, so the system does not restart the service;
        // all but the auto save stop it here.
        if (!((CloudAuthManager) autoSaveState).isResetting() && ((CloudAuthManager) autoSaveState).hasUserNo()) {
            // An auto save while auto save is on goes to the save thread, whose end stops the service.
            String actionType = intent.getStringExtra("com.skt.prod.cloud.EXTRA_ACTION_TYPE");
            if (("auto_save".equals(actionType) || "upload_phone_data".equals(actionType))
                    && ((CloudPreferenceManager) preferenceManager).isPhoneDataAutoSaveEnabled()) {
                // Enqueues under the queue lock and calls notifyAll, so a thread blocked in
                // takeNextTask wakes and takes the task.
                synchronized (taskQueue.lock) {
                    taskQueue.normalTasks.add(new AutoSaveTask(this));
                    taskQueue.lock.notifyAll();
                }
                return START_NOT_STICKY;
            }
            ((CloudPreferenceManager) preferenceManager).setPhoneDataAutoSave(false);
            if (Logger.isLoggable(Log.ERROR)) {
                logger.error("PhoneDataAutoUploadService", "[onStartCommand] Phone data auto save is disabled.");
            }
            finishService();
            return START_NOT_STICKY;
        }
        if (Logger.isLoggable(Log.ERROR)) {
            logger.error("PhoneDataAutoUploadService", "[onStartCommand] Broken auth");
        }
        finishService();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final String buildNotificationText() {
        NetworkType networkType = NetworkStatusManager.getInstance().getNetworkType();
        // This cellular setting decides between the texts for ordinals 0, 1 and 2.
        boolean isAutoSaveOnLte = ((CloudPreferenceManager) preferenceManager).isPhoneDataAutoSaveOn3gLte();
        // Text depends on the position of the network type in its enum.
        switch (networkType.ordinal()) {
            // Ordinal 0 shows the LTE prepare text when cellular auto save is allowed, and the
            // Wi-Fi prepare text otherwise.
            case 0:
                if (isAutoSaveOnLte)
                    return getString(R.string.phonedata_backup_prepare_on_lte_and);
                else
                    return getString(R.string.phonedata_backup_prepare_on_wifi_and);

            // Ordinals 1 and 2 show the progress text when cellular is allowed, and the Wi-Fi
            // prepare text otherwise. Any other ordinal falls through to the progress text.
            case 1:
            case 2:
                if (isAutoSaveOnLte)
                    return getString(R.string.phonedata_backup_progress_desc_and);
                else
                    return getString(R.string.phonedata_backup_prepare_on_wifi_and);

            default:
                break;
        }
        return getString(R.string.phonedata_backup_progress_desc_and);
    }

    public NetworkStatus.Listener stateListener = new NetworkStatus.Listener() {
        @Override
        public void onNetworkChanged() {
            // On cellular with cellular auto save off, queued normal tasks are dropped and a
            // running task is flagged cancelled, which ends AutoSaveTask's wait loop. Observers
            // are notified afterwards.
            if (NetworkStatusManager.getInstance().isOnCellular() && !((CloudPreferenceManager) preferenceManager).isPhoneDataAutoSaveOn3gLte()) {
                PhoneDataSaveThread.cancelPending(saveThread);
                ((PhoneDataManager) backupModel).observable.notifyObservers();
            }
            // Runs on every network change, so the notification text follows the new network type.
            refreshNotification(PhoneDataAutoUploadService.this);
        }
    };

    /**
     * Released in onDestroy when non-null.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Single consumer of TaskQueue. It takes one task at a time and runs it on this thread,
     * terminates itself after any iteration that leaves both queues empty, and then runs onFinish
     * once.
     */
    public static class PhoneDataSaveThread extends Thread {
        public final TaskQueue taskQueue;
        public final Runnable onFinish;

        /**
         * Guarded by synchronized(this) so the cancel paths see the task in progress; null between
         * tasks.
         */
        public QueuedTask currentTask = null;

        /**
         * Volatile so that terminate, called from other threads, stops the loop at its next check.
         */
        public volatile boolean cancelled = false;

        public PhoneDataSaveThread(final String name, final TaskQueue taskQueue, final Runnable onFinish) {
            super(name);
            this.taskQueue = taskQueue;
            this.onFinish = onFinish;
        }

        /**
         * 무조건 stop 시킨다.
         *
         * pending 이든 running 이든 모두 중단시키므로 주의가 필요하다.
         */
        public static void stopThread(PhoneDataSaveThread thread) {
            thread.terminate();
        }

        /**
         * Cancels the queued normal tasks and the current task if it is running.
         */
        public static void cancelPending(PhoneDataSaveThread thread) {
            thread.cancelQueued();
        }

        /**
         * 남은 작업이 있으면 true 를 반환한다.
         */
        public static boolean hasPendingWork(PhoneDataSaveThread thread) {
            return thread.hasQueuedWork();
        }

        @Override
        public void run() {
            // isInterrupted catches the interrupt from terminate and the one AutoSaveTask restores
            // after its sleep is interrupted.
            while (!cancelled && !isInterrupted()) {
                QueuedTask task = null;
                try {
                    // Blocks while both queues are empty, and may return null if woken with
                    // nothing queued.
                    task = taskQueue.takeNextTask();

                    synchronized (this) {
                        currentTask = task;
                    }

                    if (task == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("PhoneDataAutoUploadService", "Dispatcher return null runnable !!!");
                        }
                        // continue still runs the finally block, so an empty queue here also ends
                        // the thread.
                        continue;
                    }

                    // Rechecked after the wait, since terminate may have run while this thread was
                    // blocked.
                    if (cancelled)
                        break;

                    task.run();

                } catch (InterruptedException error) {
                    // An interrupt during the wait ends the loop without running a task.
                    break;
                } finally {
                    synchronized (this) {
                        currentTask = null;
                    }
                    // Stops itself once the queue is empty.
                    if (taskQueue.isIdle()) {
                        // terminate sets cancelled and the interrupt flag, so the while condition
                        // fails and onFinish runs.
                        terminate();
                    }
                }
            }
            // Runs on this thread, so finishService executes off the main thread.
            if (onFinish != null) {
                onFinish.run();
            }
        }

        /**
         * Urgent tasks stay queued. The current task is flagged only once it has set running, so a
         * task taken but not yet marked running is left alone.
         */
        public final void cancelQueued() {
            taskQueue.cancelNormalTasks();
            synchronized (this) {
                if (currentTask != null && currentTask.running) {
                    currentTask.cancelled = true;
                }
            }
        }

        public final boolean hasQueuedWork() {
            if (taskQueue.hasNormalTasks())
                return true;
            synchronized (this) {
                if (currentTask != null && currentTask.running) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Unlike cancelQueued, this also clears urgent tasks and flags the current task whether or
         * not it is running. interrupt wakes a wait in takeNextTask or a sleep inside a task.
         */
        public final void terminate() {
            cancelled = true;
            taskQueue.clearAll();
            synchronized (this) {
                if (currentTask != null) {
                    currentTask.cancelled = true;
                }
            }
            interrupt();
        }
    }

    /**
     * Two FIFO lists share one lock, and takeNextTask takes urgent tasks before normal ones. Code
     * that adds tasks must hold lock and notify it.
     */
    public static class TaskQueue {
        public final Object lock = new Object();

        public final LinkedList<QueuedTask> urgentTasks = new LinkedList<>();
        public final LinkedList<QueuedTask> normalTasks = new LinkedList<>();

        /**
         * Empties the normal list and flags each removed task as cancelled.
         */
        public final void cancelNormalTasks() {
            synchronized (lock) {
                while (true) {
                    final QueuedTask task = normalTasks.poll();
                    if (task == null)
                        break;
                    task.cancelled = true;
                }
            }
        }

        /**
         * Drops tasks without flagging or notifying, so a thread waiting here must be woken by
         * interrupt.
         */
        public final void clearAll() {
            synchronized (lock) {
                urgentTasks.clear();
                normalTasks.clear();
            }
        }

        public final boolean hasNormalTasks() {
            synchronized (lock) {
                return !normalTasks.isEmpty();
            }
        }

        public final boolean isIdle() {
            synchronized (lock) {
                return urgentTasks.isEmpty() && normalTasks.isEmpty();
            }
        }

        /**
         * Waits once, not in a loop. After a notify or spurious wakeup with both lists still empty
         * it returns null, which run logs and skips.
         */
        public final QueuedTask takeNextTask() throws InterruptedException {
            synchronized (lock) {
                if (urgentTasks.isEmpty() && normalTasks.isEmpty())
                    lock.wait();
                if (!urgentTasks.isEmpty())
                    return urgentTasks.poll();
                if (!normalTasks.isEmpty())
                    return normalTasks.poll();
                return null;
            }
        }
    }

    /**
     * Plain fields written across threads; the auto save sets running while its backup runs.
     */
    public abstract static class QueuedTask implements Runnable {
        public volatile boolean cancelled;
        public volatile boolean running;
    }

    /**
     * One auto save: the types chosen in the auto-save setting, backed up by the manual backup's module
     * (started on the main thread, where its steps report back); the save thread waits for its end,
     * then, while auto save is still on, sets the next scheduled backup (the alarm's work cancelled the
     * one that started this).
     */
    public static class AutoSaveTask extends QueuedTask {
        public final PhoneDataAutoUploadService service;

        public AutoSaveTask(PhoneDataAutoUploadService service) {
            this.service = service;
        }

        @Override
        public void run() {
            CloudPreferenceManager preferences = (CloudPreferenceManager) service.preferenceManager;
            // Each code in permissionCodes is tested against the saved flag set, and items follow
            // that order. For example, if only the first and third codes are set, items holds
            // those two in that order.
            BitFlags flags = new BitFlags(preferences.getPhoneDataAutoSaveHopeTypes());
            ArrayList<PhoneData.Item> items = new ArrayList<>();
            for (int type : PhoneDataAutoSaveFragment.permissionCodes) {
                if (flags.hasFlag(type)) {
                    items.add(new PhoneData.Item(type));
                }
            }
            SyncScheduler scheduler = ((PhoneDataManager) service.backupModel).syncScheduler;
            // The module reuses the scheduler's API and data source objects and reports back to
            // the scheduler.
            BackupTask module = new BackupTask(scheduler.clinkApi, scheduler.dataSource, scheduler.restoreApi, preferences,
                    ((AppComponent) CloudApplication.getInstance().getPreferences()).getSettings().getRepository(), 1, items,
                    new NoCallback(), scheduler);
            // Set before posting, so cancelQueued and hasQueuedWork treat the task as active for
            // the whole backup.
            running = true;
            // The module is started on the main thread; this thread only polls for its end.
            CloudApplication.getInstance().getMainHandler().post(() -> scheduler.startModule(module));
            try {
                // Polls every 100 ms. A cancelled flag from cancelQueued or terminate ends only
                // this wait loop.
                while (module.isRunning() && !cancelled) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so run's loop condition stops the thread after this
                // task.
                Thread.currentThread().interrupt();
            }
            running = false;
            // The setting is reread after the backup, so turning auto save off during the backup
            // prevents the next schedule.
            if (preferences.isPhoneDataAutoSaveEnabled()) {
                AutoUploadAlarm.Companion.scheduleAutoUpload();
            }
        }
    }

    /** The auto save shows no steps. */
    public static class NoCallback implements CallbackListener<Integer> {
        @Override public void onRemoved(Integer t) {}
        @Override public void onResumed(Integer t) {}
        @Override public void onPaused(Integer t) {}
        @Override public void onQueued(Integer t) {}
        @Override public void onProgress(Integer t, int totalCount) {}
        @Override public void onMessage(Integer t, int totalCount, String message) {}
        @Override public void onCompleted(Integer t) {}
        @Override public void onFailed(Integer t) {}
        @Override public void onFinished() {}
    }

    /**
     * Registered in onCreate for the account reset broadcast. Stopping the thread leads to
     * finishService through onFinish.
     */
    public BroadcastReceiver authResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Logger.isLoggable(Log.INFO)) {
                logger.info("PhoneDataAutoUploadService", "Received AUTH_RESET_AND_ACCOUNT_DESTROY");
            }
            cancelUpload();
        }
    };

    /**
     * Created in onCreate; its listener is removed from backupStore in onDestroy.
     */
    public ClinkApiSyncHolder clinkHolder = null;

    /**
     * Construction adds the adapter as a listener on the given backupStore, so each holder must be
     * matched by a removeListener call.
     */
    public static class ClinkApiSyncHolder {
        public final Object lock = new Object();
        public final SparseArray<IClinkApiEvent> callbacks = new SparseArray<>();
        public final AppLogger logger = AppLogger.create(AppLogger.LogTarget.MEMORY, "ClinkApiSyncCaller");
        public final ClinkCallbackAdapter eventListener = new ClinkBackupCallbackAdapter(this);

        public ClinkApiSyncHolder(ClinkBackupApi backupStore) {
            backupStore.addListener(eventListener);
        }
    }

    /**
     * Ends all queued and running work, after which the thread's onFinish stops the service.
     */
    public void cancelUpload() {
        PhoneDataSaveThread.stopThread(saveThread);
    }

}
