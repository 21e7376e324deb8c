/*
 * Runs a remote log-collection session as a state machine on one handler thread. Entry points (app
 * start, alarms, server commands, user actions) create or reuse that thread and post numbered
 * messages; the handler reads and writes the session's state, deadline, key and URLs through
 * getConfigJson and putConfig, which re-serialises the whole JSON into onLogPayload. While logging
 * is on, Logger output is forwarded into an in-memory queue that a scheduled task appends to
 * rotating text files under logDir; those files are zipped, uploaded and deleted. The handler
 * exists only after the thread's looper is prepared, so every posting method first checks both
 * collectThread and its handler and does nothing when either is missing.
 */
package app.logcollect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.util2.CharSequenceUtil;
import app.util2.FileUtils;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import app.base.AppContext;
import e.a.a.b.a.support.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogCollector {
    /**
     * Directory for log text files; buildLogFileName and message 9 join it to a file name without
     * adding a separator.
     */
    public static final String logDir = StoragePaths.rlcLogDir;
    /**
     * Null until startThread creates it and set back to null by message 7 after quitting. A
     * non-null thread may still lack a handler until onLooperPrepared runs, which is why posters
     * also test handler.
     */
    public CollectThread collectThread = null;
    // prevent concurrent access to collectThread and related state
    public final Object lock = new Object();
    /**
     * Set only when an upload is deferred until connectivity changes; cleared by quit and by
     * pauseCollecting.
     */
    public BroadcastReceiver connectivityReceiver = null;
    public Context context = null;

    // ------------------------------------------------------------------
    // Constructor & abstract hooks
    // ------------------------------------------------------------------

    public LogCollector(Context context) {
        this.context = context;
    }

    /** Returns the current collection config JSON (may be null or empty). */
    public abstract String getConfigJson();

    /** Called when the collection state changes (0–8). */
    public abstract void onStateChanged(int newState);

    /** Called when the deadline has passed while uploads are limited to Wi-Fi. */
    public abstract void onStateReset();

    /** Called after a collection session has finished. */
    public abstract void onCollectionFinished();

    /** Shows or updates a user-facing notification. */
    public abstract void showNotification(String title, String body, boolean ongoing, boolean silent);

    /** Returns extra file paths to pack for upload. */
    public abstract List<String> getExtraLogPaths();

    /** Returns an Intent for the daily wake-up alarm. */
    public abstract Intent createDailyIntent();

    /** Returns an Intent for the deadline (end-of-collection) alarm. */
    public abstract Intent createDeadlineIntent();

    public abstract String getAppVersion();

    /** Returns the ID sent with server requests and log uploads. */
    public abstract String getSessionId();

    /**
     * Called when the collection payload must be persisted.
     * Implementations should write the JSON string to their settings storage.
     */
    public abstract void onLogPayload(String payloadJson);

    // ------------------------------------------------------------------
    // RLCThread
    // ------------------------------------------------------------------

    public interface CollectCallback {
        /**
         * Runs on the new looper thread after the handler exists when the thread is freshly
         * started, but synchronously on the caller's thread, inside the lock, when the thread
         * already exists.
         */
        void onThreadReady(CollectThread thread);
    }

    public class CollectThread extends HandlerThread {
        public Handler handler;
        public CollectCallback callback;

        public CollectThread(String name, CollectCallback callback) {
            super(name);
            this.callback = callback;
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler is built before the callback fires so that callbacks can post messages
            // straight away.
            handler = new CollectHandler(getLooper());
            if (callback != null) {
                callback.onThreadReady(this);
            }
        }

        @Override
        public boolean quit() {
            // The looper is stopped first, so any messages still queued, including delayed upload
            // retries, are dropped before cleanup.
            getLooper().quit();
            unregisterConnectivityReceiver(LogCollector.this);
            // In state 5 an upload is still pending, and only then is the daily alarm kept so the
            // retry can still fire after the thread is gone.
            if (LogCollector.this.getState() != 5) {
                PendingIntentCanceler.cancelPendingBroadcast(createDailyIntent(), context);
            }
            return super.quit();
        }

        public class CollectHandler extends Handler {
            public CollectHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                int what = msg.what;
                int currentState = LogCollector.this.getState();
                // Evaluated once per message; a missing or reset deadline reads as Long.MIN_VALUE
                // and therefore always counts as past.
                int isPastDeadline = System.currentTimeMillis() > getDeadlineOf(LogCollector.this) ? 1 : 0;
                Handler self;
                String appListStr;

                switch (what) {
                    case 0: // START_COLLECT
                        // obj must be a JSONObject; it replaces the whole stored config, and state
                        // 1 marks a request awaiting the server exchange.
                        JSONObject json = (JSONObject) msg.obj;
                        onLogPayload(json.toString());
                        setState(1);
                        showNotification(
                                context.getString(LogCollectResources.log_collect_notification_request_title),
                                context.getString(LogCollectResources.log_collect_notification_request_message),
                                true, false);
                        break;

                    case 1: // SYNC_ALARM
                        // The deadline alarm is only re-armed once the server has accepted the
                        // session (state 3 or later).
                        if (currentState >= 3) {
                            scheduleAlarmForDeadline(LogCollector.this);
                        }
                        break;

                    case 2: // SERVER_REQUEST
                        // Without a request URL, or once the session is already configured, the
                        // request is not repeated.
                        if (getRequestUrl(LogCollector.this).isEmpty() || currentState >= 3) {
                            return;
                        }
                        if (msg.obj != null) {
                            // Flags posted by requestStart are stored first because uploadLogs
                            // reads WIFI_ONLY and SILENT_ALERT from the config.
                            applySettings((ConfigFlags) msg.obj);
                        }
                        JSONObject response = null;
                        try {
                            response = uploadLogs(LogCollector.this,
                                    getRequestUrl(LogCollector.this), 34);
                        } catch (Exception ignored) {
                        }
                        // A null response or a thrown error cancels the session with finish action
                        // 0 and shows the "impossible" notification.
                        if (response == null) {
                            sendCommand(0);
                            showNotification(
                                    context.getString(LogCollectResources.log_collect_notification_impossible_title),
                                    context.getString(LogCollectResources.log_collect_notification_collecting_message_app_name),
                                    true, false);
                            return;
                        }
                        try {
                            // The response must carry HEADER.RET_CODE and BODY; a parse failure is
                            // swallowed and leaves the state unchanged.
                            int retCode = response.getJSONObject("HEADER").getInt("RET_CODE");
                            JSONObject body = response.getJSONObject("BODY");
                            if (retCode == 0) {
                                appListStr = body.optString("APP_LIST", "");
                                // An APP_LIST of "NONE" or an empty string skips the installed-app
                                // dump.
                                if (!CharSequenceUtil.isEmpty(appListStr) && !"NONE".equals(appListStr)) {
                                    AppListLogger.dumpInstalledApps(context, appListStr);
                                }
                                // Example: DURATION 3600 received at time T stores a deadline of T
                                // + 3,600,000 ms, then state 3 is set and the deadline alarm is
                                // armed for that time.
                                applyServerConfig(body);
                                setState(3);
                                scheduleAlarmForDeadline(LogCollector.this);
                            } else {
                                sendCommand(0);
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    case 3: // FINISH_COLLECT
                        // obj must be an Integer finish action; it comes from sendCommand,
                        // stopCollecting (3) or pauseCollecting (2).
                        int action = (Integer) msg.obj;
                        // sendCommand queues message 5 ahead of this one, and message 5 moves the
                        // deadline to its own run time, so by the time this runs the deadline has
                        // normally passed.
                        if (isPastDeadline == 0 || currentState == 1 || currentState == 5) {
                            return;
                        }
                        if (!getRequestUrl(LogCollector.this).isEmpty()) {
                            // Each action is reported with its own request type. A report that
                            // throws returns early with no notification. Actions 2 and 3 are
                            // cleared after reporting, while 1 and 4 keep the later "finished"
                            // notification.
                            switch (action) {
                                case 1:
                                    try {
                                        uploadLogs(LogCollector.this, getRequestUrl(LogCollector.this), 26);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                    break;
                                case 2:
                                    try {
                                        uploadLogs(LogCollector.this, getRequestUrl(LogCollector.this), 28);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                    action = 0;
                                    break;
                                case 3:
                                    try {
                                        uploadLogs(LogCollector.this, getRequestUrl(LogCollector.this), 27);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                    action = 0;
                                    break;
                                case 4:
                                    try {
                                        uploadLogs(LogCollector.this, getRequestUrl(LogCollector.this), 23);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                    break;
                                default:
                                    action = 0;
                                    break;
                            }
                        } else {
                            action = 0;
                        }
                        // Example: action 1 with a request URL and a successful report shows a
                        // non-ongoing "finished" notification; action 0, or a missing URL, shows
                        // nothing.
                        if (action != 0) {
                            showNotification(
                                    context.getString(LogCollectResources.log_collect_notification_finished_title),
                                    context.getString(LogCollectResources.log_collect_notification_collecting_message_app_name),
                                    false, false);
                        }
                        break;

                    case 4: // START_LOGGING
                        // Logging only starts after the server has configured the session (state 3
                        // or later).
                        if (currentState < 3) {
                            return;
                        }
                        // A missing LOG_LEVEL passes Integer.MIN_VALUE as the sink's level.
                        int configuredLogLevel = JsonUtils.optIntFromJson(getConfigJson(), "LOG_LEVEL", Integer.MIN_VALUE);
                        // The scheduler is created once per session: the first flush runs after 1
                        // minute, then 3 minutes after each run ends, until message 5 shuts it
                        // down.
                        if (scheduler == null) {
                            scheduler = Executors.newSingleThreadScheduledExecutor();
                            flushTask = new FlushTask();
                            scheduler.scheduleWithFixedDelay(flushTask, 1L, 3L, TimeUnit.MINUTES);
                        }
                        // Message 5 removes only the subscriber whose sink is the current
                        // logListener, so this field must hold the sink registered here.
                        logListener = new ProgressForwarder(LogCollector.this);
                        if (Logger.subscribers.add(new Logger.SinkEntry(logListener, configuredLogLevel))) {
                            Logger.recomputeMinLevel();
                        }
                        showNotification(
                                context.getString(LogCollectResources.log_collect_notification_collecting_title),
                                context.getString(LogCollectResources.log_collect_notification_collecting_message_app_name),
                                true,
                                JsonUtils.optBooleanFromJson(getConfigJson(), "SILENT_ALERT", false));
                        // When database collection is on, message 6 with sub-action 1 is queued so
                        // getExtraLogPaths get zipped; it runs after this message on the same
                        // thread.
                        if ("Y".equals(JsonUtils.optStringFromJson(getConfigJson(), "COLLECT_DB_YN", "N"))) {
                            synchronized (lock) {
                                collectThread.handler.sendMessage(
                                        collectThread.handler.obtainMessage(6, 1));
                            }
                        }
                        break;

                    case 5: // STOP_LOGGING
                        Logger.LogSink sink = logListener;
                        Logger.SinkEntry found = null;
                        // Subscribers are matched by sink identity, and the loop keeps the last
                        // match.
                        for (Logger.SinkEntry entry : Logger.subscribers) {
                            if (sink == entry.sink) {
                                found = entry;
                            }
                        }
                        if (found != null && Logger.subscribers.remove(found)) {
                            Logger.recomputeMinLevel();
                        }
                        logListener = null;
                        // Waiting for termination lets a flush that is already running finish
                        // before the final flush below starts.
                        if (scheduler != null) {
                            scheduler.shutdown();
                            try {
                                scheduler.awaitTermination(Integer.MAX_VALUE, TimeUnit.MICROSECONDS);
                            } catch (InterruptedException ignored) {
                            }
                            scheduler = null;
                        }
                        // Lines still queued are written on a separate short-lived thread instead
                        // of this handler thread.
                        if (pendingLogs.size() != 0) {
                            new Thread(new FlushTask()).start();
                        }
                        // The deadline is moved to now so that later messages in the same batch
                        // see it as passed. State 4 is stored and the end-of-collection alarm is
                        // withdrawn.
                        setDeadline(System.currentTimeMillis());
                        setState(4);
                        PendingIntentCanceler.cancelPendingBroadcast(createDeadlineIntent(), context);
                        onCollectionFinished();
                        break;

                    case 6: // UPLOAD_LOG_FILE
                        // Nothing is uploaded while a request is still awaiting the server (state
                        // 1).
                        if (currentState == 1) {
                            return;
                        }
                        // Sub-action 1 zips the extra paths and sub-action 0 zips the .txt logs
                        // through deleteOldLogFiles. Both leave the zips for findZipFiles.
                        int subAction = (Integer) msg.obj;
                        if (!TextUtils.isEmpty(getUploadUrl(LogCollector.this))) {
                            // State 5 marks an upload as pending. While it holds and an upload URL
                            // exists, message 7 does not reset the session and quit keeps the
                            // daily alarm.
                            setState(5);
                            if (subAction == 1) {
                                AppListLogger.zipFileList(getExtraLogPaths());
                            } else if (subAction == 0) {
                                deleteOldLogFiles(".txt");
                            }

                            if (!NetworkUtils.isNetworkAllowed(context, isWifiOnly())) {
                                try {
                                    String uploadUrl = getUploadUrl(LogCollector.this);
                                    getAppVersion();
                                    String sessionId = getSessionId();
                                    int key = JsonUtils.optIntFromJson(getConfigJson(), "KEY", Integer.MIN_VALUE);
                                    ArrayList<File> zipFiles = AppListLogger.findZipFiles();
                                    if (!ValidatorUtil.isEmptyList(zipFiles)) {
                                        // Each zip is deleted right after its upload returns. A
                                        // throw stops the loop, so remaining zips stay on disk for
                                        // the next attempt.
                                        for (File file : zipFiles) {
                                            NetworkUtils.uploadFile(uploadUrl, file, "fennedex_android", sessionId, key);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                    // When an upload fails after the deadline, state stays 5 and a
                                    // retry is armed through the daily alarm and a connectivity
                                    // receiver carrying pendingAction. Before the deadline,
                                    // execution falls through to state 6 and the two-hour loop.
                                    if (isPastDeadline != 0) {
                                        scheduleDailyAlarm(LogCollector.this);
                                        registerConnectivityReceiver(LogCollector.this, pendingAction);
                                        return;
                                    }
                                }
                                setState(6);
                            } else if (isPastDeadline != 0) {
                                // When WIFI_ONLY is set, the subclass hook is told before the
                                // retry is armed.
                                if (isWifiOnly()) {
                                    onStateReset();
                                }
                                scheduleDailyAlarm(LogCollector.this);
                                registerConnectivityReceiver(LogCollector.this, pendingAction);
                                return;
                            }
                        } else {
                            // Without an upload URL, only the daily alarm is armed and the state
                            // is left as it was.
                            scheduleDailyAlarm(LogCollector.this);
                        }
                        // Before the deadline the message re-posts itself every 7,200,000 ms (2
                        // hours) with sub-action 0, so text logs are zipped and uploaded
                        // periodically.
                        if (isPastDeadline == 0) {
                            synchronized (lock) {
                                self = collectThread.handler;
                                self.sendMessageDelayed(
                                        self.obtainMessage(6, 0),
                                        7200000L); // 2 hours
                            }
                        }
                        break;

                    case 7: // RESET_AND_QUIT
                        // The session is reset unless an upload is still pending (state 5 with an
                        // upload URL). Clearing collectThread makes the next startThread create a
                        // fresh thread.
                        if (CharSequenceUtil.isEmpty(getUploadUrl(LogCollector.this))
                                || currentState != 5) {
                            setDeadline(Long.MIN_VALUE);
                            setState(0);
                            resetCounters();
                            synchronized (lock) {
                                if (collectThread != null) {
                                    // This runs on the collection thread itself, so its looper
                                    // stops only after this message returns.
                                    collectThread.quit();
                                    collectThread = null;
                                }
                            }
                        }
                        break;

                    case 8:
                        // State 7 is stored before the report is attempted, and a failed report is
                        // ignored; requestShutdown queues message 7 right after this one.
                        setState(7);
                        try {
                            uploadLogs(LogCollector.this, getRequestUrl(LogCollector.this), 21);
                        } catch (Exception ignored) {
                        }
                        break;

                    case 9: // DELETE_LOCAL
                        // Every entry listed in the log directory is deleted, not only .txt or zip
                        // files.
                        setState(8);
                        String[] logFiles = AppListLogger.listFiles(StoragePaths.rlcLogDir);
                        if (logFiles != null) {
                            int count = logFiles.length;
                            for (int index = 0; index < count; ++index) {
                                appListStr = logFiles[index];
                                FileUtils.deleteFile(StoragePaths.rlcLogDir + appListStr);
                            }
                        }
                        break;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /** Handles an uncaught error by flushing any pending log buffer. */
    public void handleUncaughtError(Throwable e) {
        try {
            // The error is logged only when ERROR level is enabled. Pending lines are flushed only
            // if logging was ever started (flushTask set by message 4), and the flush runs on the
            // failing thread.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("e.a.a.d.e.d", "onUncaughtException: " + e.getMessage(), e);
            }
            if (flushTask != null) {
                writePendingLogs();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches a command to the appropriate message type.
     *
     * @param command finish action passed to the collection thread, or 5 to request a shutdown
     */
    public void dispatchState(int command) {
        // Command 5 is handled separately; any other value goes to sendCommand, where 6 means
        // "resume with the stored pendingAction".
        if (command == 5) {
            requestShutdown();
        } else {
            sendCommand(command);
        }
    }

    public void checkState() {
        // A missing state reads as Integer.MIN_VALUE and matches neither branch, so nothing
        // happens. State 0 only cancels if a thread already exists.
        int state = this.getState();
        if (state == 0) {
            sendCommand(0);
        } else if (state > 0) {
            startThread(new CollectCallback() {
                public void onThreadReady(LogCollector.CollectThread thread) {
                    if (thread.handler != null) {
                        int state = getState();
                        onStateChanged(state);
                        // Example: stored state 3 with the deadline still ahead re-arms the alarm
                        // and logging through scheduleStatusCheck; state 3 past the deadline
                        // finishes with action 1 instead.
                        if (state <= 1) {
                            cancelCollection();
                        } else if (state == 7) {
                            requestShutdown();
                        } else if (state == 8) {
                            pauseCollecting();
                        } else {
                            boolean deadlineExpired = (System.currentTimeMillis() > getDeadlineOf(LogCollector.this));
                            if (deadlineExpired) {
                                sendCommand(1);
                            } else if (thread.handler != null) {
                                scheduleStatusCheck();
                            }

                        }
                    }
                }
            });
        }
    }

    /** At app start: resumes whatever the stored state calls for. */
    public void initialize() {
        checkState();
    }

    /** The deadline alarm: finishes the collection with this finish action. */
    public void logOff(final int action) {
        // Used for the deadline alarm: the finish action is dispatched as soon as the thread's
        // handler is ready.
        startThread(new CollectCallback() {
            public void onThreadReady(LogCollector.CollectThread thread) {
                if (thread.handler != null) {
                    sendCommand(action);
                }
            }
        });
    }

    /** The daily alarm: deletes the collected log files (message 9). */
    public void deleteLogs() {
        // Only message 9 is sent, so the collection state and subscriptions stay as they are apart
        // from state 8.
        startThread(new CollectCallback() {
            public void onThreadReady(LogCollector.CollectThread thread) {
                if (thread.handler != null) {
                    thread.handler.sendMessage(thread.handler.obtainMessage(9, null));
                }
            }
        });
    }

    public void stopCollecting() {
        // Queue order matters: stop logging (5), delete local files (9), finish with action 3 (3),
        // then reset and quit (7). pendingAction 3 is also what a later sendCommand(6) would
        // reuse.
        synchronized (lock) {
            if (LogCollector.this.collectThread != null && LogCollector.this.collectThread.handler != null) {
                pendingAction = 3;
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(5, null));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(9, null));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(3, pendingAction));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(7, null));
            }
        }
    }

    public final void scheduleStatusCheck() {
        // Re-arms the alarm (1) and logging (4), then replaces any pending delayed upload.
        // removeMessages(6, 0) matches obj by identity, and autoboxed 0 is the cached Integer
        // instance, so only sub-action 0 uploads are removed.
        synchronized (lock) {
            if (LogCollector.this.collectThread != null && LogCollector.this.collectThread.handler != null) {
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(1));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(4));
                LogCollector.this.collectThread.handler.removeMessages(6, 0);
                LogCollector.this.collectThread.handler.sendMessageDelayed(collectThread.handler.obtainMessage(6, 0), 7200000L); // 2 hours
            }
        }
    }

    public void requestStart(ConfigFlags flags) {
        // Messages run in order, so message 4 sees the state that message 2 stored and starts
        // logging only if the server accepted (state 3).
        synchronized (lock) {
            if (LogCollector.this.collectThread != null && LogCollector.this.collectThread.handler != null) {
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(2, flags));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(4));
                LogCollector.this.collectThread.handler.removeMessages(6, 0);
                LogCollector.this.collectThread.handler.sendMessageDelayed(collectThread.handler.obtainMessage(6, 0), 7200000L); // 2 hours
            }
        }
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    public final void cancelCollection() {
        // Finish action 0 stops and resets the session without a report or "finished"
        // notification.
        sendCommand(0);
    }

    // ------------------------------------------------------------------
    // Static helpers
    // ------------------------------------------------------------------

    public static String getRequestUrl(LogCollector c) {
        // An empty string means "no URL"; the handler checks for it before any request.
        return JsonUtils.optStringFromJson(c.getConfigJson(), "REQUEST_URL", "");
    }

    public static String getUploadUrl(LogCollector c) {
        return JsonUtils.optStringFromJson(c.getConfigJson(), "UPLOAD_URL", "");
    }

    public static void flushPendingLogs(LogCollector c) {
        c.writePendingLogs();
    }

    public static long getDeadlineOf(LogCollector c) {
        return c.readDeadline();
    }

    public static void unregisterConnectivityReceiver(LogCollector c) {
        // Called from quit, so the receiver is released whenever the thread stops.
        if (c.connectivityReceiver != null) {
            c.context.unregisterReceiver(c.connectivityReceiver);
            c.connectivityReceiver = null;
        }
    }

    public static String getDeviceIdOf(LogCollector c) {
        // Cached after the first lookup; it stays null if the lookup throws, and the lookup is
        // retried on the next call.
        if (c.deviceId == null) {
            try {
                c.deviceId = AppContext.instance.getAppDeviceId();
            } catch (Exception ignored) {
            }
        }
        return c.deviceId;
    }

    public static JSONObject uploadLogs(LogCollector c, String url, int requestType) throws Exception {
        // Session id, key, Wi-Fi restriction and silent flag are read fresh from the config on
        // each call; failures propagate to the handler.
        return NetworkUtils.requestJson(c.context, url, requestType, "fennedex_android",
                c.getSessionId(), c.getKey(), c.isWifiOnly(), c.isSilentAlert());
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    public final long readDeadline() {
        // Any parse failure, including an empty or null config, yields Long.MIN_VALUE, which every
        // deadline comparison treats as already passed.
        String json = getConfigJson();
        try {
            JSONObject config = new JSONObject(json);
            return JsonUtils.optLongOrDefault(config, "DEADLINE_UNIXTIME", Long.MIN_VALUE);
        } catch (Exception ignored) {
            return Long.MIN_VALUE;
        }
    }

    public final int getKey() {
        // Integer.MIN_VALUE when the key is absent.
        return JsonUtils.optIntFromJson(getConfigJson(), "KEY", Integer.MIN_VALUE);
    }

    public int getState() {
        // Integer.MIN_VALUE when the config lacks STATE; checkState then does nothing.
        return JsonUtils.optIntFromJson(getConfigJson(), "STATE", Integer.MIN_VALUE);
    }

    public long getLogFilesSize() {
        // Sums the sizes of the zip files found by findZipFiles, not of the live .txt file.
        long size = 0L;
        for (File f : AppListLogger.findZipFiles()) {
            size += f.length();
        }
        return size;
    }

    public long getMaxLogSize() {
        // 30 × 1024 × 1024 = 31,457,280 bytes.
        return 30L * 1024L * 1024L; // 30 MB
    }

    public final void resetCounters() {
        // fileIndex and linesWritten are static, so resetting them affects every instance. An
        // empty logTimestamp makes the next file name take a fresh timestamp.
        fileIndex = 0;
        linesWritten = 0;
        logTimestamp = "";
        pendingAction = 0;
    }

    public boolean isExpired() {
        // Returns false only when the deadline lies ahead and a thread with a ready handler
        // exists; otherwise true.
        boolean expired = System.currentTimeMillis() > readDeadline();
        synchronized (lock) {
            return !expired && (collectThread != null && collectThread.handler != null) ? false : true;
        }

    }

    public boolean isSilentAlert() {
        return JsonUtils.optBooleanFromJson(this.getConfigJson(), "SILENT_ALERT", false);
    }

    public boolean isWifiOnly() {
        return JsonUtils.optBooleanFromJson(this.getConfigJson(), "WIFI_ONLY", false);
    }

    // ------------------------------------------------------------------
    // Log buffering / file I/O
    // ------------------------------------------------------------------

    public class FlushTask implements Runnable {
        /**
         * Goes through writePendingLogs, which is synchronized on this instance, so the scheduled
         * flush, crash flush and final flush never write at the same time.
         */
        @Override
        public void run() {
            flushPendingLogs(LogCollector.this);
        }
    }

    /**
     * Concurrent because Logger producers add lines while the flush task drains them on another
     * thread.
     */
    public Queue<StringBuilder> pendingLogs = new ConcurrentLinkedQueue<>();
    /**
     * Last finish action. sendCommand(6) resumes with it, and the connectivity receiver is created
     * with its value at registration.
     */
    public int pendingAction = 0;
    /**
     * Fixed for a whole session so that rotated files share one timestamp and differ only by
     * fileIndex.
     */
    public String logTimestamp = "";
    /**
     * Counts lines across rotated files and triggers rotation at 100,000.
     */
    public static int linesWritten = 0;
    public static int fileIndex = 0;
    public String deviceId = null;
    public ScheduledExecutorService scheduler;
    public FlushTask flushTask;
    public Logger.LogSink logListener;

    /**
     * Buffers a formatted log line. The buffer is flushed periodically to disk.
     */
    public final synchronized void appendLog(String tag, String message, int priority) {
        // Line layout: "MM-dd HH:mm:ss.SSS " timestamp, process id and thread id each
        // right-aligned in five columns, a level letter, then "tag: message" and a newline.
        // Priorities other than the five listed get no letter.
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.KOREA);
            sb.append(sdf.format(new Date()));
            sb.append(String.format("%5d", Process.myPid())).append(" ");
            sb.append(String.format("%5d", Thread.currentThread().getId())).append(" ");
            switch (priority) {
                case Log.VERBOSE: sb.append("V ");
                    break;
                case Log.DEBUG:
                    sb.append("D ");
                    break;
                case Log.INFO:
                    sb.append("I ");
                    break;
                case Log.WARN:
                    sb.append("W ");
                    break;
                case Log.ERROR:
                    sb.append("E ");
                    break;
            }
            sb.append(tag).append(": ").append(message).append('\n');
            pendingLogs.add(sb);
        } catch (Exception ignored) {
        }
    }

    public final synchronized void writePendingLogs() {
        // An empty queue returns before any file or directory is created.
        if (pendingLogs.size() == 0) {
            return;
        }
        // The check runs before writing, so a file can pass 100,000 lines by one batch. Rotation
        // zips the current .txt files and bumps the index, e.g. from ..._0.txt to ..._1.txt.
        if (linesWritten >= 100000) {
            linesWritten = 0;
            deleteOldLogFiles(".txt");
            ++fileIndex;
        }

        String fileName = buildLogFileName();
        File file = new File(fileName);

        Writer writer = null;
        try {
            if (!file.exists()) {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
            // Opened in append mode so successive flushes extend the same file.
            writer = new BufferedWriter(new FileWriter(file.getAbsolutePath(), true));
            // Drains until the queue is empty, so lines added during the write are picked up in
            // the same pass.
            while (!pendingLogs.isEmpty()) {
                StringBuilder line = pendingLogs.poll();
                if (line != null) {
                    writer.write(line.toString());
                    ++linesWritten;
                }
            }
            writer.flush();
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final String buildLogFileName() {
        if (TextUtils.isEmpty(logTimestamp)) {
            logTimestamp = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss_SSS", Locale.KOREA).format(new Date());
        }
        if (deviceId == null) {
            try {
                deviceId = AppContext.instance.getAppDeviceId();
            } catch (Exception ignored) {
            }
        }
        // Name = logDir + deviceId + "_Log_" + timestamp + "_" + fileIndex + ".txt"; a null
        // deviceId is formatted as "null".
        return String.format("%s%s_Log_%s_%s%s",
                logDir, deviceId, logTimestamp, fileIndex, ".txt");
    }

    // ------------------------------------------------------------------
    // Alarm helpers
    // ------------------------------------------------------------------

    public static void scheduleDailyAlarm(LogCollector c) {
        Intent intent = c.createDailyIntent();
        Context ctx = c.context;
        long deadline = c.readDeadline();
        // Fires one day (86,400,000 ms) after the stored deadline; with a missing deadline of
        // Long.MIN_VALUE the sum is still far in the past, so the alarm time has already passed.
        long nextTrigger = deadline + 86400000L; // +1 day
        intent.putExtra("endTime", nextTrigger);
        // PendingIntent matching ignores extras, so an existing daily broadcast blocks re-arming
        // even when its endTime differs, and repeated retries keep the first trigger time.
        PendingIntent existing = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existing == null) {
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.set(AlarmManager.RTC_WAKEUP, nextTrigger, pi);
            }
        }
    }

    public static void scheduleAlarmForDeadline(LogCollector c) {
        Intent intent = c.createDeadlineIntent();
        Context ctx = c.context;
        long deadline = c.readDeadline();
        // No alarm is set without a deadline. FLAG_UPDATE_CURRENT refreshes endTime on an existing
        // intent, and set replaces any alarm on the same PendingIntent.
        if (deadline != Long.MIN_VALUE) {
            intent.putExtra("endTime", deadline);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.set(AlarmManager.RTC_WAKEUP, deadline, pi);
            }
        }
    }

    // ------------------------------------------------------------------
    // Thread management
    // ------------------------------------------------------------------

    public final void startThread(CollectCallback callback) {
        synchronized (lock) {
            // Creating and starting the thread under the lock prevents two callers from starting
            // two threads. Because the lock is reentrant, callbacks run here may call sendCommand
            // and other locked methods.
            if (collectThread == null) {
                collectThread = new CollectThread("RLCThread", callback);
                collectThread.start();
            } else {
                callback.onThreadReady(collectThread);
            }
        }
    }

    public final void requestShutdown() {
        synchronized (lock) {
            if (LogCollector.this.collectThread != null && LogCollector.this.collectThread.handler != null) {
                // Message 8 sets state 7 and reports; message 7 then resets and quits, unless an
                // upload is pending.
                LogCollector.this.collectThread.handler.sendMessage(LogCollector.this.collectThread.handler.obtainMessage(8, (Object) null));
                LogCollector.this.collectThread.handler.sendMessage(LogCollector.this.collectThread.handler.obtainMessage(7, (Object) null));
            }
        }
    }

    public void handleServerCommand(JSONObject config) {
        // Commands without KEY are ignored. METHOD 1 (start) is skipped once configured (state 3
        // or later), and METHOD 2 (stop) is skipped when there is no session (state 0 or less).
        if (config != null && !config.isNull("KEY")) {
            int currentState = getState();

            int method;
            try {
                // A missing METHOD passes these checks; the callback's own getInt then throws and
                // cancels the session.
                method = config.getInt("METHOD");
                if (method == 1 && currentState >= 3) {
                    return;
                }
                if (method == 2 && currentState <= 0) {
                    return;
                }
            } catch (JSONException ignored) {
            }
            startThread(new CollectCallback() {
                public void onThreadReady(CollectThread thread) {
                    JSONObject body = config;
                    if (thread.handler != null) {
                        int state = getState();
                        try {
                            int method = body.getInt("METHOD");
                            if (method == 1) {
                                thread.handler.sendMessage(thread.handler.obtainMessage(0, body));
                            } else if (method == 2) {
                                // A configured or uploading session (3, 5 or 6) is finished with
                                // report action 1; any other state is cancelled silently with
                                // action 0.
                                if (state != 3 && state != 5 && state != 6) {
                                    cancelCollection();
                                } else {
                                    LogCollector.this.sendCommand(1);
                                }
                            }
                        } catch (Exception ignored) {
                            cancelCollection();
                        }

                    }
                }
            });
        }
    }

    public void pauseCollecting() {
        synchronized (this.lock) {
            if (LogCollector.this.collectThread != null && LogCollector.this.collectThread.handler != null) {
                // The receiver is released first so a deferred upload retry cannot fire during the
                // pause.
                if (connectivityReceiver != null) {
                    context.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }

                // Logging stops and local files are deleted at once. Finish action 2 and the reset
                // follow after 3,000 ms, giving the first two messages time to run.
                pendingAction = 2;
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(5, (Object) null));
                LogCollector.this.collectThread.handler.sendMessage(collectThread.handler.obtainMessage(9, (Object) null));
                LogCollector.this.collectThread.handler.sendMessageDelayed(collectThread.handler.obtainMessage(3, pendingAction), 3000L); // 3s delay
                LogCollector.this.collectThread.handler.sendMessageDelayed(collectThread.handler.obtainMessage(7, (Object) null), 3000L);
            }

        }
    }

    public final synchronized void deleteOldLogFiles(String ext) {
        // Delegates to AppListLogger.zipMatchingLogs with the extension. Synchronizing on this
        // instance keeps zipping from overlapping a writePendingLogs call.
        AppListLogger.zipMatchingLogs(ext);
    }

    // ------------------------------------------------------------------
    // Connectivity receiver
    // ------------------------------------------------------------------

    public static void registerConnectivityReceiver(LogCollector c, int pendingAction) {
        // Only one receiver is registered at a time, and it listens for connectivity changes and
        // background-data restriction changes.
        if (c.connectivityReceiver == null) {
            c.connectivityReceiver = new ConnectionReceiver(c, pendingAction);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.conn.RESTRICT_BACKGROUND_CHANGED");
            c.context.registerReceiver(c.connectivityReceiver, filter);
        }
    }

    // ------------------------------------------------------------------
    // Settings apply
    // ------------------------------------------------------------------

    public static class ConfigFlags {
        /**
         * Carries the user's choices into message 2, which stores them before the server request.
         */
        public final boolean silentAlert;
        public final boolean wifiOnly;

        public ConfigFlags(boolean wifiOnly, boolean silentAlert) {
            this.wifiOnly = wifiOnly;
            this.silentAlert = silentAlert;
        }
    }

    public final void applySettings(ConfigFlags flags) {
        // Each putConfig call re-serialises the config and calls onLogPayload, so this makes two
        // separate writes.
        putConfig("WIFI_ONLY", flags.wifiOnly);
        putConfig("SILENT_ALERT", flags.silentAlert);
    }

    public final void applyServerConfig(JSONObject json) {
        try {
            // Keys are stored one at a time, so a JSONException part-way (e.g. a missing DURATION)
            // leaves the earlier keys, such as KEY, already saved.
            putConfig("KEY", json.getInt("KEY"));
            long deadline = System.currentTimeMillis() + json.getLong("DURATION") * 1000L;
            putConfig("DEADLINE_UNIXTIME", deadline);
            putConfig("LOG_LEVEL", json.getInt("LOG_LEVEL"));
            putConfig("UPLOAD_URL", json.getString("UPLOAD_URL"));
            putConfig("COLLECT_DB_YN", JsonUtils.optStringOrDefault(json, "COLLECT_DB_YN", "N"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setState(int state) {
        // The value is persisted before onStateChanged runs, so the hook reading getState sees the
        // new value.
        putConfig("STATE", state);
        onStateChanged(state);
    }

    public final void setDeadline(long time) {
        putConfig("DEADLINE_UNIXTIME", time);
    }

    public final void putConfig(String key, Object value) {
        // Read-modify-write of the whole config: an empty config starts a new object, and a parse
        // or write failure drops the change silently.
        String json = getConfigJson();
        try {
            JSONObject config;
            if (CharSequenceUtil.isEmpty(json)) {
                config = new JSONObject();
            } else {
                config = new JSONObject(json);
            }
            if (!config.isNull(key)) {
                config.remove(key);
            }
            config.put(key, value);
            onLogPayload(config.toString());
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------
    // Command dispatch
    // ------------------------------------------------------------------

    /**
     * Sends a command message to the collection thread handler.
     */
    public final void sendCommand(int type) {
        synchronized (this.lock) {
            // Type 6 clears the Wi-Fi restriction and resumes the stored pendingAction. Any other
            // type becomes the new pendingAction.
            if (this.collectThread != null && this.collectThread.handler != null) {
                if (type == 6) {
                    putConfig("WIFI_ONLY", false);
                    type = this.pendingAction;
                }

                this.pendingAction = type;
                // Queued copies of 5, 6, 3 and 7, including the delayed 2-hour upload, are removed
                // first so that exactly one stop–upload–finish–reset sequence runs. Example:
                // sendCommand(1) stops logging, uploads zips, reports with action 1, then resets
                // unless an upload is pending.
                this.collectThread.handler.removeMessages(5);
                this.collectThread.handler.sendMessage(this.collectThread.handler.obtainMessage(5, null));
                this.collectThread.handler.removeMessages(6);
                this.collectThread.handler.sendMessage(this.collectThread.handler.obtainMessage(6, 0));
                this.collectThread.handler.removeMessages(3);
                this.collectThread.handler.sendMessage(this.collectThread.handler.obtainMessage(3, this.pendingAction));
                this.collectThread.handler.removeMessages(7);
                this.collectThread.handler.sendMessage(this.collectThread.handler.obtainMessage(7, (Object) null));
            }
        }
    }
}
