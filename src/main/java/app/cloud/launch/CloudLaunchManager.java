/*
 * Tracks whether the app's task is in the foreground, visible or hidden by counting started
 * activities and reacting to the onLaunch* calls, which lifecycle callbacks registered by the
 * constructor drive. Returning from a non-visible state refreshes common info from the server, may
 * schedule a server scan and may open second-step verification. Going invisible arms an alarm that
 * disables the hidden folder, flushes stats and uploads device settings. CommonInfoTask fetches
 * server data in the background and, on the main thread, writes it into PageStore and preferences
 * and sends broadcasts. startCommonInfoTask and awaitCommonInfoTask share taskLock, so neither
 * starts a new task while the current one has not finished.
 */
package app.cloud.launch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.verification.ExternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.manager.notice.snackbar.PendingSnackbarManager;
import com.skt.prod.lib.stat.StatManager;

import app.base.AppContext;
import e.a.a.b.a.device.SystemServices;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.ExecutableTask;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.page.PageStore;
import app.story.download.RangeCache;
import app.cache.di.CloudNotificationManager;
import app.backup.module.PhoneDataManager;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.serverscan.ServerScanTrigger;
import app.devicesetting.DeviceSetting;
import app.devicesetting.DeviceSettingManager;
import e.a.a.a.b.store.StoreLauncher;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.overquota.OverQuotaPolicyViewModel;
import app.startup.BaseCloudApplication;
import app.base.activity.SelectionCallback;
import app.display.orientation.FloatingBannerManager;
import app.story.tracking.PlayStatTracker;
import ui.snackbar.SnackBar;
import app.util.Utilities;
import app.push.token.PushTokenManager;

import security.verification.SecondStepVerification;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared instance holds all launch state, so every activity's callbacks update the same
 * counters and task state.
 */
public class CloudLaunchManager implements LaunchCallback {
    private static final String TAG = "CloudLaunchManager";
    /**
     * Foreground: an activity of the task is resumed.
     */
    public static final int LAUNCH_TASK_STATE_FOREGROUND = 0;
    /**
     * Paused while the screen stayed on after being in the foreground; the next resume returns to
     * foreground without the refresh work.
     */
    public static final int LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND = 1;
    /**
     * Started after being invisible but not yet resumed; the next resume does the full
     * return-to-foreground work.
     */
    public static final int LAUNCH_TASK_STATE_VISIBLE_FROM_INVISIBLE = 2;
    /**
     * No activity is started, or the screen went off during a pause.
     */
    public static final int LAUNCH_TASK_STATE_INVISIBLE = 3;
    private static final String ACTION_EXPIRE_SECRET_TOKEN = "com.skt.prod.cloud.business.expire_secret_token";
    /**
     * Starts invisible, so the first resume after process start counts as returning to the
     * foreground.
     */
    private int taskState = LAUNCH_TASK_STATE_INVISIBLE;
    /**
     * Verification activities started minus those stopped; isVerifying reads it.
     */
    private int externalSecondStepCount = 0;

    /**
     * Guards commonInfoTask so that checking, replacing and reading it happen as one step.
     */
    private final Object taskLock = new Object();
    private final AuthManager config;
    private CommonInfoTask commonInfoTask = null;
    private final FolderEvents preferences;
    private final DeviceSetting syncManager;
    private final ApiClient serverClient;
    private final ServerScanTrigger sessionTracker;

    /**
     * Activities started but not yet stopped; 0 means nothing of the app is on screen.
     */
    private int visibleCount = 0;
    int launchCount = 0;
    BroadcastReceiver timeZoneReceiver;
    /**
     * Set by the time zone receiver and consumed by the next onLaunchStart that finds no visible
     * activity.
     */
    private boolean timeZoneChanged;
    /**
     * Gives each new CommonInfoTask a higher id, which the task later writes to
     * PageStore.pageIndex.
     */
    private final AtomicInteger taskIdCounter = new AtomicInteger();
    private ExpirySecretTokenReceiver expiryReceiver;
    private PendingIntent expiryAlarmIntent;
    /**
     * The name callers read the instance by; the instance and its lifecycle callbacks are created
     * when this class is first used.
     */
    public static class InstanceHolder {
        public static final CloudLaunchManager instance = CloudLaunchManager.instance;
    }

    /**
     * Returns the same object as the public instance field.
     */
    public static CloudLaunchManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The shared instance as callers read it (InstanceHolder's too); the same object as getInstance().
     * It is made here, not in InstanceHolder: the holder's initializer would run this class's first,
     * which would read the holder's field while it is still null.
     */
    public static final CloudLaunchManager instance = new CloudLaunchManager(
            ((AppComponent) CloudApplication.getInstance().getPreferences()).getAuthModule(),
            ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getNetworkService(),
            ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).deviceModule.get(),
            ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getAccountManager(),
            ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getStore());

    /**
     * Dependencies come from the application's AppComponent through the static instance
     * initializer.
     */
    private CloudLaunchManager(AuthManager config,
                               FolderEvents preferences,
                               DeviceSetting syncManager,
                               ApiClient serverClient,
                               ServerScanTrigger sessionTracker) {
        this.config = config;
        this.preferences = preferences;
        this.syncManager = syncManager;
        this.serverClient = serverClient;
        this.sessionTracker = sessionTracker;
        // taskState already holds INVISIBLE, so setTaskState sees no change: it arms no alarm and
        // flushes nothing, and only logs.
        setTaskState(LAUNCH_TASK_STATE_INVISIBLE);

        // The callbacks object gets this instance and is registered as soon as the class is first
        // used.
        CloudLaunchActivityCallbacks activityCallbacks = new CloudLaunchActivityCallbacks(this);
        CloudApplication.getInstance().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Only logs; destroy changes no counter or state.
     */
    public void logLaunchDestroy(Activity activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[onLaunchDestroy] task id: " + activity.getTaskId() +
                    ", task root : " + activity.isTaskRoot() + ", mVisibleCount: " + visibleCount);
        }
    }

    /**
     * Returns the id of the task that is current after the call. Example: if task 3 is still
     * pending or running, no new task starts and 3 is returned; once it is FINISHED, task 4 starts
     * and 4 is returned.
     */
    public int startCommonInfoTask() {
        synchronized (taskLock) {
            if (commonInfoTask == null || commonInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
                commonInfoTask = new CommonInfoTask(taskIdCounter.incrementAndGet(), config, preferences, syncManager, serverClient);
                commonInfoTask.executeDefault();
            }
            return commonInfoTask.taskId;
        }
    }

    /**
     * Returns true only when this call opened the second-step verification screen. An
     * already-foreground state skips the whole refresh block, so repeated resumes inside the app
     * do no server work.
     */
    public boolean onLaunchResume(Activity activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[onLaunchResume] task id: " + activity.getTaskId() +
                    ", task root : " + activity.isTaskRoot() + ", mVisibleCount: " + visibleCount);
        }

        boolean checkTime = false;
        Intent intent = activity.getIntent();
        // markExternalLaunch sets this flag; the task goes straight to foreground with no refresh.
        // The flag is then reset to 0, so a later resume of the same activity is handled normally.
        if (intent != null && intent.getIntExtra(KEY_EXTERNAL_ACTIVITY_LAUNCHED, 0) != 0) {
            setTaskState(LAUNCH_TASK_STATE_FOREGROUND);
            intent.putExtra(KEY_EXTERNAL_ACTIVITY_LAUNCHED ,0);
        } else if (taskState == LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND) {
            setTaskState(LAUNCH_TASK_STATE_FOREGROUND);
        } else if (taskState != LAUNCH_TASK_STATE_FOREGROUND) {
            setTaskState(LAUNCH_TASK_STATE_FOREGROUND);

            // Server refresh and verification need a signed-in user who is not in the middle of a
            // reset.
            if (((CloudAuthManager) config).hasUserNo() && !((CloudAuthManager) config).isResetting()) {
                startCommonInfoTask();

                if (Utilities.isPreLollipop()) {
                    FloatingBannerManager.BannerHolder.instance.hide();
                }

                CloudHiddenFolderManager manager = (CloudHiddenFolderManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getNetworkHelper();
                // When the hidden folder manager's unhidden flag is set but it is not active, the
                // flag is cleared and home opens at the root folder.
                if(manager.unhidden && !manager.active){
                    manager.setUnhidden(false);

                    Application context = (BaseCloudApplication) AppContext.application;
                    Intent startIntent = HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.ROOT_FOLDER, null);
                    context.startActivity(startIntent);
                }
                PowerManager powerManager = SystemServices.INSTANCE.getPowerManager();
                boolean screenOn;
                // isInteractive exists from API 20; older releases only have isScreenOn.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    screenOn = powerManager.isInteractive();
                } else {
                    screenOn = powerManager.isScreenOn();
                }
                // Verification opens only while the screen is on, and not when the resumed
                // activity is the verification screen itself, so it is never stacked on itself.
                if (SecondStepVerification.isRequired() && screenOn) {
                    if (!(activity instanceof ExternalSecondStepVerificationIdentifyActivity)) {
                        checkTime = true;
                        ExternalSecondStepVerificationIdentifyActivity.startWithBypass(activity, null, 0);
                    }
                }
            }

            ServerScanScheduler scanScheduler = (ServerScanScheduler) sessionTracker;
            // This check reads the scheduler's own auth manager, so it is made again apart from
            // the one above.
            if (((CloudAuthManager) scanScheduler.getAuthManager().get()).hasUserNo()
                    && !((CloudAuthManager) scanScheduler.getAuthManager().get()).isResetting()) {
                long lastScanTime = scanScheduler.getLastScanTime();
                PageStore commonInfoManager = PageStore.Holder.instance;
                // scan again in the foreground once the interval (in seconds) has passed since the last scan
                if (Math.max(0L, TimeUnit.SECONDS.toMillis(commonInfoManager.state)) + lastScanTime <= SystemClock.elapsedRealtime()) {
                    // "FG" is the scan reason; clearing the pending flag and reason afterwards
                    // drops any earlier request that this foreground scan covers.
                    scanScheduler.scheduleScan("FG");
                    scanScheduler.setPendingScan(false);
                    scanScheduler.setScanReason(null);
                }
            }

            // Phone-data notifications are cancelled only when neither SMS nor MMS sync is
            // running, so progress of a running sync stays shown.
            if (!((PhoneDataManager) PhoneDataManager.getInstance()).isSmsSyncing() && !((PhoneDataManager) PhoneDataManager.getInstance()).isMmsSyncing()) {
                ((CloudNotificationManager) CloudNotificationManager.getInstance()).cancelPhoneDataNotifications();
            }
        }

        // The pending launch goes only to the resumed activity if it implements SelectionCallback.
        // It is cleared either way, so it is offered to one resume at most. Without one, such an
        // activity shows the oldest snack bar that a closing viewer queued.
        final LaunchParams launchParams = pendingLaunch;
        if (launchParams != null) {
            if (activity instanceof SelectionCallback) {
                ((SelectionCallback) activity).onItemAction(
                        launchParams.launchUrl,
                        launchParams.launchAction,
                        launchParams.launchData,
                        launchParams.launchExtras);
            }
            pendingLaunch = null;
        } else if (activity instanceof SelectionCallback) {
            final PendingSnackbarManager.PendingSnackbar pending = PendingSnackbarManager.INSTANCE.poll();
            if (pending != null) {
                ((SelectionCallback) activity).onItemAction(pending.getTitle(), pending.getMessage(),
                        pending.getButtonText(), pending.getClickListener());
            }
        }
        // Callers can use true to know a verification screen was started over this activity.
        return checkTime;
    }

    /**
     * Synchronized, while onLaunchStop and the other callbacks are not.
     */
    public synchronized void onLaunchStart(Activity activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[onLaunchStart] task id: " + activity.getTaskId() +
                    ", task root : " + activity.isTaskRoot() + ", mVisibleCount: " + visibleCount);
        }

        // The first activity to become visible after a time zone change restarts the app in a
        // fresh, cleared task.
        if (visibleCount == 0 && timeZoneChanged) {
            try {
                PackageManager packageManager = CloudApplication.getInstance().getPackageManager();
                // getLaunchIntentForPackage returns null if the package has no launch activity;
                // the NullPointerException from setFlags is then caught and logged like any other
                // failure.
                Intent activityIntent = packageManager.getLaunchIntentForPackage("com.skt.prod.cloud");

                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((BaseCloudApplication) AppContext.application).startActivity(activityIntent);

            } catch (Exception e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "failed to launch app.", e);
                }
            }
            // Cleared even when the restart failed, so each time zone change leads to at most one
            // restart attempt.
            timeZoneChanged = false;
        }
        // Incremented after the check, so only the first visible activity sees 0.
        ++visibleCount;

        // Only an invisible task moves to VISIBLE_FROM_INVISIBLE; onLaunchResume completes the
        // move to foreground.
        if (taskState == LAUNCH_TASK_STATE_INVISIBLE) {
            setTaskState(LAUNCH_TASK_STATE_VISIBLE_FROM_INVISIBLE);
        }
        if (activity instanceof ExternalSecondStepVerificationIdentifyActivity) {
            externalSecondStepCount++;
        }
    }

    public void onLaunchStop(Activity activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[onLaunchStop] task id: " + activity.getTaskId() +
                    ", task root : " + activity.isTaskRoot() + ", mVisibleCount: " + visibleCount);
        }

        --visibleCount;
        // When the last activity stops, a pending launch is dropped so it is not delivered on some
        // later return to the app.
        if (visibleCount == 0) {
            pendingLaunch = null;
        }

        // A stop caused by a configuration change, such as rotation, is followed by a new start,
        // so the task is not marked invisible for it.
        if (visibleCount == 0 && !activity.isChangingConfigurations() && taskState != LAUNCH_TASK_STATE_INVISIBLE) {
            setTaskState(LAUNCH_TASK_STATE_INVISIBLE);
        }
        if (activity instanceof ExternalSecondStepVerificationIdentifyActivity) {
            externalSecondStepCount--;
        }
    }

    /**
     * The four values handed to SelectionCallback.onItemAction on the next resume.
     */
    private static class LaunchParams {

        public final String launchUrl;
        public final String launchAction;
        public final String launchData;
        public final SnackBar.OnActionListener launchExtras;

        LaunchParams(String launchUrl, String launchAction, String launchData, SnackBar.OnActionListener launchExtras) {
            this.launchUrl = launchUrl;
            this.launchAction = launchAction;
            this.launchData = launchData;
            this.launchExtras = launchExtras;
        }
    }
    /**
     * Written by setPendingLaunch, taken by onLaunchResume and dropped when visibleCount reaches
     * 0.
     */
    private LaunchParams pendingLaunch = null;

    /**
     * VISIBLE_FROM_INVISIBLE counts as not visible because no activity has been resumed yet.
     */
    public boolean isVisible() {
        return taskState == LAUNCH_TASK_STATE_FOREGROUND
                || taskState == LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND;
    }

    /**
     * Side effects run only when the state actually changes; the assignment and log run on every
     * call.
     */
    private void setTaskState(int state) {
        // Computed before taskState is overwritten, since the flush below needs the old value.
        boolean justBackgrounded = taskState != state && state == LAUNCH_TASK_STATE_INVISIBLE;
        if (taskState != state) {
            if (state == LAUNCH_TASK_STATE_INVISIBLE) {
                CloudHiddenFolderManager hiddenFolderManager = (CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance();
                // With the hidden folder active, a receiver and a wake-up alarm are set so that
                // staying in the background for TOKEN_CHECK_INTERVAL_MILLIS makes
                // ExpirySecretTokenReceiver disable the hidden folder.
                if (hiddenFolderManager.active) {
                    // expire the secret token after a while in the background
                    expiryReceiver = new ExpirySecretTokenReceiver();
                    ((BaseCloudApplication) AppContext.application).registerReceiver(expiryReceiver, new IntentFilter(ACTION_EXPIRE_SECRET_TOKEN));
                    // An existing PendingIntent is kept and reused; FLAG_UPDATE_CURRENT keeps a
                    // single matching PendingIntent for this intent.
                    if (expiryAlarmIntent == null) {
                        expiryAlarmIntent = PendingIntent.getBroadcast(((BaseCloudApplication) AppContext.application).getApplicationContext(), 1000122, new Intent(ACTION_EXPIRE_SECRET_TOKEN), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    AlarmManager alarmManager = (AlarmManager) ((BaseCloudApplication) AppContext.application).getSystemService(Context.ALARM_SERVICE);
                    // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the
                    // device, so the expiry fires even with the screen off.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + CloudHiddenFolderManager.TOKEN_CHECK_INTERVAL_MILLIS, expiryAlarmIntent);
                }
                // Playback stats end whenever the task goes invisible.
                PlayStatTracker.INSTANCE.getLogger().endPlay();
            } else {
                // Playback stats resume only on the step from VISIBLE_FROM_INVISIBLE to
                // foreground, the pair with endPlay above.
                if (state == LAUNCH_TASK_STATE_FOREGROUND && taskState == LAUNCH_TASK_STATE_VISIBLE_FROM_INVISIBLE) {
                    PlayStatTracker.INSTANCE.getLogger().resumePlay();
                }
                // Leaving the invisible state unregisters the receiver and cancels the alarm, so
                // the token expires only if the app stays in the background for the full interval.
                if (expiryReceiver != null) {
                    CloudApplication.getInstance().unregisterReceiver(expiryReceiver);
                    expiryReceiver = null;
                }
                if (expiryAlarmIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) CloudApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(expiryAlarmIntent);
                    expiryAlarmIntent = null;
                }
            }
        }
        // Assigned after the side effects, which compare against the previous state.
        taskState = state;

        // Stats flush and settings upload happen once per move into the background.
        if (justBackgrounded) {
            ((StatManager) CloudApplication.getInstance().getStatManager()).flush();
            ((DeviceSettingManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).deviceModule.get()).uploadSetting();
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "mCurrentTaskState: " + (
                    state == LAUNCH_TASK_STATE_FOREGROUND ? "LAUNCH_TASK_STATE_FOREGROUND" :
                            (state == LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND ? "LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND" :
                                    (state == LAUNCH_TASK_STATE_VISIBLE_FROM_INVISIBLE ? "LAUNCH_TASK_STATE_VISIBLE_FROM_INVISIBLE" :
                                            (state == LAUNCH_TASK_STATE_INVISIBLE ? "LAUNCH_TASK_STATE_INVISIBLE" : ""))
                    )
            ));
        }
    }

    public boolean isForeground() {
        return taskState == LAUNCH_TASK_STATE_FOREGROUND;
    }

    /**
     * With the screen off the task is marked invisible at once, even though the activity stays
     * started, so the background alarm and flush begin without waiting for onStop.
     */
    public void onLaunchPause(Activity activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[onLaunchPause] task id: " + activity.getTaskId() +
                    ", task root : " + activity.isTaskRoot() + ", mVisibleCount: " + visibleCount);
        }

        PowerManager powerManager = SystemServices.INSTANCE.getPowerManager();
        boolean screenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }
        if (!screenOn) {
            if (taskState != LAUNCH_TASK_STATE_INVISIBLE) {
                setTaskState(LAUNCH_TASK_STATE_INVISIBLE);
            }
        } else if (taskState == LAUNCH_TASK_STATE_FOREGROUND) {
            setTaskState(LAUNCH_TASK_STATE_VISIBLE_FROM_FOREGROUND);
        }
    }

    /**
     * True while at least one verification activity is started and not stopped.
     */
    public boolean isVerifying() {
        return externalSecondStepCount > 0;
    }

    private static final String KEY_EXTERNAL_ACTIVITY_LAUNCHED = "externalActivityLaunched";

    /**
     * Tags the intent so that the next onLaunchResume of its activity moves to foreground without
     * refresh, scan or verification; a null intent is ignored.
     */
    public void markExternalLaunch(Intent intent) {
        if (intent != null) {
            intent.putExtra(KEY_EXTERNAL_ACTIVITY_LAUNCHED, 1);
        }
    }

    /**
     * Replaces any earlier pending launch, so only the latest one is delivered.
     */
    public void setPendingLaunch(String launchUrl, String launchAction, String launchData,SnackBar.OnActionListener launchExtras) {
        pendingLaunch = new LaunchParams(launchUrl, launchAction, launchData, launchExtras);
    }

    private static final String KEY_ELAPSED_MILLIS_ON_CREATE = "extra_elapsed_millis_on_create";

    /**
     * Stores CloudApplication.startTime in the saved state. On restore, if the saved value equals
     * the current startTime, the activity's intent is marked as an external launch so its next
     * resume skips the refresh. Example: 5000 saved and 5000 current marks it; 5000 saved and 7200
     * current leaves it unmarked. A null bundle does nothing.
     */
    public static class CreateTimeTracker {

        public void saveCreateTime(Bundle outState) {
            outState.putLong(KEY_ELAPSED_MILLIS_ON_CREATE, CloudApplication.startTime);
        }

        public void restoreCreateTime(final Activity activity, Bundle savedState) {
            if (savedState == null) {
                return;
            }
            long prevStartTime = savedState.getLong(KEY_ELAPSED_MILLIS_ON_CREATE);
            if (CloudApplication.startTime == prevStartTime) {
                CloudLaunchManager.InstanceHolder.instance.markExternalLaunch(activity.getIntent());
            }
        }
    }

    /**
     * The receiver only sets timeZoneChanged; the restart itself waits for onLaunchStart.
     */
    void registerTimeZoneReceiver() {
        timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(TAG, "timezone changed.");
                }
                timeZoneChanged = true;
            }
        };
        CloudApplication.getInstance().registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /**
     * Starts a task under the same rule as startCommonInfoTask, then blocks until its background
     * work ends. get is called outside the lock, so other callers can read or start tasks
     * meanwhile; a failure in the background work surfaces as ExecutionException.
     */
    public void awaitCommonInfoTask() throws ExecutionException, InterruptedException {
        CommonInfoTask t = null;
        synchronized (taskLock) {
            if (commonInfoTask == null || commonInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
                commonInfoTask = new CommonInfoTask(taskIdCounter.incrementAndGet(), config, preferences, syncManager, serverClient);
                commonInfoTask.executeDefault();
            }
            t = commonInfoTask;
        }
        if(t != null) t.get();
    }

    /**
     * onPreExecute starts a separate profile fetch, doInBackground calls the server APIs, and
     * onPostExecute applies the result to PageStore, preferences and broadcasts.
     */
    static class CommonInfoTask extends ExecutableTask {
        final AuthManager config;
        private final FolderEvents preferences;
        private final DeviceSetting syncManager;
        private final ApiClient serverClient;
        /**
         * Written to PageStore.pageIndex so readers can tell which run produced the page state.
         */
        private final int taskId;

        CommonInfoTask(int taskId, AuthManager config, FolderEvents preferences, DeviceSetting syncManager, ApiClient serverClient) {
            this.config = config;
            this.preferences = preferences;
            this.syncManager = syncManager;
            this.serverClient = serverClient;
            this.taskId = taskId;
        }

        @Override
        public Object doInBackground(Object[] params) {
            ApiClient.SegmentRulesResult result = ((ApiClientImpl) serverClient).getSegmentRules(((CloudAuthManager) config).getUserNo(), ((CloudPreferenceManager) preferences).getLastNoticeCheckYmdt());
            // Result code 0 means success; any other code skips this block but still fetches
            // storage info below.
            if (result.result.code == 0) {
                ((CloudPreferenceManager) preferences).setTimeDiffFromServer(result.getTimestamp());
                RangeCache.SingletonHolder.INSTANCE.saveRanges(result.getSegmentationRules());
                ((CloudPreferenceManager) preferences).setLastGetCommonInfoCallTime(System.currentTimeMillis());
                if (result.getSegment() != null) {
                    // Device info is fetched only when the stored getLastUpdateYmdt differs from
                    // the segment title, compared null-safe; its result is applied on the main
                    // thread by CommonInfoRunnable.
                    if (!ValidatorUtil.equalsNullSafe(((CloudPreferenceManager) preferences).getLastUpdateYmdt(), result.getSegment().getTitle())) {
                        ApiClient.DeviceInfoResult productResult = ((ApiClientImpl) serverClient).getDeviceInfo();
                        if (productResult.result.code == 0) {
                            CloudApplication.getInstance().getMainHandler().post(new CommonInfoRunnable(this, productResult));
                        }
                    }

                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(TAG, "Get common info success, but info data is empty");
                    }
                    // Success without a segment returns early, so the storage info fetch and the
                    // retry time reset are skipped.
                    return result;
                }

            }

            ApiClient.StorageInfoResult r = ((ApiClientImpl) serverClient).getStorageInfo();
            if( r.result.code == 0){
                ((CloudPreferenceManager) preferences).setDiskCapacityAndUsage(r.getUsed(), r.getTotal());
            }
            ((CloudPreferenceManager) preferences).setCommonInfoRetryTime(0L);
            return result;
        }

        @Override
        public void onPostExecute(Object object) {
            // doInBackground returns a SegmentRulesResult on every path, so this cast holds.
            ApiClient.SegmentRulesResult result = (ApiClient.SegmentRulesResult) object;
            super.onPostExecute(result);
            if (result.result.code == 0) {
                ApiClient.Segment commonInfoData = result.getSegment();
                if (commonInfoData != null) {
                    final StoreLauncher.StoreConfig storeConfig = new StoreLauncher.StoreConfig(commonInfoData.getMetadata().getName(), commonInfoData.getMetadata().getLevel(), commonInfoData.getMetadata().getType());
                    StoreLauncher.init();
                    Gson gson = new Gson();
                    FolderEvents instancePreferences = CloudPreferenceManager.getInstance();
                    String jsonData = gson.toJson(storeConfig, StoreLauncher.StoreConfig.class);

                    ((CloudPreferenceManager) instancePreferences).setLatestVersion(jsonData);

                    // A newer store version becomes the active config and is broadcast; otherwise,
                    // if the installed version is newer than the cached config name, the config is
                    // reset to the installed version.
                    if (ValidatorUtil.isVersionGreater(storeConfig.name, StoreLauncher.instance.currentVersion)) {
                        StoreLauncher.config = storeConfig;
                        Intent intent = new Intent("com.skt.prod.cloud.NOTIFY_NEW_VERSION");
                        BroadcastManager.getInstance((BaseCloudApplication) AppContext.application).sendBroadcast(intent);
                    } else if(ValidatorUtil.isVersionGreater(StoreLauncher.instance.currentVersion, StoreLauncher.config.name)){
                        StoreLauncher.config = new StoreLauncher.StoreConfig(StoreLauncher.instance.currentVersion);
                    }

                    if (commonInfoData.getOptions().getEnabled()) {
                        ((CloudPreferenceManager) preferences).setNoticeNewDateFlag(true);

                        Intent intent = new Intent("com.skt.prod.cloud.NOTIFY_NEW_NOTICE");
                        BroadcastManager.getInstance((BaseCloudApplication) AppContext.application).sendBroadcast(intent);
                    }

                    // An empty value leaves the stored notice check time as is, so the next
                    // request still sends the older time.
                    if (!ValidatorUtil.isEmpty(commonInfoData.getOptions().getValue())) {
                        ((CloudPreferenceManager) preferences).setLastNoticeCheckYmdt(commonInfoData.getOptions().getValue());
                    }
                    PageStore pageRequired = PageStore.Holder.instance;
                    // A successful run clears the refreshing and pending flags that codes 9000 and
                    // 9006 set.
                    pageRequired.pageIndex = taskId;
                    pageRequired.refreshing = false;
                    pageRequired.pending = false;
                    pageRequired.updateMode(commonInfoData.getRequired());
                    Intent intent = new Intent("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO");
                    BroadcastManager.getInstance((BaseCloudApplication) AppContext.application).sendBroadcast(intent);

                    pageRequired.loading = commonInfoData.getHidden();
                    // state is the foreground scan interval in seconds that onLaunchResume reads.
                    // Example: 600 means a scan 600000 ms after the last one; a negative value is
                    // clamped to 0, so a scan runs on every qualifying resume.
                    pageRequired.state = commonInfoData.getPriority();

                    String overQuotaPolicy = commonInfoData.getTag();
                    CloudPreferenceManager preferenceManager = (CloudPreferenceManager) preferences;
                    // The policy is stored and listeners are told only when it differs from the
                    // stored one, so an unchanged value fires no callbacks.
                    if (!preferenceManager.getOverQuotaUserPolicy().equals(overQuotaPolicy)) {
                        preferenceManager.put(CloudPreferenceManager.PreferenceKey.OVER_QUOTA_USER_POLICY.toString(), overQuotaPolicy);
                        for (FolderEvents.FolderEventListener listener : preferenceManager.listeners) {
                            listener.onLabelChanged(overQuotaPolicy);
                        }
                    }

                    PushTokenManager pushTokenManager = (PushTokenManager) ((BaseCloudApplication) AppContext.application).getDatabase();
                    pushTokenManager.retryUpload();

                    ((DeviceSettingManager) syncManager).uploadSetting();
                }
                else{
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(TAG, "Get common info success, but info data is empty");
                    }
                    // Returns before startObserving, the only path that skips it.
                    return;
                }

            } else if (result.result.code == 51716) {
                ((CloudAuthManager) config).resetWithCause(null, CloudApplication.getInstance().getString(R.string.user_block_logout_desc) );
            }
            else if (result.result.code == 9000) {
                PageStore pageRequired = PageStore.Holder.instance;
                pageRequired.pageIndex = taskId;
                pageRequired.refreshing = true;
                pageRequired.pageTitle = result.message;
                Intent intent = new Intent("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO");
                BroadcastManager.getInstance((BaseCloudApplication) AppContext.application).sendBroadcast(intent);
            }
            else if (result.result.code == 9006) {
                PageStore pageRequired = PageStore.Holder.instance;
                pageRequired.pageIndex = taskId;
                pageRequired.pending = true;
                pageRequired.pageTitle = result.message;
                Intent intent = new Intent("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO");
                BroadcastManager.getInstance((BaseCloudApplication) AppContext.application).sendBroadcast(intent);
            }

            // Reached for every result code except success without a segment.
            OverQuotaPolicyViewModel settings = ((AppComponent) CloudApplication.getInstance().getPreferences()).getSettings();
            settings.startObserving();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The profile fetch runs as its own task next to this one, and only when the access
            // token is not marked invalid.
            if( !((CloudAuthManager) config).isAccessTokenInvalid() ) {
                new CommonInfoFetchTask(this).executeDefault();
            }
        }
    }

    /**
     * Fired by the alarm armed in setTaskState; disables the hidden folder, and setTaskState
     * unregisters it when the app returns.
     */
    public static class ExpirySecretTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudHiddenFolderManager hiddenFolderManager = (CloudHiddenFolderManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getNetworkHelper();
            hiddenFolderManager.disable();

        }

    }

    public int getTaskState() {
        return taskState;
    }
}
