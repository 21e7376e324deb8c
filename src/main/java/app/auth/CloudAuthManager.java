/*
 * Manages the signed-in session. It refreshes the access token through a profile lookup, an SSO
 * token request and a story update, and it stores login data and tokens in the preference store.
 * When authentication turns invalid, it wipes local state. Concurrent refresh callers share one
 * request: the first caller claims the busy flag under lock and runs requestAccessToken, while the
 * others block in waitForResult until storeResult publishes the result. Failures carrying an
 * extras Bundle go to resetFromAuthInvalid. The resetting flag allows only one reset at a time,
 * and reset clears it when it finishes.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.base.ResetProgressActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.service.MusicPlayerService;
import com.skt.prod.cloud.workers.DocumentSyncWorker;
import com.skt.prod.cloud.workers.MediaSyncWorker;
import com.skt.prod.cloud.workers.PhoneDataAutoBackupWorker;
import com.skt.prod.cloud.workers.PhoneDataUploadWorker;
import com.skt.prod.lib.stat.StatManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.request.OperationResult;
import app.autodelete.PhoneAutoDeleteManager;
import app.backup.module.PhoneDataManager;
import app.cache.di.CloudNotificationManager;
import app.cloud.dao.MediaDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.CloudDatabaseHelper;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.launch.CloudLaunchManager;
import e.a.a.a.config.StoragePaths;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.image.loader.cache.ImageLoader;
import app.net.task.ApiResult;
import app.net.task.TaskResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.push.token.PushTokenManager;
import app.settings.presenter.ViewMemberLoadCallback;
import app.startup.BaseCloudApplication;
import app.support.AppDirectories;
import e.a.a.b.a.support.BroadcastManager;
import app.toast.CloudToast;
import app.util.RemoteLogHelper;
import app.util2.DateTimeUtils;
import app.util2.FileUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;
import app.widget.FolderEvents;
import shared.util.text.builder.FloatMath;
import app.common.CollectionUtil;
import androidx.core.app.NotificationCompat;
import debuglog.report.ReportListener;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Every preference access casts the preferences field to CloudPreferenceManager, so the injected
 * FolderEvents must be that type at runtime or a ClassCastException follows.
 */
public class CloudAuthManager implements AuthManager {
    private static final String TAG = "CloudAuthManager";
    public static final String NONE = null;
    /**
     * Cast to ApiClientImpl for the profile, story update and server URL calls.
     */
    public final ApiClient tokenStore;
    public final FolderEvents preferences;
    public final SsoAuthApi ssoClient;
    /**
     * Used only in applyAuthResult, to create the folder sized by the disk limit.
     */
    public final CloudFolderManager sessionStore;
    /**
     * Read in reset for the auto-upload-disabled directory lists and for its dbHelper, whose
     * database reset deletes.
     */
    public final MediaDao syncHelper;
    /**
     * Set through compareAndSet in resetOnActivity and resetFromAuthInvalid, and cleared only in
     * reset's finally block, so it stays true from the moment a reset is requested until reset
     * finishes.
     */
    public final AtomicBoolean resetting = new AtomicBoolean(false);

    /**
     * Monitor guarding busy and cachedResult; waitForResult and beginRequest wait on it and
     * storeResult notifies it.
     */
    public final Object lock = new Object();
    /**
     * True while a token refresh owns the request; guarded by lock.
     */
    public boolean busy;
    /**
     * Result handed to threads waiting on a refresh; null before the first result or while a new
     * refresh is starting.
     */
    public AuthResult cachedResult;

    public CloudAuthManager(SsoAuthApi ssoClient, FolderEvents preferences, ApiClient tokenStore, MediaDao syncHelper, CloudFolderManager sessionStore) {
        this.ssoClient = ssoClient;
        this.preferences = preferences;
        this.tokenStore = tokenStore;
        this.syncHelper = syncHelper;
        this.sessionStore = sessionStore;
    }

    /**
     * Looks the manager up through the application's component instead of building one, so the
     * application instance must already be set up.
     */
    @Deprecated
    public static AuthManager getInstance() {
        return ((AppComponent) CloudApplication.getInstance().getPreferences()).getStateMachine();
    }

    /**
     * The first caller clears the stored token, runs requestAccessToken and resets the account
     * when the failure carries extras. Callers arriving while a refresh is in flight block and
     * receive the same AuthResult. The result is then flattened into a TaskResult with the status
     * code, message and the userInfo JSON as body.
     */
    @Override
    public TaskResult refreshAccessToken() {
        AuthResult output;
        // setRequesting returns the previous flag, so true means another thread already owns the
        // refresh and this one only waits.
        boolean wasBusy = setRequesting(true);
        if (wasBusy) {
            output = waitForResult();
        } else {
            ((CloudPreferenceManager) preferences).setAccessToken("", null);
            // With the old result gone, a waiter that wakes after a failed, thrown refresh gets
            // the code 2 fallback from waitForResult instead of a stale result.
            cachedResult = null;
            output = null;
            try {
                output = requestAccessToken();
                // Any non-zero code is a failure; only failures with extras lead to a reset.
                if (output.status.code != 0) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "Access Token update failed. result : " + output.status);
                    }
                    // Extras are set only on the requestAccessToken paths that built a reset
                    // Bundle, so other failures are just returned.
                    if (output.extras != null) {
                        resetFromAuthInvalid(output.extras);
                    }
                }
            } finally {
                // Runs even if requestAccessToken throws, so busy is cleared and waiters are
                // woken; in that case null is stored and waiters get the code 2 fallback while the
                // exception propagates to this caller.
                storeResult(output);
            }
        }
        TaskResult result = new TaskResult();
        result.code = output.status.code;
        result.message = output.status.message;
        result.body = output.userInfo;
        return result;
    }

    /**
     * Chains three calls: getProfile, then an SSO token request with the saved login ID and
     * auto-login flag, then updateStory with the SSO id_token. A failed profile lookup returns its
     * own result without extras, so it never causes a reset. On story success the auth key and
     * access token are saved.
     */
    public final AuthResult requestAccessToken() {
        ApiClient.AccountInfoResult profileResult = ((ApiClientImpl) tokenStore).getProfile();
        if (profileResult.result.code != 0) {
            return new AuthResult(profileResult.result, profileResult.getProfile(), null);
        }
        // Builds the SSO request parameters from the profile result.
        HashMap<String, String> ssoParams = CollectionUtil.buildParams(profileResult, "http://www.sample.com");
        Map<String, String> ssoResponse = CollectionUtil.requestSsoToken(ssoClient, ((CloudPreferenceManager) preferences).getSsoLoginId(), ((CloudPreferenceManager) preferences).isLocalAutoLogin(), ssoParams, 10);
        // A null SSO response skips everything below and ends in the code 2 result at the bottom.
        if (ssoResponse != null) {
            // The error value must be a numeric string; a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int ssoCode = Integer.parseInt(ssoResponse.get("error"));
            if (ssoCode != 0) {
                boolean shouldReset = true;
                // The codes named in this condition and the ranges 1001–1005, 1101–1106 and
                // 1301–1303 keep shouldReset true, while any other non-zero code clears it. For
                // example, 1102 returns code 100009 with an ssoAutoLogin reset bundle, but 2000
                // returns code 100006 with no extras and no reset.
                if (ssoCode != 0 && ssoCode != 1008 && ssoCode != 4001 && ssoCode != 4007 && ssoCode != 5100 && ssoCode != 5007 && ssoCode != 5008 && ssoCode != 5102 && ssoCode != 5103) {
                    switch (ssoCode) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                            break;
                        default:
                            switch (ssoCode) {
                                case 1101:
                                case 1102:
                                case 1103:
                                case 1104:
                                case 1105:
                                case 1106:
                                    break;
                                default:
                                    switch (ssoCode) {
                                        case 1301:
                                        case 1302:
                                        case 1303:
                                            break;
                                        default:
                                            shouldReset = false;
                                            break;
                                    }
                            }
                    }
                }
                // The bundle makes refreshAccessToken call resetFromAuthInvalid, and
                // createSsoErrorBundle always supplies a user message.
                if (shouldReset) {
                    Bundle extras = createSsoErrorBundle("ssoAutoLogin", ssoCode);
                    return new AuthResult(new ApiResult(100009, null), null, extras);
                }
                // Failure is reported to the caller, but the missing extras mean no reset.
                return new AuthResult(new ApiResult(100006, null), null, null);
            }
            String ssoToken = ssoResponse.get("id_token");
            // Read before updateStory so it can be compared with the stored value if the story
            // update fails.
            long currentUserId = ((CloudPreferenceManager) preferences).getUserId();
            ApiClient.StoryUpdateResult storyResult = ((ApiClientImpl) tokenStore).updateStory(currentUserId, ((CloudPreferenceManager) preferences).getDeviceId(), profileResult.getName(), ssoToken);
            ApiResult storyApiResult = storyResult.result;
            int storyCode = storyApiResult.code;
            // On success the profile name becomes the auth key, and the story ID and status are
            // saved through setAccessToken.
            if (storyCode == 0) {
                ((CloudPreferenceManager) preferences).setAuthKey(profileResult.getName());
                ((CloudPreferenceManager) preferences).setAccessToken(storyResult.getStoryId(), storyResult.getStatus());
                return new AuthResult(storyApiResult, storyResult.getExtra(), null);
            }
            boolean shouldReset2 = false;
            // Only these six story codes lead to a reset; any other non-zero code is returned
            // without extras.
            if (storyCode == 51705 || storyCode == 51716 || storyCode == 52101 || storyCode == 52113 || storyCode == 16000 || storyCode == 16001) {
                shouldReset2 = true;
            }
            if (shouldReset2) {
                // If a known user ID (not -1) no longer matches the stored one, code 2 is returned
                // without extras, so no reset runs.
                if (currentUserId != -1 && currentUserId != ((CloudPreferenceManager) preferences).getUserId()) {
                    ApiResult mismatchResult = new ApiResult(2, null);
                    return new AuthResult(mismatchResult, null, null);
                }
                // For 51705 and 51716 the bundle also carries a user-facing message; for the other
                // four codes the message is null.
                Bundle extras2 = createApiErrorBundle("RefreshAccessToken", storyApiResult.code);
                return new AuthResult(storyApiResult, storyResult.getExtra(), extras2);
            }
            return new AuthResult(storyApiResult, storyResult.getExtra(), null);
        }
        // Reached only when the SSO request returned null.
        ApiResult result = new ApiResult(2, null);
        return new AuthResult(result, null, null);
    }

    /**
     * Writes the new session and then starts the work that depends on it. In order, it creates the
     * folder sized by diskLimit, saves the login info and tokens, refreshes push registration and
     * notifications, starts the common info task, enqueues media and document sync, sends a
     * broadcast, notifies listeners of the login change and updates the auto-delete schedule. The
     * preference writes come before all the follow-up tasks.
     */
    public void applyAuthResult(long userId, long deviceId, long authState, long diskLimit, String ssoLoginId, String ssoAccessToken, boolean rememberLogin, String accessToken, String refreshToken) {
        ((CloudFolderManagerImpl) sessionStore).createFolder(diskLimit);
        ((CloudPreferenceManager) preferences).saveLoginInfo(userId, deviceId, authState, diskLimit, ssoLoginId, ssoAccessToken, rememberLogin);
        ((CloudPreferenceManager) preferences).setAccessToken(accessToken, refreshToken);
        // The application's getDatabase result is used as the push token manager.
        PushTokenManager tokenManager = (PushTokenManager) ((BaseCloudApplication) AppContext.application).getDatabase();
        tokenManager.updateDeviceInfo("", "", true);
        tokenManager.refreshRegistration();
        CloudNotificationManager.getInstance().onUpdate();
        CloudLaunchManager.instance.startCommonInfoTask();
        MediaSyncWorker.Companion.enqueue();
        DocumentSyncWorker.Companion.enqueue();
        FloatMath.sendBroadcast("fennedex.intent.action.START_SERVER_SCAN", BroadcastManager.getInstance((BaseCloudApplication) AppContext.application));
        ((CloudPreferenceManager) preferences).notifyLoginChanged();
        PhoneAutoDeleteManager.getInstance().updateSchedule();
    }

    /**
     * Immutable outcome of one refresh: status holds the code and message, userInfo becomes the
     * TaskResult body, and extras is non-null only when a reset should follow.
     */
    public static final class AuthResult {
        public final ApiResult status;
        public final JSONObject userInfo;
        public final Bundle extras;

        public AuthResult(ApiResult status, JSONObject userInfo, Bundle extras) {
            this.status = status;
            this.userInfo = userInfo;
            this.extras = extras;
        }
    }

    /**
     * Swaps the busy flag under the lock and returns its previous value. A caller passing true
     * therefore learns atomically whether someone else already held the request.
     */
    public final boolean setRequesting(boolean requesting) {
        boolean flag;
        synchronized (lock) {
            flag = busy;
            busy = requesting;
        }
        return flag;
    }

    /**
     * Publishes the result, releases busy and wakes every thread blocked in waitForResult or
     * beginRequest.
     */
    public final void storeResult(AuthResult result) {
        synchronized (lock) {
            cachedResult = result;
            busy = false;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until no refresh is in flight, then returns the shared result. The loop re-checks
     * busy after each wakeup. An interrupt is caught, and the loop keeps waiting. A null cached
     * result is replaced by a code 2 result, so callers never receive null.
     */
    public final AuthResult waitForResult() {
        AuthResult result;
        synchronized (lock) {
            while (busy) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            result = cachedResult;
            if (result == null) {
                result = new AuthResult(new ApiResult(2, null), null, null);
            }
        }
        return result;
    }

    /**
     * Waits for any in-flight request to finish, then claims busy. The caller must later call
     * storeResult, or every later waiter stays blocked.
     */
    public final void beginRequest() {
        synchronized (lock) {
            while (busy) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (!busy) {
                busy = true;
            }
        }
    }

    /**
     * Wraps the tag and free-text reason into a reset bundle and routes it through
     * resetFromAuthInvalid.
     */
    @Override
    public void resetWithCause(String tag, String reason) {
        Bundle resetInfo = createResetBundle(tag, reason);
        resetFromAuthInvalid(resetInfo);
    }

    /**
     * Only codes 51705 and 51716 yield a user message, so other codes reset without a notification
     * or toast.
     */
    @Override
    public void resetWithCode(String tag, int code) {
        Bundle resetInfo = createApiErrorBundle(tag, code);
        resetFromAuthInvalid(resetInfo);
    }

    /**
     * Flushes statistics, then fetches the server URL. When the code is zero, it optionally runs
     * SSO auto-login and then resetOnActivity. In the background, a failed lookup has its code
     * overwritten with 0 on the returned object. For example, a background call that gets code 5
     * returns code 0 and still reaches the reset.
     */
    @Override
    public OperationResult checkAndRefresh(boolean performSsoLogin, boolean rememberLogin, boolean isBackground) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).flush();
        OperationResult serverResult = ((ApiClientImpl) tokenStore).getServerUrl();
        if (serverResult.result.code != 0 && isBackground) {
            serverResult.result.code = 0;
        }
        if (serverResult.result.code == 0) {
            if (performSsoLogin) {
                SsoAuthApi ssoApi = ssoClient;
                String ssoLoginId = ((CloudPreferenceManager) preferences).getSsoLoginId();
                CollectionUtil.autoLogin(ssoApi, ssoLoginId, rememberLogin, 5);
            }
            resetOnActivity();
        }
        return serverResult;
    }

    /**
     * Validation is asynchronous; the callback decides validity and may trigger a reset before
     * reporting to the listener.
     */
    @Override
    public void validateSso(HashMap<String, String> ssoParams, AuthResultListener authResultListener) {
        SsoAuthApi.SsoResultCallback callback = new SsoAuthApi.SsoResultCallback() {
            @Override
            public void onResult(Map<String, String> result) {
                // Code 0 is valid unless validate_yn is "N", which resets with code 5328. Non-zero
                // codes for which isRetryableError returns true reset and report invalid. Other
                // non-zero codes leave isValid true.
                int ssoCode = Integer.parseInt(result.get("error"));
                boolean isValid = true;
                if (ssoCode == 0 || !CollectionUtil.isRetryableError(ssoCode)) {
                    if (ssoCode == 0) {
                        String validateStatus = result.get("validate_yn");
                        if (validateStatus != null && validateStatus.equals("N")) {
                            isValid = false;
                            Bundle resetInfo = CloudAuthManager.this.createSsoErrorBundle("ssoValidate", 5328);
                            CloudAuthManager.this.resetFromAuthInvalid(resetInfo);
                        }
                    }
                } else {
                    CloudAuthManager.this.resetFromAuthInvalid(CloudAuthManager.this.createSsoErrorBundle("ssoValidate", ssoCode));
                    isValid = false;
                }
                // The listener may be null; when present it must be a ViewMemberLoadCallback at
                // runtime.
                if (authResultListener != null) {
                    ((ViewMemberLoadCallback) authResultListener).onCheckResult(isValid);
                }
            }
        };
        ((SsoAuthenticator) ssoClient).validate(CloudApplication.getInstance(), ssoParams, ((CloudPreferenceManager) preferences).getSsoLoginId(), ((CloudPreferenceManager) preferences).isLocalAutoLogin(), callback);
    }

    /**
     * Runs reset synchronously on the calling thread, but only if no reset is pending or running;
     * a second concurrent call just logs.
     */
    @Override
    public void resetOnActivity() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[resetOnActivity]");
        }
        if (resetting.compareAndSet(false, true)) {
            reset();
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.error(TAG, "[resetOnActivity] already processing.");
        }
    }

    /**
     * Wipes local account state. It first saves the auto-upload-disabled directory lists, then
     * stops the player and upload services, resets push, clears temp, cache and backup directories
     * and image cache, deletes both databases, cancels the backup workers and zeroes disk usage.
     * Any exception stops the remaining steps and is reported, but the finally block always clears
     * auth state, releases the resetting flag and broadcasts the reset.
     */
    @Override
    public void reset() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[reset] start");
        }
        try {
            ((CloudPreferenceManager) preferences).setAutoUploadDisabledDirectoryList(syncHelper.getAutoUploadDisabledDirectoryList());
            ((CloudPreferenceManager) preferences).setAutoUploadDisabledAudioDirectoryList(syncHelper.getAutoUploadDisabledAudioDirectoryList());

            BaseCloudApplication app = CloudApplication.getInstance();
            app.stopService(new Intent((BaseCloudApplication) AppContext.application, MusicPlayerService.class));
            PushTokenManager pushManager = (PushTokenManager) ((BaseCloudApplication) AppContext.application).getDatabase();
            pushManager.reset();
            PlaylistManager.InstanceHolder.instance.onUpdate();
            ((PhoneDataManager) PhoneDataManager.getInstance()).stopUploadService();
            // Each temp directory is deleted and recreated empty so later downloads find it in
            // place.
            File tempDir = new File(StoragePaths.tempDownloadDir);
            FileUtils.deleteRecursive(tempDir);
            File transferDir = new File(StoragePaths.tempTransferDownloadDir);
            FileUtils.deleteRecursive(transferDir);
            FileUtils.deleteRecursive(AppDirectories.cacheDir);
            FileUtils.ensureDirectory(StoragePaths.tempDownloadDir);
            FileUtils.ensureDirectory(StoragePaths.tempTransferDownloadDir);
            File backupDir = new File(PhoneDataManager.backupDir);
            FileUtils.deleteRecursive(backupDir);
            FileUtils.ensureDirectory(PhoneDataManager.backupDir);
            File cacheTempDir = new File(StoragePaths.cacheTempDir);
            FileUtils.deleteRecursive(cacheTempDir);
            FileUtils.ensureDirectory(StoragePaths.cacheTempDir);
            ImageLoader.clearCache();
            // Deletes both the main cloud database and the one behind syncHelper.
            CloudDatabaseHelper.getInstance().deleteDatabase();
            ((AbsCloudBaseDatabaseHelper) syncHelper.dbHelper).deleteDatabase();
            PhoneDataUploadWorker.Companion.cancelUpload();
            PhoneDataAutoBackupWorker.Companion.cancelBackup();
            RemoteLogHelper.getInstance().stopCollecting();
            ((CloudPreferenceManager) preferences).setDiskCapacityAndUsage(0L, 0L);
        } catch (Exception e) {
            // A failure skips every later step; it is logged and also sent as a RESET debug log
            // report.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[reset]", e);
            }
            ReportListener reporter = WebHelper.listener;
            TDebugLogManager logManager = (TDebugLogManager) reporter;
            logManager.requestReportDebugLog("RESET", "failed to reset.", e);
        } finally {
            ((CloudPreferenceManager) preferences).clearUserAuthState();
            // Released after the auth state is cleared, even when the wipe failed, so a later
            // reset request can start again.
            resetting.set(false);
            BroadcastManager broadcastManager = BroadcastManager.getInstance((BaseCloudApplication) AppContext.application);
            // Sent on both success and failure.
            Intent broadcastIntent = new Intent("com.skt.prod.cloud.AUTH_RESET_AND_ACCOUNT_DESTROY");
            broadcastManager.sendBroadcast(broadcastIntent);
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[reset] end");
        }
    }

    /**
     * Attaches a message only for 51705 and 51716; other codes leave it null. Locale.US keeps the
     * digits ASCII on any device. For example, ("RefreshAccessToken", 51705) gives the cause
     * "api(RefreshAccessToken) -> resultCode(51705)".
     */
    public final Bundle createApiErrorBundle(String tag, int code) {
        String message = null;
        if (code == 51705) {
            message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_session_expired, Integer.valueOf(code));
        } else if (code == 51716) {
            message = CloudApplication.getInstance().getString(R.string.user_block_logout_desc);
        }
        Locale locale = Locale.US;
        Object[] args = {tag, Integer.valueOf(code)};
        String resultCode = String.format(locale, "api(%s) -> resultCode(%d)", args);
        return createResetBundle(resultCode, message);
    }

    /**
     * A non-zero launch task state means the app is not in the foreground. In that case only a
     * pending-reset flag and message are stored, plus a notification when there is a message. In
     * the foreground, the first request sets resetting, launches ResetProgressActivity and toasts
     * the message. Later requests only log until reset clears the flag.
     */
    public final void resetFromAuthInvalid(Bundle cause) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[resetFromAuthInvalid] resetCauseInfo: " + cause);
        }
        int taskState = CloudLaunchManager.instance.getTaskState();
        if (taskState != 0) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "[resetFromAuthInvalid] flag only due to not foreground.");
            }
            String reason = cause.getString("reset_message");
            ((CloudPreferenceManager) preferences).setNeedResetWithMessage(reason);
            if (!ValidatorUtil.isEmpty(reason)) {
                CloudNotificationManager manager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                NotificationCompat.Builder builder = manager.buildNotification("com.skt.prod.cloud.channel.WARNING", 900, "FENNEDEX", reason, reason, CloudNotificationManager.defaultIcon,
                        CollectionUtil.createPendingIntent(manager.context, 900), false, 3);
                // Notification ID 900 is reused, so a new warning replaces the old one, and
                // alert-once avoids sounding again on each update.
                builder.setOngoing(false);
                builder.setOnlyAlertOnce(true);
                manager.compatManager.notify(900, builder.build());
            }
        } else if (resetting.compareAndSet(false, true)) {
            Context context = ((BaseCloudApplication) AppContext.application).getApplicationContext();
            ResetProgressActivity.launch(context);
            String reason2 = cause.getString("reset_message");
            if (!ValidatorUtil.isEmpty(reason2)) {
                CloudToast.showToast(reason2, Toast.LENGTH_SHORT);
            }
        } else if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[resetFromAuthInvalid] already processing.");
        }
    }

    /**
     * Every code gets a message: the seven listed codes map to specific strings and any other code
     * to the default string. For example, ("ssoValidate", 5328) gives the session-expired message
     * and the cause "ssoApi(ssoValidate) -> ssoErrorCode(5328)".
     */
    public final Bundle createSsoErrorBundle(String tag, int code) {
        String message;
        switch (code) {
            case 5318:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_id_suspend, Integer.valueOf(code));
                break;
            case 5328:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_session_expired, Integer.valueOf(code));
                break;
            case 5320:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_change_password, Integer.valueOf(code));
                break;
            case 5322:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_verify_name, Integer.valueOf(code));
                break;
            case 5323:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_agree_change_over, Integer.valueOf(code));
                break;
            case 5324:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_agree_service, Integer.valueOf(code));
                break;
            case 4101:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_abroad, Integer.valueOf(code));
                break;
            default:
                message = CloudApplication.getInstance().getString(R.string.error_sso_backgorund_default, Integer.valueOf(code));
                break;
        }
        Locale locale = Locale.US;
        Object[] args = {tag, Integer.valueOf(code)};
        String resultCode = String.format(locale, "ssoApi(%s) -> ssoErrorCode(%d)", args);
        return createResetBundle(resultCode, message);
    }

    /**
     * resetFromAuthInvalid reads reset_message back for the notification and toast; reset_cause
     * only appears in logs.
     */
    public final Bundle createResetBundle(String tag, String reason) {
        Bundle resetInfo = new Bundle();
        resetInfo.putString("reset_cause", tag);
        resetInfo.putString("reset_message", reason);
        return resetInfo;
    }

    @Override
    public String getAccessToken() {
        return ((CloudPreferenceManager) preferences).getAccessToken();
    }

    @Override
    public String getAccountId() {
        return ((CloudPreferenceManager) preferences).getSsoLoginId();
    }

    @Override
    public String getSsoId() {
        return ((CloudPreferenceManager) preferences).getAuthKey();
    }

    @Override
    public long getUserNo() {
        return ((CloudPreferenceManager) preferences).getUserId();
    }

    /**
     * Returns the stored device ID value.
     */
    @Override
    public long getLastUpdateTime() {
        return ((CloudPreferenceManager) preferences).getDeviceId();
    }

    /**
     * A token counts as valid only when it is non-empty and its expiry is not before the server
     * time. For example, with expiry 1000 and server time 1000 it is valid; with expiry 999 it is
     * invalid. The log prints a placeholder in place of the token, plus the expiry as ISO 8601.
     */
    @Override
    public boolean isAccessTokenInvalid() {
        boolean invalid;
        if (!ValidatorUtil.isEmpty(((CloudPreferenceManager) preferences).getAccessToken()) && ((CloudPreferenceManager) preferences).getAccessTokenExpireTime() >= ((CloudPreferenceManager) preferences).getServerTimeMillis()) {
            invalid = false;
        } else {
            invalid = true;
        }
        if (invalid && Logger.isLoggable(Log.INFO)) {
            StringBuilder message = FloatMath.startMessage("accessToken is empty or expired. token :  ");
            // the token itself is not written to the log
            message.append(ValidatorUtil.isEmpty(((CloudPreferenceManager) preferences).getAccessToken()) ? "<empty>" : "<hidden>");
            message.append(", expired : ");
            long expireTime = ((CloudPreferenceManager) preferences).getAccessTokenExpireTime();
            message.append(DateTimeUtils.formatIso8601(expireTime, false));
            Logger.info(TAG, message.toString());
        }
        return invalid;
    }

    @Override
    public boolean hasUserNo() {
        // Stored IDs of 0 or below, including -1, count as absent.
        return ((CloudPreferenceManager) preferences).getUserId() > 0;
    }

    @Override
    public boolean isResetting() {
        return resetting.get();
    }

    @Override
    public boolean isRememberLogin() {
        return ((CloudPreferenceManager) preferences).isLocalAutoLogin();
    }

    /**
     * Returns the pending-reset flag and message recorded by resetFromAuthInvalid when the app was
     * not in the foreground.
     */
    @Override
    public Pair<Boolean, String> getLoginState() {
        return ((CloudPreferenceManager) preferences).getNeedResetInfo();
    }
}
