/*
 * Keeps the last AOM and GCM push tokens reported for the device and uploads them to the server on
 * one background thread, one upload at a time. updateDeviceInfo records new tokens under lock. It
 * then either starts a TokenUploadTask or, if one is already running, sets pendingUpload so that
 * task's finally block starts a follow-up with the latest tokens. Each task compares its tokens
 * and the app version with the values saved in preferences and uploads only what changed; when
 * nothing changed it schedules a randomized refresh alarm instead. Failures are counted in
 * failureCount, which retryUpload reads before re-registering with both push services.
 */
package app.push.token;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import app.util2.TagLogger;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.push.client.PushClient;
import app.push.token.aom.AomManager;
import app.push.token.aom.PackageChangeReceiver;
import app.push.gcm.GcmManager;
import app.util2.CommonUtils;
import app.util2.DateTimeUtils;
import app.util2.ValidatorUtil;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.push.ProdAlarmService;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class PushTokenManager implements PushConstants {

    public static TagLogger LOG = TagLogger.get("PushManager");

    public final Context context;
    public final PushClient serviceContext;
    public final GcmManager tokenSync;
    public final AomManager aomManager;

    public int failureCount = 0;

    /**
     * "-1" means unknown: reset and failed uploads restore this value, and TokenUploadTask treats
     * it as nothing to send.
     */
    public String aomToken = "-1";
    public String gcmToken = "-1";
    /**
     * Guards failureCount, both cached tokens, uploadTask and pendingUpload, which both the
     * caller's thread and the upload thread touch.
     */
    public final Object lock = new Object();
    /**
     * Non-null while an upload is queued or running; the task's finally block clears it or
     * replaces it with the follow-up, so at most one upload exists at a time.
     */
    public FutureTask<Void> uploadTask = null;
    public boolean pendingUpload = false;
    /**
     * A single non-daemon thread, so uploads run one after another in submission order.
     */
    public final ExecutorService executor;

    public PushTokenManager(Context context, PushClient pushServiceContext, TokenStore tokenStore, PushClient pushApiContext) {
        this.context = context;

        BasicThreadFactory.Builder builder = new BasicThreadFactory.Builder();
        builder.namingPattern("tokenUploader-%d");
        builder.daemon(false);
        builder.priority(Thread.NORM_PRIORITY);
        executor = Executors.newSingleThreadExecutor(builder.build());

        // Upload and version calls use the fourth constructor argument, while AomManager is given
        // the second.
        serviceContext = pushApiContext;

        aomManager = new AomManager(context, pushServiceContext);
        tokenSync = new GcmManager(context, tokenStore);

        // PackageChangeReceiver Registration
        {
            PackageChangeReceiver pkgReceiver = new PackageChangeReceiver();

            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // The package added and removed broadcasts carry a package: data URI, so the filter
            // only matches them once this scheme is added.
            filter.addDataScheme("package");
            context.registerReceiver(pkgReceiver, filter);
        }
    }

    /**
     * Returns all upload state to its initial values; an upload that is already running is not
     * stopped, and its finally block still runs afterwards.
     */
    public void reset() {
        synchronized (lock) {
            failureCount = 0;

            aomToken = "-1";
            gcmToken = "-1";

            uploadTask = null;
            pendingUpload = false;
        }
    }

    public void retryUpload() {
        synchronized (lock) {
            // Proceeds only once at least MAX_FAILURE_COUNT failures have been counted and no
            // upload is queued or running; the lock is released before re-registering.
            if (failureCount < MAX_FAILURE_COUNT) return;
            if (uploadTask != null) return;
        }

        refreshRegistration();
    }

    /**
     * Does nothing on an emulator; otherwise it asks GCM to register and AOM to check
     * availability, and the AOM check can call back into updateDeviceInfo through
     * onServiceUnavailable.
     */
    public void refreshRegistration() {
        if (CommonUtils.isEmulator(false)) return;

        tokenSync.register();
        aomManager.handleServiceAvailable();
    }

    public void updateDeviceInfo(String aomToken, String gcmToken, boolean retry) {
        // Nothing is cached or uploaded while the user is logged out.
        if ( serviceContext.isLoggedOut() ) {
            if ( LOG.isWarnEnabled() ) LOG.warn("[updateDeviceInfo] Invalid user id.");
            return;
        }

        synchronized (lock) {

            boolean modified = false;
            // An argument counts only when it is not EMPTY and differs from the cached value. For
            // example, aomToken "A" against a cached "-1" with gcmToken EMPTY updates only the AOM
            // token and uploads ("A", "-1").
            if ( !ValidatorUtil.equalsNullSafe(aomToken, PushConstants.EMPTY) && !ValidatorUtil.equalsNullSafe(aomToken, this.aomToken)) {
                this.aomToken = aomToken;
                modified = true;
            }

            if ( !ValidatorUtil.equalsNullSafe(gcmToken, PushConstants.EMPTY) && !ValidatorUtil.equalsNullSafe(gcmToken, this.gcmToken)) {
                this.gcmToken = gcmToken;
                modified = true;
            }

            String clientVer = serviceContext.getAppVersion();
            // A non-empty app version that differs from the one saved in preferences also triggers
            // an upload, even when both tokens are unchanged.
            boolean modifiedVer = !ValidatorUtil.isEmpty(clientVer) && !ValidatorUtil.equalsNullSafe(clientVer, ((CloudPreferenceManager) serviceContext.userSession).getClientVersion());
            if (modifiedVer) modified = true;

            if (retry || modified) {
                // While an upload is in flight, flag a follow-up instead of queueing a second
                // task; the follow-up reads the cached tokens when it is created, so it sends the
                // newest ones.
                if (uploadTask != null) {
                    pendingUpload = true;
                } else {
                    // The task snapshots the cached tokens now and acquires a wake lock in its
                    // constructor.
                    uploadTask = new FutureTask<Void>(new TokenUploadTask(this.aomToken, this.gcmToken));
                    executor.execute(uploadTask);
                }
            }
        }
    }

    /**
     * Number of counted failures after which the task stops scheduling follow-ups and retryUpload
     * starts to act.
     */
    static final int MAX_FAILURE_COUNT = 3;
    static final String UPDATE_PUSH_TOKEN = "com.skt.prod.base.lib.ALARM_UPDATE_PUSH_TOKEN";
    /**
     * Upper bound of the random delay before the refresh alarm fires.
     */
    static final long PUSH_TOKEN_INTERVAL = 43200000L;  // 12 hours, millisecond

    /**
     * One upload attempt for a snapshot of both tokens; changeFlags records which values differ
     * from the saved ones, and apiVersion holds the version to save on success.
     */
    public class TokenUploadTask implements Callable<Void> {

        public String aomToken;
        public String gcmToken;
        public int changeFlags;
        public String apiVersion;

        public PowerManager.WakeLock wakeLock;

        public TokenUploadTask(String aomToken, String gcmToken) {
            this.aomToken = aomToken;
            this.gcmToken = gcmToken;
            this.changeFlags = 0;

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, TokenUploadTask.class.getSimpleName());
            // Held until the finally block of call, so the CPU stays awake while the task waits in
            // the queue and while it runs.
            wakeLock.acquire();
        }

        // Returns 110 when nothing changed (a refresh alarm is scheduled instead), 0 when an upload is needed.
        public final int modifyApiVersion() {
            // Compares each token and the app version with the values in preferences, sets
            // changeFlags bits, and replaces any value that needs no sending with EMPTY.
            this.apiVersion = serviceContext.getAppVersion();

            final CloudPreferenceManager preference = (CloudPreferenceManager)serviceContext.userSession;


            boolean ret = false;

            // changeFlags: 1 = AOM token, 2 = GCM token, 4 = client version
            if (!ValidatorUtil.equalsNullSafe(this.aomToken, "-1")) {
                String prevToken = preference.getAomToken("-1");

                if (ValidatorUtil.equalsNullSafe(prevToken,this.aomToken)) {
                    // With the last update at T and now at T+20h, 72000000 > 68400000, so the same
                    // token is sent again.
                    long curTimestamp = System.currentTimeMillis();

                    // resend an unchanged token after 19 hours
                    if (curTimestamp > preference.getAomTokenUpdateTime() + 68400000L) {
                        // An empty token is never re-sent; only its update time is refreshed,
                        // which postpones the next check by another 19 hours.
                        if (ValidatorUtil.equalsNullSafe("", this.aomToken)) {
                            preference.touchAomTokenUpdateTime();

                            if (LOG.isDebugEnabled()) LOG.debug("[prepareParam] token update skip (null aom token)");
                        } else {
                            ret = true;
                            this.changeFlags |= 1;
                        }
                    }
                } else {
                    ret = true;
                    this.changeFlags |= 1;
                }
            } else {
                // An unknown token becomes EMPTY, so it is neither sent nor counted as a change.
                this.aomToken = PushConstants.EMPTY;
            }

            // Same rules as for the AOM token, using the GCM registration id and its own update
            // time.
            if (!ValidatorUtil.equalsNullSafe(this.gcmToken, "-1")) {
                String prevToken = preference.getGcmRegistrationId("-1");

                if (ValidatorUtil.equalsNullSafe(prevToken,this.gcmToken)) {

                    long curTimestamp = System.currentTimeMillis();

                    if (curTimestamp > preference.getLastGcmRegistrationIdUpdateTime() + 68400000L) {
                        if (ValidatorUtil.equalsNullSafe("", this.gcmToken)) {
                            preference.updateGcmRegistrationIdUpdateTime();

                            if (LOG.isDebugEnabled()) LOG.debug("[prepareParam] token update skip (null gcm token)");
                        } else {
                            ret = true;
                            this.changeFlags |= 2;
                        }
                    }
                } else {
                    ret = true;
                    this.changeFlags |= 2;
                }
            } else {
                this.gcmToken = PushConstants.EMPTY;
            }

            // Bit 4 is set only for a non-empty version that differs from the saved client
            // version; otherwise apiVersion becomes EMPTY.
            if (!ValidatorUtil.isEmpty(this.apiVersion) && !ValidatorUtil.equalsNullSafe(this.apiVersion, preference.getClientVersion())) {
                this.changeFlags |= 4;
                ret = true;
            } else {
                this.apiVersion = PushConstants.EMPTY;
            }


            // Nothing to upload, so a refresh alarm is scheduled at a random delay below
            // PUSH_TOKEN_INTERVAL.
            if (!ret) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                long curTimestamp = System.currentTimeMillis();

                int h = hashCode();
                // Mixing in this task's hash code varies the seed between tasks created in the
                // same millisecond. Example: if nextLong gives 50000000000, then 50000000000 %
                // 43200000 = 17600000 ms, about 4.9 hours from now.
                long seed = curTimestamp + h;
                long random = Math.abs(new Random(seed).nextLong()) % PUSH_TOKEN_INTERVAL;
                long alarmTime = System.currentTimeMillis() + random;

                // Addressed to the alarm receiver; only the tokens that are not empty go in as
                // extras.
                Intent intent = new Intent(UPDATE_PUSH_TOKEN).setClass(context, ProdAlarmService.AlarmReceiver.class);

                if (!ValidatorUtil.isEmpty(this.aomToken)) {
                    intent.putExtra("aom_token", this.aomToken);
                }

                if (!ValidatorUtil.isEmpty(this.gcmToken)) {
                    intent.putExtra("gcm_token", this.gcmToken);
                }

                // Uses the platform id as request code with FLAG_UPDATE_CURRENT, so rescheduling
                // updates the extras and replaces the earlier alarm rather than adding another
                // one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        serviceContext.getPlatformId(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // From API 23 the alarm may fire during Doze; from API 19 setExact is used because
                // plain set became inexact there; older versions use set.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("[prepareParam] alarm set : " + DateTimeUtils.formatIso8601(alarmTime, false)
                            + " / randomDelay - " + random
                            + " / intent : " + intent.getExtras());
                }
            } else if (ret) {
                if (LOG.isDebugEnabled()) LOG.debug("[prepareParam] token changed");

                // A changed value is about to be uploaded, so any pending refresh alarm is
                // cancelled. PendingIntent matching ignores extras, so this one matches the alarm
                // set above with the same request code.
                Intent intent = new Intent(UPDATE_PUSH_TOKEN).setClass(context, ProdAlarmService.AlarmReceiver.class);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        serviceContext.getPlatformId(),
                        intent,
                        0);

                alarmManager.cancel(pendingIntent);
            }

            // call treats 110 as nothing to upload.
            return ret ? 0 : 110;
        }

        @Override
        public Void call() throws Exception {
            // The finally block runs even when there is nothing to upload, so uploadTask is always
            // cleared and any pending follow-up is started.
            try {
                // check tokens and version
                if (modifyApiVersion() == 110) return null;

                // Interruption is checked before and after the network call; in both cases the
                // finally block still runs.
                if (Thread.currentThread().isInterrupted()) {
                    if ( LOG.isErrorEnabled() ) LOG.error( "ModifyDeviceInfo canceled." );
                    return null;
                }

                // request device info update, only changed tokens are sent
                String aom = (changeFlags & 1) != 1 ? null : aomToken;
                // A value whose bit is clear is sent as null, so the server receives only the
                // changed tokens.
                String gcm = (changeFlags & 2) != 2 ? null : gcmToken;
                ApiClient apiClient = serviceContext.preferences;
                ((CloudPreferenceManager) serviceContext.userSession).getUserId();
                // The request runs synchronously on the upload thread; result code 0 means
                // success, and 9000 is not counted as a failure.
                int resultCode = ((ApiClientImpl) apiClient).requestSmsCode(aom, gcm).result.code;

                if (Thread.currentThread().isInterrupted()) {
                    if ( LOG.isErrorEnabled() ) LOG.error( "ModifyDeviceInfo canceled." );
                    return null;
                }

                // handle result
                if ( resultCode == 0 ) {
                    // 성공 시, 토큰, 버전 갱신
                    ((CloudPreferenceManager) serviceContext.userSession).saveTokens(aomToken, gcmToken, apiVersion);

                    // Success clears the count, so retryUpload stays idle until three more
                    // failures are counted.
                    synchronized (lock) {
                        failureCount = 0;
                    }
                } else {

                    // Emulator runs and result 9000 are not counted. Otherwise the count before
                    // the increment decides: failures one to three (count 0, 1, 2) schedule a
                    // follow-up, while the fourth leaves the count at 4 with none.
                    if ((resultCode != 9000) && !CommonUtils.isEmulator(false)) {
                        synchronized (lock) {
                            if (failureCount++ < MAX_FAILURE_COUNT) pendingUpload = true;
                        }
                    }

                    // 실패 시 모든 토큰 취소.
                    synchronized (lock) {
                        // Unless a follow-up will resend them, reset to unknown, so the next
                        // updateDeviceInfo with the same tokens counts as a change again.
                        if (!pendingUpload) {
                            PushTokenManager.this.aomToken = "-1";
                            PushTokenManager.this.gcmToken = "-1";
                        }
                    }
                }
            } finally {

                // Runs whether the task finished, returned early or threw.
                synchronized (lock) {
                    uploadTask = null;

                    if (pendingUpload) {
                        pendingUpload = false;
                        // The follow-up reads the manager's current tokens and acquires its own
                        // wake lock in its constructor before this task releases its own below, so
                        // the device stays awake between uploads.
                        uploadTask = new FutureTask<Void>(new TokenUploadTask(PushTokenManager.this.aomToken, PushTokenManager.this.gcmToken));
                        executor.execute(uploadTask);
                    }
                }

                // wake unlock
                PushTokenManager.releaseWakeLock(wakeLock);
            }

            return null;
        }

    }

    /**
     * Releasing a wake lock that is not held throws, so it is checked first; null is ignored.
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if ( wakeLock != null && wakeLock.isHeld() ) {
            wakeLock.release();
        }
    }

    public void handlePushMessage(String data) {
        // Null messages are dropped before they reach the push client.
        if (data == null) return;

        serviceContext.handlePushMessage(data);
    }


}
