/*
 * Keeps debug log entries in a local SQLite table, where repeats with the same tag and message
 * share one row with a running count, and uploads them later in the background.
 * requestReportDebugLog writes the entry on a single-thread executor and then queues
 * scheduleReportWork on that same executor. scheduleReportWork enqueues one unique WorkManager job
 * that needs a network connection; it waits out the rest of the hourly interval, or runs at once
 * ("rapid") when an entry has repeated more than 100 times. When the job runs, ReportWorker calls
 * requestReport, which starts a wake-locked ReportThread. That thread posts each record from
 * CloudUtils.getDebugLogs() through the callback and deletes the row when the post succeeds. A
 * preference flag can block both recording and reporting.
 */
package com.skt.prod.lib.tdebuglogreporter;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import e.a.a.b.a.device.SystemServices;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.util.CloudUtils;
import app.util.Utilities;
import app.auth.CloudAuthManager;
import app.netinfo.NetworkTypeLogger;
import debuglog.report.DebugLogCallback;
import debuglog.report.ReportListener;
import debuglog.db.DebugLogDatabaseHelper;
import debuglog.model.DebugLogRecord;
import debuglog.prefs.DebugLogPrefs;
import app.web.cookie.WebHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

/**
 * 리포트를 담당하는 클래스
 */
public class TDebugLogManager implements ReportListener {
    /**
     * 3600 seconds. scheduleReportWork uses it both as the full delay and as the length of the
     * window that it measures from the last report time.
     */
    public static final long REPORT_INTERVAL_SECONDS = TimeUnit.MINUTES.toSeconds(60);

    /**
     * This must be a NetworkTypeLogger, because reportLogToServer and the recording task cast it
     * to that type in order to submit payloads, build network info and read settings.
     */
    public final DebugLogCallback callback;

    public TDebugLogManager(@NonNull Context context, DebugLogCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The constructor sets this field. Field initializers run before the constructor body, so the
     * null here never overwrites the value passed in.
     */
    public Context context = null;

    /**
     * This does nothing for null. It checks isHeld so that a lock which was never acquired, or has
     * already timed out, is not released again.
     */
    public final void releaseWakeLock(PowerManager.WakeLock wakeLock)
    {
        if (null == wakeLock) {
            return;
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    /**
     * The lock is not reference counted, so one release undoes any number of acquire calls.
     */
    public final PowerManager.WakeLock createWakeLock(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StatRun");
        wakeLock.setReferenceCounted(false);

        return wakeLock;
    }

    public void requestReport()
    {
        // This short lock releases itself after 3 seconds. It keeps the CPU awake until the new
        // thread acquires its own lock.
        SystemServices.INSTANCE.getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DebugLogReport").acquire(TimeUnit.SECONDS.toMillis(3));

        // The earlier thread checks its interrupt flag after each record and stops there, so only
        // the newest pass finishes the list. The old thread may still be inside a submit call when
        // this runs.
        if (null != reportThread) {
            reportThread.interrupt();
            reportThread = null;
        }

        reportThread = new ReportThread();
        reportThread.start();
    }

    /**
     * The thread's own lock is created when the thread is constructed. It is held for the whole of
     * run, and the finally block releases it even when reporting throws.
     */
    public class ReportThread extends Thread
    {
        public PowerManager.WakeLock wakeLock = null;

        public ReportThread()
        {
            wakeLock = createWakeLock(context);
        }

        @Override
        public void run()
        {
            super.run();

            try {
                wakeLock.acquire();
                reportAllPendingLogs(this);
            }
            finally {
                releaseWakeLock(wakeLock);
            }
        }
    }
    /**
     * The time of the last report is stored only when the loop reaches its end. An empty list, an
     * interrupt, or a failure while fetching all return before that, so the hourly window is not
     * restarted. A failure on one record is logged, and the loop moves on to the next record.
     */
    public final void reportAllPendingLogs(Thread thread)
    {
        try {
            ArrayList<DebugLogRecord> pendingModels = CloudUtils.getDebugLogs();
            if (ValidatorUtil.isEmptyList(pendingModels)) {
                return;
            }

            for (DebugLogRecord log : pendingModels){
                try {
                    reportLogToServer(thread, log);

                    if (thread.isInterrupted()) {
                        return;
                    }

                    // There is a 100 ms pause between uploads. An interrupt during the sleep
                    // throws; the catch sets the flag again and stops the pass.
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                catch (Exception e12) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("TDebugLogManager", "reportLogToServer()", e12);
                    }
                }
            }

            // 처리 시각과 함께 등록
            DebugLogPrefs.getShared().setLastReportTime(System.currentTimeMillis());
        }
        catch (Exception e11) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "reportAllPendingLog()", e11);
            }
        }
    }

    /**
     * This builds one JSON payload for a record and submits it. A failure while building the
     * payload is logged, and the partly filled payload is still submitted.
     */
    public final void reportLogToServer(Thread thread, DebugLogRecord model)
    {
        if (null == model) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "reportLogToServer(), input model is null");
            }

            return;
        }

        // This check lets an interrupted pass stop before it does any PackageManager or network
        // work.
        if (thread.isInterrupted()) {
            return;
        }

        // 디버깅 로그 보고
        JSONObject params = new JSONObject();
        try {
            params.put("DEBUG_TAG", model.mainTag);
            params.put("DEBUG_LOG", model.debugLog);
            params.put("INPUT_CRASH_LOG", model.callStack);
            // The stored device info is nested as a JSON object. If the string cannot be parsed,
            // that key is left out and the rest is still sent.
            if (null != model.deviceInfo) {
                try {
                    params.put("INPUT_DEVICE_INFO", new JSONObject(model.deviceInfo));
                }
                catch (JSONException ignored) {
                }
            }
            params.put("DEBUG_COUNT", model.count);
            // A timestamp of zero or less means none was recorded, so the key is omitted.
            if (model.debugTimestamp > 0) {
                params.put("DEBUG_TIMESTAMP", DateTimeUtils.formatIso8601(model.debugTimestamp, false));
            }

            {
                // The granted permissions and their groups are read again for every record, so
                // each payload reflects the grants at the time it is sent.
                JSONArray permissions = new JSONArray();
                List<String> requestedPermissions = getRequestedPermissions();
                for (String permission: requestedPermissions) {
                    permissions.put(permission);
                }

                params.put("PERMISSIONS", permissions);

                JSONArray permissionGroups = new JSONArray();
                List<String> groups = getPermissionGroups(requestedPermissions);
                for (String groupName: groups) {
                    permissionGroups.put(groupName);
                }

                params.put("PERMISSION_GROUPS", permissionGroups);
            }

            // If building the network info fails, only ESSENTIAL is dropped from the payload.
            try {
                params.put("ESSENTIAL", ((NetworkTypeLogger) callback).buildNetworkInfo());
            }
            catch (Exception whatever) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("TDebugLogManager", whatever.getMessage(), whatever);
                }
            }
        }
        catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", e.getMessage(), e);
            }
        }

        // A result of 0 counts as success. Any other value keeps the row, so it is sent again on a
        // later pass.
        int result = ((NetworkTypeLogger) callback).submit(params);
        if (0 == result) {
            ++reportedCount;

            // 제출에 성공한 디버그 로그는 삭제된다.
            if (!ValidatorUtil.isEmpty(model.debugLog)) {
                try {
                    // The delete uses the same tag-and-message key that the recording task uses to
                    // merge repeats, so it removes the whole row along with its count.
                    SQLiteDatabase database = DebugLogDatabaseHelper.getInstance().getDatabase(true);
                    if (null != database) {
                        database.delete("debug_log_table", "main_tag = ? AND debug_log = ? ", new String[] {model.mainTag, model.debugLog});
                    }
                }
                catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("TDebugLogDAO", "deleteDebugLog() failed ", e);
                    }
                }
            }
        }
    }

    /**
     * This returns only the permissions whose flag has REQUESTED_PERMISSION_GRANTED set. An app
     * that declares no permissions has a null array; the resulting exception is logged, and the
     * list comes back empty.
     */
    public final List<String> getRequestedPermissions()
    {
        List<String> permissions = new ArrayList<>();
        try {
            // 앱이 요청하고 있는 권한 및 퍼미션 그룹에 대한 정보를 가져 옴
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            for (int idx = 0; idx < packageInfo.requestedPermissions.length; idx++) {
                if ( (packageInfo.requestedPermissionsFlags[idx] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 ) {
                    permissions.add(packageInfo.requestedPermissions[idx]);
                }
            }
        }
        catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "Exception - ",  e);
            }
        }

        return permissions;
    }

    /**
     * The HashSet drops duplicate groups, so the order of the result is not kept. A permission
     * with no group adds null. An unknown permission throws, which stops the loop, and the groups
     * gathered so far are returned.
     */
    public final List<String> getPermissionGroups(List<String> permissions)
    {
        Set<String> permissionGroups = new HashSet<>();

        try {
            // 앱이 요청하고 있는 권한 및 퍼미션 그룹에 대한 정보를 가져 옴
            for (String permission: permissions) {
                PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
                permissionGroups.add(permissionInfo.group);
            }
        }
        catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "Exception - ",  e);
            }
        }

        return new ArrayList<>(permissionGroups);
    }

    /**
     * This is replaced on each requestReport call. It holds the latest thread so that the next
     * call can interrupt it.
     */
    public ReportThread reportThread = null;

    /**
     * The caller returns at once, and the work runs on the executor. Recording is on by default
     * and is skipped only when the preference is stored as false. An empty tag or message is
     * rejected before anything is queued.
     */
    public void requestReportDebugLog(final String mainTag, final String log, final Throwable throwable)
    {
        // 푸시 명령으로 차단 되었다면
        if (!DebugLogPrefs.getShared().getBoolean("preference_key_use_report_debug_log_to_server", true)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "requestReportDebugLog() blocked by push command");
            }
            return;
        }

        if (ValidatorUtil.isEmpty(mainTag) || ValidatorUtil.isEmpty(log)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogManager", "requestReportDebugLog(), Invalid parameter");
            }
            return;
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String deviceInfo = null;
                NetworkTypeLogger handler = (NetworkTypeLogger) callback;
                JSONObject devObj;
                // Device info is taken when the entry is recorded, not when it is sent. If
                // toJSONObject returns null, the column is stored as null.
                devObj = Utilities.collectDeviceInfo(DateTimeUtils.formatIso8601(System.currentTimeMillis(), false),
                        ((CloudAuthManager) handler.settings).getUserNo(),
                        ((CloudAuthManager) handler.settings).getLastUpdateTime())
                        .toJSONObject();
                if (devObj != null) {
                    deviceInfo = devObj.toString();
                }

                String classAndFuncName = mainTag;
                String debugLog = log;
                Throwable div = throwable;
                if (ValidatorUtil.isEmpty(classAndFuncName)) {
                    classAndFuncName = "DUMMY_CATEGORY";
                }

                if (ValidatorUtil.isEmpty(debugLog)) {
                    debugLog = "empty";
                }

                String callStack = "";
                String exception = "";
                if (null != div) {
                    exception = div.getMessage();
                    callStack = Log.getStackTraceString(div);
                }

                // Only the first 3000 characters of the stack trace are kept. For example, a
                // 4500-character trace is cut to characters 0 through 2999.
                if (callStack.length() >= 3000) {
                    callStack = callStack.substring(0, 3000);
                }

                long timestamp = System.currentTimeMillis();

                SQLiteDatabase database = null;
                int debugLogCount = 1;
                try {
                    database =  DebugLogDatabaseHelper.getInstance().getDatabase(true);
                    if (null != database) {
                        Cursor cursor = null;
                        // setTransactionSuccessful runs only if the query and the write did not
                        // throw. endTransaction in the finally block then commits, or otherwise
                        // rolls back.
                        database.beginTransaction();

                        try {
                            // This matches on tag and message. For a repeat, only the count
                            // changes: the device info, call stack, exception and first timestamp
                            // are written back as they were. For example, a stored count of 2
                            // becomes 3. A new entry is inserted with a count of 1.
                            cursor = database.query("debug_log_table", null, "main_tag = ? AND debug_log = ? ", new String[] {classAndFuncName, debugLog}, null, null, null);
                            if (null != cursor && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    String savedMainTag = cursor.getString(cursor.getColumnIndex("main_tag"));
                                    String savedDebugLog = cursor.getString(cursor.getColumnIndex("debug_log"));
                                    String savedDeviceInfo = cursor.getString(cursor.getColumnIndex("device_info"));
                                    String savedCallStack = cursor.getString(cursor.getColumnIndex("call_stack"));
                                    String savedException = cursor.getString(cursor.getColumnIndex("exception"));
                                    int savedCount = cursor.getInt(cursor.getColumnIndex("count"));
                                    long savedTimestamp = cursor.getLong(cursor.getColumnIndex("debug_timestamp"));

                                    debugLogCount = savedCount + 1;

                                    ContentValues values2Save = new ContentValues();
                                    values2Save.put("main_tag", savedMainTag);
                                    values2Save.put("debug_log", savedDebugLog);
                                    values2Save.put("device_info", savedDeviceInfo);
                                    values2Save.put("call_stack", savedCallStack);
                                    values2Save.put("exception", savedException);
                                    values2Save.put("count", debugLogCount);
                                    // timestamp 업데이트 하지 않음
                                    values2Save.put("debug_timestamp", savedTimestamp);

                                    database.update("debug_log_table", values2Save, "main_tag = ? AND debug_log = ? ", new String[] {classAndFuncName, debugLog});
                                }
                            }
                            else {
                                // 새로운 로그 추가
                                ContentValues values2Save = new ContentValues();
                                values2Save.put("main_tag", classAndFuncName);
                                values2Save.put("debug_log", debugLog);
                                values2Save.put("device_info", deviceInfo);
                                values2Save.put("call_stack", callStack);
                                values2Save.put("exception", exception);
                                values2Save.put("count", debugLogCount);
                                values2Save.put("debug_timestamp", timestamp);

                                database.insert("debug_log_table", null, values2Save);
                            }
                        }
                        finally {
                            if (null != cursor) {
                                cursor.close();
                            }
                        }

                        database.setTransactionSuccessful();
                    }
                }
                catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("TDebugLogDAO", "addOrUpdateDebugLog() failed ", e);
                    }
                }
                finally {
                    if (null != database) {
                        try {
                            database.endTransaction();
                        }
                        catch (Exception e) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error("TDebugLogDAO", "endTransaction exception", e);
                            }
                        }
                    }
                }

                // The count after this write decides the mode: 101 or more requests a rapid
                // report. The call is queued on the same single thread, so it runs after this
                // write has finished.
                final boolean overThreshold = 100 < debugLogCount;
                executor.execute(() -> scheduleReportWork(overThreshold));
            }
        });

    }

    /**
     * This is incremented after each successful submit and is never reset here.
     */
    public int reportedCount = 0;
    /**
     * A single thread keeps database writes and scheduling in call order. It also lets
     * scheduleReportWork block on WorkManager without holding up callers.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * This is a no-op if suitable work already exists. Otherwise it enqueues one network-bound job
     * under a fixed unique name. A rapid job has no delay; a normal job waits out the rest of the
     * interval.
     */
    public final void scheduleReportWork(final boolean useRapid)
    {
        // 이전에 리포트를 삼 시도한 작업이 실행되거나 예약되어 있는지 확인 한다.
        boolean reportWorkAlreadyScheduled = false;
        try {
            // get() blocks this executor thread until WorkManager returns the state of the named
            // work.
            List<WorkInfo> workInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("CBLibDebugReportWork").get();
            for (WorkInfo workInfo : workInfos) {
                // A normal request is satisfied by any running or queued job. A rapid request is
                // satisfied only by one tagged TAG_RAPID, so the loop keeps checking the other
                // entries.
                if (workInfo.getState() == WorkInfo.State.RUNNING || workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    reportWorkAlreadyScheduled = true;

                    // rapid를 성공하려고 했다면 기존 작업에 tag가 'rapid'일 때만 유효하게 동작한다.
                    if (useRapid && !workInfo.getTags().contains("TAG_RAPID")) {
                        reportWorkAlreadyScheduled = false;
                        continue;
                    }

                    break;
                }
            }
        }
        catch (ExecutionException | InterruptedException e) {
            // If the lookup fails, it is treated as if no work exists, so a new job is enqueued.
            reportWorkAlreadyScheduled = false;
        }

        if (reportWorkAlreadyScheduled) {
            return;
        }

        // delay 없이 해야 하면 delay 파라미터에 대해 0 값을 전달하면 된다.
        long delaySeconds = 0;
        String tag = "TAG_NORMAL";
        if (useRapid) {
            // rapid tag가 설정된 작업의 경우 delay를 사용하지 않는다.
            tag = "TAG_RAPID";
        }
        else {
            long lastReportTimestamp = DebugLogPrefs.getShared().getLong("preference_key_last_report_time", 0L);
            // If no report has been recorded yet, the window starts now. The first normal job
            // therefore waits the full 3600 seconds.
            if (lastReportTimestamp == 0) {
                // 리포트를 처리하지 않은 경우에도 기본 리포팅 주기에 맞춰 예약 작업을 저장한다.
                lastReportTimestamp = System.currentTimeMillis();
            }

            // Suppose the last report was 20 minutes ago. Then 1200 seconds have passed, and the
            // delay is 3600 - 1200 = 2400 seconds. After an hour or more, the delay stays 0.
            if (System.currentTimeMillis() < lastReportTimestamp + (REPORT_INTERVAL_SECONDS * 1000L)) {
                delaySeconds = REPORT_INTERVAL_SECONDS - ((System.currentTimeMillis() - lastReportTimestamp) / 1000L);
            }
        }

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        // REPLACE cancels whatever is under the unique name. This is how a rapid request takes the
        // place of a pending normal job.
        ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;

        OneTimeWorkRequest.Builder ab = new OneTimeWorkRequest.Builder(ReportWorker.class);
        ab.addTag(tag);
        OneTimeWorkRequest.Builder bb = ab
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        bb.setConstraints(constraints);
        OneTimeWorkRequest request = bb
                .build();
        WorkManager instance = WorkManager.getInstance(context);
        instance.enqueueUniqueWork("CBLibDebugReportWork", policy, request);
    }

    /**
     * WorkManager constructs the worker itself, so it reaches the manager through
     * WebHelper.listener, which must be a TDebugLogManager. It returns success as soon as the
     * report thread has started, and it also returns success when reporting is disabled, so the
     * job is never retried.
     */
    public static class ReportWorker extends Worker {
        public ReportWorker(Context context, WorkerParameters params)
        {
            super(context, params);
        }

        @NonNull
        @Override
        public ListenableWorker.Result doWork()
        {
            if (DebugLogPrefs.getShared().getBoolean("preference_key_use_report_debug_log_to_server", true)) {
                ((TDebugLogManager) WebHelper.listener).requestReport();
            }

            return ListenableWorker.Result.success();
        }
    }
}
