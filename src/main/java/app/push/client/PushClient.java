/*
 * Turns raw JSON push messages into Android notifications, delivery statistics or debug-log
 * commands. handlePushMessage first checks the authentication state in userStore. It then takes
 * the push type from PUSH_TYPE, or from TYPE when PUSH_TYPE is absent, and switches on it; the
 * notification branches post through the CloudNotificationManager singleton.
 * showMigrationNotification builds its notification directly and shares that singleton's weakly
 * cached logo bitmap. userStore must be a CloudAuthManager and userSession a
 * CloudPreferenceManager, because both are cast without checks wherever they are used.
 */
package app.push.client;

import app.common.CollectionUtil;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.auth2.StatCode;
import app.auth2.StatSender;
import app.cache.di.CloudNotificationManager;
import e.a.a.a.config.AppConfig;
import app.network.api.ApiClient;
import app.push.token.TokenStore;
import app.util.RemoteLogHelper;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.web.cookie.WebHelper;
import app.widget.FolderEvents;
import debuglog.report.ClearLogsTask;
import debuglog.report.EnableReportTask;
import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClient implements TokenStore {

    /**
     * Read only through a CloudAuthManager cast: for the resetting flag, for whether a user number
     * exists, and for the user number compared against USER_ID in the account-specific pushes.
     */
    public final AuthManager userStore;
    public final ApiClient preferences;
    public final FolderEvents userSession;

    /**
     * Only stores the collaborators; nothing is validated here, so a wrong runtime type surfaces
     * later as a ClassCastException at the first cast.
     */
    public PushClient(AuthManager userStore, ApiClient preferences, FolderEvents userSession) {
        this.userStore = userStore;
        this.preferences = preferences;
        this.userSession = userSession;
    }

    public String getOaId() {
        AppConfig.getClientId();
        return "YOUR_OA_APP_ID";
    }

    public int getPlatformId() {
        return 2;
    }

    /**
     * True whenever the auth manager holds no user number, the same condition that makes
     * handlePushMessage drop messages.
     */
    public boolean isLoggedOut() {
        return !((CloudAuthManager) userStore).hasUserNo();
    }

    public String getAppPackage() {
        return "com.skt.prod.cloud";
    }

    public String getAppVersion() {
        return "3.5.0";
    }

    /**
     * Any failure here, including malformed JSON, a missing required key or a failed cast, is
     * caught at the end and only logged, so a bad message is dropped without reaching the caller.
     */
    public void handlePushMessage(String rawMessage) {
        try {
            // -1 is the sentinel for a missing or non-integer PUSH_TYPE; it triggers the TYPE
            // fallback further down.
            int pushType = JsonUtils.optIntFromJson(rawMessage, "PUSH_TYPE", -1);

            AuthManager authManager = userStore;

            CloudAuthManager cloudAuthManager = (CloudAuthManager)authManager;

            // 인증 초기화 중이면 랜딩 푸시(401)는 인증 실패로 보고한다.
            if (cloudAuthManager.isResetting()) {
                // During an auth reset nothing is shown, but a 401 push still reports
                // FAILURE_BY_AUTH to its callback, so the sender learns why it was not delivered.
                // This test uses the PUSH_TYPE value only, so a 401 carried in TYPE is dropped
                // without a report.
                if (pushType == 401) {
                    String callbackUri = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_URI", null);
                    String callbackDomain = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_DOMAIN", null);
                    StatSender.sendStatWithCode(callbackDomain, callbackUri, StatCode.FAILURE_BY_AUTH);
                }
                // Every other type is discarded while resetting, with no notification and no stat.
                return;
            }

            authManager = userStore;
            cloudAuthManager = (CloudAuthManager)authManager;

            // 로그인되지 않은 경우에도 랜딩 푸시(401)는 인증 실패로 보고한다.
            if (!(cloudAuthManager.hasUserNo())) {
                // The same rule as the resetting branch applies when no user number is stored: 401
                // is reported as an auth failure and everything else is ignored.
                if (pushType == 401) {
                    String callbackUri = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_URI", null);
                    String callbackDomain = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_DOMAIN", null);
                    StatSender.sendStatWithCode(callbackDomain, callbackUri, StatCode.FAILURE_BY_AUTH);
                }
                return;
            }

            // pushType 체크를 2회 한다.
            // 한번은 PUSH_TYPE, 또하나는 TYPE.
            if (pushType == -1) {
                // TYPE is consulted only when PUSH_TYPE was missing. For example
                // {"TYPE":40,"MSG":"m","DATA":{"action":91}} gives pushType 40 and reaches the
                // debug-log case below.
                pushType = JsonUtils.optIntFromJson(rawMessage, "TYPE", -1);
                if (pushType == 990) {
                    // Type 990 hands the whole DATA object to the remote log helper and skips the
                    // MSG, TITLE and switch handling, so such messages need no MSG key.
                    RemoteLogHelper.getInstance().handleServerCommand(new JSONObject(rawMessage).getJSONObject("DATA"));
                    return;
                }
            }

            // When both keys are missing, throwing sends control to the catch block, where the
            // message is logged and dropped.
            if (pushType == -1) {
                // General json exception
                throw new JSONException("Value at PUSH_TYPE is null.");
            }

            // MSG and DATA are required for every type, even for types whose case never reads
            // DATA; a message without either one throws and nothing is posted.
            String message = JsonUtils.getStringOrThrow(rawMessage, "MSG");
            JSONObject json = new JSONObject(rawMessage);
            JSONObject payload = json.getJSONObject("DATA");
            // TITLE is optional and stays null when absent; only the 401 event notification uses
            // it.
            String title = JsonUtils.optStringFromJson(rawMessage, "TITLE", null);

            // Unknown types fall through to default and are ignored without logging.
            switch (pushType) {

                /** 클럽 초대 요청 */
                case 107 : {
                    String inviteTicket = payload.getString("CLUB_TICKET_KEY");
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    notificationManager.showClubInvite(message, inviteTicket);
                    break;
                }

                case 401: {
                    // LANDING_TYPE is mandatory and throws if absent, while LANDING_URL is read
                    // with optString and does not throw.
                    int landingType = payload.getInt("LANDING_TYPE");
                    String webUrl = payload.optString("LANDING_URL");
                    String callbackUri = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_URI", null);
                    String emdDomain = JsonUtils.optStringFromJson(rawMessage, "CALLBACK_DOMAIN", null);
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    // With the event channel disabled, the stat is sent as FAILURE_BY_SETTING
                    // before the notification call, and that call's return value is ignored.
                    // Otherwise the boolean returned by showEventNotification picks between a
                    // plain success stat and FAILURE_BY_UNKNOWN.
                    if (!notificationManager.isEventNotificationChannelEnabled()) {
                        StatSender.sendStatWithCode(emdDomain, callbackUri, StatCode.FAILURE_BY_SETTING);
                        ((CloudNotificationManager) CloudNotificationManager.getInstance())
                                .showEventNotification(title, message, landingType, webUrl, emdDomain, callbackUri);
                        break;
                    }
                    if (((CloudNotificationManager) CloudNotificationManager.getInstance())
                            .showEventNotification(title, message, landingType, webUrl, emdDomain, callbackUri)) {
                        StatSender.sendStat(emdDomain, callbackUri);
                    } else {
                        StatSender.sendStatWithCode(emdDomain, callbackUri, StatCode.FAILURE_BY_UNKNOWN);
                    }
                    break;
                }

                /** 공유폴더 초대 요청 */
                case 1: {
                    String inviteTicket = payload.getString("SHARE_TICKET_KEY");
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    notificationManager.showShareFolderInvite(message, inviteTicket);
                    break;
                }

                case 4: {
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    // Both strings come from the notification manager's own context, so this case
                    // needs that singleton to be initialised.
                    String shareTitle = notificationManager.context.getString(R.string.share_folder_and);
                    String ticker = notificationManager.context.getString(R.string.share_folder_release_and);
                    int smallIcon = CloudNotificationManager.defaultIcon;
                    Context context = notificationManager.context;
                    // The pending intent routes through ExternalActivity to the shared-folder
                    // list; FLAG_UPDATE_CURRENT lets a repeat of this push replace the extras on
                    // the existing intent rather than create another one.
                    notificationManager.postNotificationWithId("com.skt.prod.cloud.channel.DEFAULT", 401, shareTitle,
                            message, ticker, smallIcon,
                            PendingIntent.getActivity(context, 0,
                                    ExternalActivity.createIntent(context,
                                            HomeGMActivity.createTargetIntent(context,
                                                    HomeGMActivity.TargetActivity.SHARED_FOLDER_LIST, null), 401),
                                    PendingIntent.FLAG_UPDATE_CURRENT), 0);
                    break;
                }

                case 40:
                    // "action" is a required integer in DATA; values other than 90 and 91 end in
                    // no work.
                    int action = payload.getInt("action");
                    switch (action) {
                        case 90:
                            TDebugLogManager tDebugLogManager = (TDebugLogManager) WebHelper.listener;
                            // Both debug-log tasks run on the log manager's executor rather than
                            // on the calling thread; WebHelper.listener must already hold a
                            // TDebugLogManager or the cast fails into the catch.
                            tDebugLogManager.executor.execute(new EnableReportTask(tDebugLogManager));
                            break;

                        case 91:
                            tDebugLogManager = (TDebugLogManager) WebHelper.listener;
                            tDebugLogManager.executor.execute(new ClearLogsTask(tDebugLogManager));
                            break;
                    }
                    break;

                case 501:
                    // 501 and 502 share one builder and differ only in the flag passed, so a later
                    // message of either type overwrites the earlier notification.
                    showMigrationNotification(true, message, payload);
                    break;

                case 502:
                    showMigrationNotification(false, message, payload);
                    break;

                case 601: {
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    notificationManager.showLastTelLogSaved(message);
                    break;
                }

                case 105 : {
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    // Types 105, 106 and 108 all post under notification id 500, so each replaces
                    // whichever of them is currently showing; 105 and 106 are identical, and 108
                    // differs only in its ticker text.
                    notificationManager.postNotificationWithId("com.skt.prod.cloud.channel.DEFAULT", 500,
                            notificationManager.context.getString(R.string.club_fennedex_and),
                            message,
                            notificationManager.context.getString(R.string.club_share_release_and),
                            CloudNotificationManager.defaultIcon, CollectionUtil.createAppPendingIntent(notificationManager.context, 500), 0);
                    break;
                }

                case 106 : {
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    notificationManager.postNotificationWithId("com.skt.prod.cloud.channel.DEFAULT", 500,
                            notificationManager.context.getString(R.string.club_fennedex_and),
                            message,
                            notificationManager.context.getString(R.string.club_share_release_and),
                            CloudNotificationManager.defaultIcon, CollectionUtil.createAppPendingIntent(notificationManager.context, 500), 0);
                    break;
                }

                case 108 : {
                    CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                    notificationManager.postNotificationWithId("com.skt.prod.cloud.channel.DEFAULT", 500,
                            notificationManager.context.getString(R.string.club_fennedex_and),
                            message,
                            notificationManager.context.getString(R.string.club_leader_delegate_and),
                            CloudNotificationManager.defaultIcon, CollectionUtil.createAppPendingIntent(notificationManager.context, 500), 0);
                    break;
                }

                case 305 : {
                    // The account-specific cases 305 to 312 compare DATA.USER_ID with the
                    // signed-in user number and silently skip the notification when they differ; a
                    // missing USER_ID throws.
                    long newOwnerId = payload.getLong("USER_ID");
                    if (newOwnerId == ((CloudAuthManager) userStore).getUserNo()) {
                        CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                        // 305 and 306 both use id 900 on the warning channel, so a release notice
                        // replaces a pending deactivation notice and vice versa.
                        notificationManager.postNotification("com.skt.prod.cloud.channel.WARNING",
                                notificationManager.context.getString(R.string.user_deactive_service_and), message, message,
                                900, CloudNotificationManager.defaultIcon, CollectionUtil.createPendingIntent(notificationManager.context, 900), true, false, 3);
                    }
                    break;
                }

                case 306 : {
                    long releaseUserId = payload.getLong("USER_ID");
                    if (releaseUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                        notificationManager.postNotification("com.skt.prod.cloud.channel.WARNING",
                                notificationManager.context.getString(R.string.user_deactive_release_and), message, message,
                                900, CloudNotificationManager.defaultIcon, CollectionUtil.createPendingIntent(notificationManager.context, 900), true, false, 3);
                    }
                    break;
                }

                case 308 : {
                    long pushUserId = payload.getLong("USER_ID");
                    if (pushUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
                        Context context = notificationManager.context;
                        Intent intent = ExternalActivity.createIntent(context,
                                HomeGMActivity.createIntent(context,
                                        HomeGMActivity.MainIntent.HOME_FROM_MDN_INVALID_NOTI), 1200);
                        // This storage notice uses its own id, 1200, which is also the request
                        // code of the pending intent, so it does not collide with the id-500 or
                        // id-900 notifications.
                        notificationManager.postNotificationWithId("com.skt.prod.cloud.channel.WARNING", 1200, "FENNEDEX", message,
                                notificationManager.context.getString(R.string.mdn_storage_reduction_and),
                                CloudNotificationManager.defaultIcon,
                                PendingIntent.getActivity(notificationManager.context, 1200, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT), 3);
                    }
                    break;
                }

                case 309 : {
                    long increaseUserId = payload.getLong("USER_ID");
                    // Cases 309 to 312 differ only in the string resource passed to
                    // showStorageUsageWarning; the notification id and channel are chosen inside
                    // that method.
                    if (increaseUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        ((CloudNotificationManager) CloudNotificationManager.getInstance())
                                .showStorageUsageWarning(message, R.string.mdn_storage_increase_and);
                    }
                    break;
                }

                case 310 : {
                    long changeUserId = payload.getLong("USER_ID");
                    if (changeUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        ((CloudNotificationManager) CloudNotificationManager.getInstance())
                                .showStorageUsageWarning(message, R.string.mdn_storage_change_and);
                    }
                    break;
                }

                case 311 : {
                    long reductionUserId = payload.getLong("USER_ID");
                    if (reductionUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        ((CloudNotificationManager) CloudNotificationManager.getInstance())
                                .showStorageUsageWarning(message, R.string.mdn_storage_reduction_and);
                    }
                    break;
                }

                case 312 : {
                    long noticeUserId = payload.getLong("USER_ID");
                    if (noticeUserId == ((CloudAuthManager) userStore).getUserNo()) {
                        ((CloudNotificationManager) CloudNotificationManager.getInstance())
                                .showStorageUsageWarning(message, R.string.mdn_storage_reduction_notice_and);
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (Exception e) {
            // The raw message is logged in full with the exception, and only when WARN logging is
            // enabled.
            if (Logger.isLoggable(Log.WARN)) Logger.warn("CloudPushClient", "[handlePushMessage] payload : " + rawMessage, e);
        }

    }

    /**
     * Six counters are read from DATA with getLong, each required; a missing one throws
     * JSONException back to handlePushMessage, which logs it, and nothing is posted.
     */
    public final void showMigrationNotification(boolean success, String message, JSONObject payload) throws JSONException {
        long totalFile = payload.getLong("FILE_TOTAL_CNT");
        long successFile = payload.getLong("FILE_SUCCESS_CNT");
        long totalContact = payload.getLong("CONTACTS_TOTAL_CNT");
        long successContact = payload.getLong("CONTACTS_SUCCESS_CNT");
        long totalSMS = payload.getLong("SMS_TOTAL_CNT");
        long successSMS = payload.getLong("SMS_SUCCESS_CNT");

        // The fixed id makes each migration push replace the previous one, and it doubles as the
        // pending-intent request code.
        int notiId = 1400;

        CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
        Context appContext = notificationManager.context;
        String channelId = "com.skt.prod.cloud.channel.WARNING";
        Intent targetIntent = ExternalActivity.createIntent(appContext, HomeGMActivity.createTargetIntent(appContext,
                HomeGMActivity.TargetActivity.MIGRATION, null), notiId);
        // The format receives success before total for each category: files, contacts, then SMS.
        // For example FILE 8 of 10, contacts 50 of 50 and SMS 0 of 3 are passed as 8, 10, 50, 50,
        // 0, 3.
        String phoneData = notificationManager.context.getString(R.string.phonedata_summary_format_and,
                successFile, totalFile, successContact, totalContact, successSMS, totalSMS);
        // The builder is fetched per id and channel from the manager, so every field is set again
        // on each call instead of relying on values left from a previous migration notice.
        NotificationCompat.Builder b = notificationManager.getOrCreateBuilder(notiId, channelId);

        // The logo is held in a WeakReference on the manager; after the garbage collector clears
        // it, getReferent returns null and the bitmap is decoded again.
        Bitmap logoBitmap = Utilities.getReferent(notificationManager.logoRef);

        if (logoBitmap == null) {
            // The cache is refreshed only on a successful decode; if decoding yields null, the
            // large icon is set to null for this notification.
            logoBitmap = BitmapUtils.decodeResource(notificationManager.context.getResources(), R.drawable.noti_logo_l);
            if (logoBitmap != null) notificationManager.logoRef = new WeakReference<Bitmap>(logoBitmap);
        }

        b.setLargeIcon(logoBitmap);
        b.setSmallIcon(CloudNotificationManager.defaultIcon);
        b.setNumber(0);
        b.setContentTitle(notificationManager.context.getString(R.string.common_loading_tcloud_and));
        b.setContentText(message);
        b.setContentIntent(PendingIntent.getActivity(notificationManager.context, notiId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Unlike most notices here, tapping does not dismiss it, so the summary stays until
        // replaced or cleared.
        b.setAutoCancel(false);
        b.setTicker(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(message);
        style.bigText(phoneData);
        b.setStyle(style);
        b.setPriority(3);
        // Posting goes straight through the compat manager with id 1400 instead of the manager's
        // posting helpers used in handlePushMessage.
        notificationManager.compatManager.notify(notiId, b.build());
    }

    /**
     * The given value is handed unchanged to setGcmRegistrationRetryInterval on the preference
     * manager behind userSession.
     */
    public void saveUserId(long userId) {
        CloudPreferenceManager preferencesManager = (CloudPreferenceManager) userSession;
        preferencesManager.setGcmRegistrationRetryInterval(userId);
    }

}
