/*
 * Builds, caches and posts the app's status-bar notifications for transfers, phone data backup and
 * restore, invitations, warnings and server event pushes. The constructor registers three channels
 * on API 26 and later. Most show methods go through buildNotification, which reuses one
 * NotificationCompat.Builder per notification id from the builders cache and refreshes its
 * content. postNotification then sets ongoing and number, and either posts at once or, for ids 10
 * and 11, hands the result to NotificationQueue, which posts on one worker thread, keeps at most
 * one waiting notification per id and pauses 100 ms after each post. cancel undoes both paths for
 * one id, onUpdate clears the whole queue and every shown notification, and a few create methods
 * only return a built Notification for the caller to post.
 */
package app.cache.di;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubTicketActivity;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.FolderTicketActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import app.di.activities.AppComponent;
import shared.util.text.builder.FloatMath;
import app.notification.CollectionUtil;
import app.startup.BaseCloudApplication;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds and posts the app's notifications on the data, default and warning channels.
 */
public class CloudNotificationManager implements ServiceComponent {

    /**
     * Set once in the constructor and used for strings, resources, the system notification
     * service, PendingIntents and new builders.
     */
    public Context context;

    /**
     * Chosen once when the class loads, from the SDK level of the running device: Lollipop and
     * later get noti_logo_s, older releases the orange variant. Nearly every notification here
     * uses it as its small icon.
     */
    public static final int defaultIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
        R.drawable.noti_logo_s : R.drawable.noti_logo_s_orange;

    /**
     * Compat wrapper through which every notify, cancel and cancelAll in this class goes, and
     * which answers the app-wide enabled check.
     */
    public NotificationManagerCompat compatManager;

    /**
     * Constructor.
     * Creates the notification channels on Android O and above.
     * @param context The application's context.
     */
    public CloudNotificationManager(Context context) {
        this.context = context;

        compatManager = NotificationManagerCompat.from(context);

        // notification channels exist from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Inside this block the local compatManager shadows the field and is the platform
            // NotificationManager, which is the type that has createNotificationChannel. Creating
            // a channel whose id already exists keeps the settings the system already holds for
            // it, such as sound and vibration, so changes to these blocks reach only new installs
            // or new channel ids.
            final NotificationManager compatManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Upload channel
            {
                // Data channel for transfer, progress, backup and restore notifications; low
                // importance with badge, lights, vibration and sound all off, so its updates
                // appear without any alert.
                final NotificationChannel newNotiChannel = new NotificationChannel(NOTI_CHANNEL_ID_UPLOAD, this.context.getString(R.string.notification_transfer_and), NotificationManager.IMPORTANCE_LOW);
                newNotiChannel.setDescription(this.context.getString(R.string.notification_transfer_desc_and));
                newNotiChannel.setShowBadge(false);

                newNotiChannel.enableLights(false); // disable light
                newNotiChannel.enableVibration(false); // disable vibe
                newNotiChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT); // disable sound
                newNotiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                compatManager.createNotificationChannel(newNotiChannel);
            }

            // Default channel
            {
                // Default channel with the same quiet settings as the data channel; event pushes,
                // invitations, the story feed and the force-update notice post here.
                final NotificationChannel newNotiChannel = new NotificationChannel(NOTI_CHANNEL_ID_DEFAULT, this.context.getString(R.string.notification_normal_and), NotificationManager.IMPORTANCE_LOW);
                newNotiChannel.setDescription(this.context.getString(R.string.notification_normal_desc_and));
                newNotiChannel.setShowBadge(false);

                newNotiChannel.enableLights(false); // disable light
                newNotiChannel.enableVibration(false); // disable vibe
                newNotiChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT); // disable sound
                newNotiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                compatManager.createNotificationChannel(newNotiChannel);
            }

            // Warning channel
            {
                // Warning channel at default importance with a badge and vibration; setSound is
                // not called, so the channel keeps the system's default sound.
                final NotificationChannel newNotiChannel = new NotificationChannel(NOTI_CHANNEL_ID_WARNING, this.context.getString(R.string.notification_system_warning_and), NotificationManager.IMPORTANCE_DEFAULT);
                newNotiChannel.setDescription(this.context.getString(R.string.notification_system_warning_desc_and));
                newNotiChannel.setShowBadge(true);

                newNotiChannel.enableLights(false); // disable light
                newNotiChannel.enableVibration(true);
                newNotiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                compatManager.createNotificationChannel(newNotiChannel);
            }
        }
    }

    @Deprecated
    public static ServiceComponent getInstance() {
        return ((AppComponent)CloudApplication.getInstance().getPreferences()).getPreferences();
    }

    /**
     * Pending queue tasks are dropped before cancelAll so that none of them is later submitted and
     * puts a notification back. The builders cache is left as it is, so later posts for an id
     * reuse their earlier builder.
     */
    @Override
    public void onUpdate() {
        // clear notification queue
        queue.clear();

        // cancel all notifications
        compatManager.cancelAll();
    }

    /**
     * On Android N and later the progress is posted directly under id 1800 with the download
     * intent and number 0. Older releases show the same text through showSyncMessage, which uses
     * id 11 and therefore goes through the queue. With progress 3 and total 10, both values go
     * into download_progress_format_and in that order.
     */
    public void showDownloadProgress(int progress, int total) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            postNotificationWithiIcon(NOTI_CHANNEL_ID_UPLOAD, "FENNEDEX",
                                   String.format(this.context.getString(R.string.download_progress_format_and), progress, total),
                                   this.context.getString(R.string.download_progress_and),
                                   NOTI_ID_DOWNLOAD_PROGRESS,
                                   CollectionUtil.createDownloadPendingIntent(this.context, false, 0), false, true, Notification.PRIORITY_DEFAULT, 0);

        } else {
            showSyncMessage(String.format(this.context.getString(R.string.download_progress_format_and), progress, total), this.context.getString(R.string.download_progress_and), true, false);
        }
    }

    /**
     * Same effect as cancel.
     */
    public void cancelNotification(int id) {
        cancel(id);
    }

    /**
     * Clears one id in three steps: the cached builder, any updates for it still queued, and then
     * the shown notification. Removing the queued updates before cancelling keeps a waiting update
     * from reposting the notification afterwards.
     */
    public void cancel(int id) {
        // drop the cached builder so this id starts from a fresh one next time
        builders.remove(id);
        // drop updates for this id that are still waiting to be posted
        synchronized (queue.lock) {
            // Walks the list backwards so removing index i does not shift the entries still to be
            // checked.
            for (int i = queue.pendingTasks.size() - 1; i >= 0; i--) {
                if (queue.pendingTasks.get(i).id == id) {
                    queue.pendingTasks.remove(i);
                }
            }
        }
        compatManager.cancel(id);
    }

    /**
     * Picks the string from the counts. completed 3, total 0 gives the complete format with 3 and
     * 3; completed 0, total 5 gives the fail format with 0 and 5; completed 3, total 5 gives the
     * detail format with 3 and 5. A negative total is handled like a zero total.
     */
    public static String getDownloadCompleteMessage(Context context, int completedCount, int totalCount) {
        String message;
        if (totalCount <= 0) {
            message = String.format(context.getString(R.string.download_complete_format_and), completedCount, completedCount);
        } else if (completedCount <= 0) {
            message = context.getString(R.string.download_fail_format_and, completedCount, totalCount);
        } else {
            message = context.getString(R.string.download_complete_detail_format_and, completedCount, totalCount);
        }
        return message;
    }

    /**
     * Each error code listed here selects its own pause string. Every other code, including 0, is
     * treated as a network pause, and networkChecking then picks between the two network strings.
     */
    public static String getDownloadPauseMessage(Context context, int error, boolean networkChecking) {
        String message;
        if (error == 101004 || error == 100002) {
            message = context.getString(R.string.download_pause_desc_and);
        } else if (error == 101010) {
            message = context.getString(R.string.download_pause_storage_desc_and);
        } else if (error == 9000) {
            message = context.getString(R.string.download_pause_service_desc_and);
        } else {
            if (networkChecking) {
                message = context.getString(R.string.download_pause_check_network_desc_and);
            } else {
                message = context.getString(R.string.download_pause_network_desc_and);
            }
        }
        return message;
    }

    /**
     * With failures, the success count chooses the string: success 4, fail 1 gives the partial
     * detail format with 4 and 1, while success 0, fail 3 gives the fail format with 0 and 3.
     * Without failures the complete format gets the success count twice, so 6 gives 6 and 6. The
     * initial null is overwritten on every path.
     */
    public static String getTransferCompleteMessage(Context context, long successItem, long failItem) {
        String message = null;
        if (failItem > 0) {
            message = context.getString(successItem > 0 ? R.string.upload_complete_save_part_detail_format_and : R.string.upload_fail_save_part_format_and, successItem, failItem);
        } else {
            message = String.format(context.getString(R.string.upload_complete_save_part_format_and), successItem, successItem);
        }
        return message;
    }

    /**
     * Serializes the posts for the queued ids. enqueue adds or replaces a waiting task and starts
     * it when nothing is running; each task, once it has posted and paused, starts the next one
     * itself. currentTask and pendingTasks are read and changed only while holding lock.
     */
    public class NotificationQueue {

        /**
         * Pause after each post on the worker thread. During a burst of updates for ids 10 and 11
         * the next post starts only after this pause, and updates arriving meanwhile replace the
         * waiting entry for their id instead of piling up.
         */
        private static final long NOTIFY_DELAY = 100L;

        /**
         * One post for one id. run always ends in the finally block by marking itself done and
         * starting the next task, even when notify or sleep throws, so the chain of tasks does not
         * stop.
         */
        public class NotificationTask implements Runnable {
            public final int id;
            public final Notification notification;
            /**
             * Written under lock at the end of run; enqueue reads it to tell whether currentTask
             * still occupies the worker.
             */
            public volatile boolean done = false;

            public NotificationTask(int id, Notification notification) {
                this.id = id;
                this.notification = notification;
            }

            @Override
            public void run() {
                // notify and the sleep run without holding lock, so enqueue and cancel can change
                // the waiting list during the pause.
                try {
                    compatManager.notify(id, notification);
                    Thread.sleep(NOTIFY_DELAY);
                } catch (Exception e) {
                    // a failed post must not stall the queue; the next task starts below
                } finally {
                    // Holding lock here makes finishing and enqueue's idle check one step each.
                    // Without it, this task could find the list empty while enqueue, seeing a
                    // running task, added an entry without starting it, and that entry would wait
                    // until the next enqueue.
                    synchronized (lock) {
                        done = true;
                        startNext();
                    }
                }
            }
        }
        /**
         * One thread, so at most one task runs at a time and posts keep the order in which they
         * were submitted.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Waiting tasks, at most one per id because enqueue replaces an existing entry; the head
         * is the next to run.
         */
        public LinkedList<NotificationTask> pendingTasks = new LinkedList<>();
        /**
         * The task last submitted to the executor; null once the list ran empty, which tells
         * enqueue to start a new chain.
         */
        public NotificationTask currentTask;
        public final Object lock = new Object();

        /**
         * Replaces a waiting task for the same id in place, keeping its position, or appends. With
         * waiting [10:A, 11:B], enqueue(10, C) gives [10:C, 11:B], so only the newest notification
         * for id 10 is posted and it still goes before B.
         */
        public void enqueue(int id, Notification notification) {
            final NotificationTask new_task = new NotificationTask(id, notification);
            synchronized (lock) {
                int i = 0;
                // The loop has an empty body; it leaves i at the first waiting task with this id,
                // or at size() when there is none.
                for (; i < pendingTasks.size() && pendingTasks.get(i).id != id; i++);
                if (i < pendingTasks.size()) {
                    pendingTasks.remove(i);
                    pendingTasks.add(i, new_task);
                } else {
                    pendingTasks.add(new_task);
                }
                // Starts the chain only when the worker is idle; otherwise the running task's
                // finally block will pick up the list.
                if (currentTask == null || currentTask.done) {
                    currentTask = pendingTasks.poll();
                    if (currentTask != null)
                        executor.submit(currentTask);
                }
            }
        }

        /**
         * Must be called while holding lock; the task's finally block is its only caller. When the
         * list is empty it sets currentTask to null, which lets the next enqueue start a new
         * chain.
         */
        public final void startNext() {
            currentTask = pendingTasks.poll();
            if (currentTask != null)
                executor.submit(currentTask);
        }

        /**
         * Drops only waiting tasks; currentTask and the executor are not touched.
         */
        public void clear() {
            synchronized (lock) {
                pendingTasks.clear();
            }
        }
    }
    /**
     * One queue per manager, fed by postNotification for ids 10 and 11 and trimmed by cancel and
     * onUpdate.
     */
    public final NotificationQueue queue = new NotificationQueue();

    /**
     * Uses id 10, so the post goes through the queue. The last argument to
     * createUploadPendingIntent is 10 when random is set and 0 otherwise; the notification number
     * is 2.
     */
    public final void showTransferMessage(String message, String ticker, boolean ongoing, boolean random) {
        postNotificationWithiIcon(NOTI_CHANNEL_ID_UPLOAD, "FENNEDEX", message, ticker, NOTI_ID_TRANSFER,
                         CollectionUtil.createUploadPendingIntent(context, false, random ? 10 : 0), false, ongoing, Notification.PRIORITY_DEFAULT, 2);
    }

    /**
     * Same split as showDownloadProgress: on Android N and later it is posted directly under id
     * 1801 with number 2; older releases go through showTransferMessage as an ongoing post under
     * id 10, which is queued.
     */
    public void showUploadProgress(int progress, int total) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            postNotificationWithiIcon(NOTI_CHANNEL_ID_UPLOAD, "FENNEDEX",
                    String.format(this.context.getString(R.string.upload_progress_desc_and), progress, total),
                    this.context.getString(R.string.transfer_upload_progress_and),
                    NOTI_ID_UPLOAD_PROGRESS,
                    CollectionUtil.createUploadPendingIntent(this.context, false, 0), false, true, Notification.PRIORITY_DEFAULT, 2);

        } else {
            showTransferMessage(String.format(this.context.getString(R.string.upload_progress_desc_and), progress, total), this.context.getString(R.string.transfer_upload_progress_and), true, false);
        }
    }

    /**
     * Id 13 serves as the notification id, the PendingIntent request code and the id handed to
     * ExternalActivity, and the tap leads to the photo and video delete target. It is neither
     * ongoing nor auto-cancelled, so it stays until cancelled or dismissed.
     */
    public void showStorageFull() {
        final String title = this.context.getString(R.string.common_device_storage_full_desc_and);
        final String content = this.context.getString(R.string.common_device_storage_full_recommand_desc_and);
        final String ticker = this.context.getString(R.string.common_storage_space_out);
        final Intent intent = HomeGMActivity.createTargetIntent(this.context, HomeGMActivity.TargetActivity.PHOTO_VIDEO_DELETE, null);
        final int NOTI_ID = 13;
        PendingIntent contentIntent = CollectionUtil.createPendingIntent(context, NOTI_ID, ExternalActivity.createIntent(context, intent, NOTI_ID));

        postNotification(NOTI_CHANNEL_ID_UPLOAD, title, content, ticker,
                NOTI_ID, defaultIcon, contentIntent, false, false, Notification.PRIORITY_DEFAULT);
    }

    /**
     * Like getDownloadPauseMessage: each error code listed has its own stop string, and any other
     * code falls back to one of two network strings chosen by networkChecking.
     */
    public static String getUploadStopMessage(Context context, int error, boolean networkChecking) {
        String message;
        if (error == 101004 || error == 100002) {
            message = context.getString(R.string.upload_stop_save_desc_and);
        } else if (error == 51101) {
            message = context.getString(R.string.upload_stop_save_storage_desc);
        } else if (error == 101008) {
            message = context.getString(R.string.upload_stop_file_format_and);
        } else if (error == 9000) {
            message = context.getString(R.string.upload_stop_save_checking_desc_and);
        } else if (networkChecking) {
            message = context.getString(R.string.upload_pause_server_connect_desc_and);
        } else {
            message = context.getString(R.string.upload_stop_save_network_desc_and);
        }
        return message;
    }

    /**
     * Id 14 is used the same way as 13 in showStorageFull. The transfer content target receives
     * extras filled by putAutoUploadTabExtras with false before the target intent is built.
     */
    public void showAutoSaveFailed() {
        final String title = this.context.getString(R.string.common_app_name_eng);
        final String content = this.context.getString(R.string.transfer_auto_save_cloud_storage_full_desc_and);
        final String ticker = this.context.getString(R.string.transfer_auto_save_fail_and);
        final int NOTI_ID = 14;
        final Bundle externals = new Bundle();
        TransferContentActivity.putAutoUploadTabExtras(externals, false);
        final Intent intent = HomeGMActivity.createTargetIntent(this.context, HomeGMActivity.TargetActivity.TRANSFER_CONTENT, externals);
        PendingIntent contentIntent = CollectionUtil.createPendingIntent(context, NOTI_ID, ExternalActivity.createIntent(context, intent, NOTI_ID));
        postNotification(NOTI_CHANNEL_ID_UPLOAD, title, content, ticker,
                NOTI_ID, defaultIcon, contentIntent, false,  false, Notification.PRIORITY_DEFAULT);
    }

    /**
     * Id 9006 is both the notification id and the request code for the app PendingIntent; it goes
     * to the default channel and is posted as ongoing.
     */
    public void showForceUpdate() {
        final int NOTI_ID = 9006;
        final String title = this.context.getString(R.string.notification_app_force_update_title_and);
        final String content = this.context.getString(R.string.notification_app_force_update_message_and);
        final String ticker = this.context.getString(R.string.notification_app_force_update_title_and); // same as title
        PendingIntent contentIntent = CollectionUtil.createAppPendingIntent(context, NOTI_ID);

        postNotification(NOTI_CHANNEL_ID_DEFAULT, title, content, ticker,
                NOTI_ID, defaultIcon, contentIntent, false,  true, Notification.PRIORITY_DEFAULT);
    }

    /**
     * Builds without posting and outside the builders cache, so every call makes a new builder and
     * decodes the large icon again instead of using logoRef. The PendingIntent uses request code
     * 18 with FLAG_UPDATE_CURRENT, so a matching PendingIntent the system already holds keeps its
     * identity and gets the new extras. The content text is also the expanded big text.
     */
    public Notification createBackupNotification(String content) {
        final Bundle externals = new Bundle();
        TransferContentActivity.putAutoUploadTabExtras(externals, false);

        final Intent intent = ExternalActivity.createIntent(CloudApplication.getInstance(), HomeGMActivity.createTargetIntent((BaseCloudApplication) AppContext.application, HomeGMActivity.TargetActivity.PHONE_DATA, externals), NOTI_ID_BACKUP);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NOTI_CHANNEL_ID_UPLOAD);
        builder.setSmallIcon(defaultIcon);
        builder.setLargeIcon(BitmapUtils.decodeResource(((BaseCloudApplication) AppContext.application).getResources(), R.drawable.noti_logo_l));
        builder.setOngoing(true);
        builder.setContentTitle(this.context.getString(R.string.phonedata_backup_and));
        builder.setContentText(content);
        builder.setTicker(this.context.getString(R.string.phonedata_backup_progress_and));
        builder.setContentIntent(PendingIntent.getActivity(this.context, NOTI_ID_BACKUP, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Goes through the builders cache under id 16 and returns the Notification without posting it.
     * showRestoreMessage later reuses the same builder, and its postNotification sets ongoing back
     * to false.
     */
    public Notification createRestoreNotification() {
        final String title = this.context.getString(R.string.phonedata_restore_and);
        final String desc = this.context.getString(R.string.phonedata_restore_progress_desc_and);
        final String ticker =  this.context.getString(R.string.phonedata_restore_progress_and);

        PendingIntent contentIntent = CollectionUtil.createRestorePendingIntent(context, 0);

        final NotificationCompat.Builder builder = buildNotification(NOTI_CHANNEL_ID_UPLOAD, NOTI_ID_RESTORE, title, desc, ticker,
                defaultIcon, contentIntent, false, Notification.PRIORITY_DEFAULT);

        builder.setOngoing(true);
        builder.setNumber(0);
        return builder.build();
    }

    /**
     * Builds and returns without posting; the caller posts it. The builder is cached under id
     * 10003, and count and total are the format arguments, so 3 and 10 show as 3 of 10 in the
     * content string; it is ongoing and opens the app.
     */
    public Notification showOverquotaNotification(int count, int totalCount) {
        final NotificationCompat.Builder builder = buildNotification(NOTI_CHANNEL_ID_UPLOAD,
                                            NOTI_ID_OVERQUOTA, "FENNEDEX",
                                            context.getString(R.string.overquota_notification_content_download_and_delete_and, Integer.valueOf(count), Integer.valueOf(totalCount)),
                                            context.getString(R.string.overquota_delete_with_download_progress),
                                            defaultIcon, CollectionUtil.createAppPendingIntent(context, 0), false, Notification.PRIORITY_DEFAULT);

        builder.setOngoing(true);
        builder.setNumber(0);
        return builder.build();
    }

    /**
     * Goes through cancel, so the cached builders for 15 and 16 are dropped as well; the backup id
     * 18 is not touched.
     */
    public void cancelPhoneDataNotifications() {
        cancel(NOTI_ID_BACKUP_FAIL);
        cancel(NOTI_ID_RESTORE);
    }

    /**
     * isInApp chooses both the tap target and whether the notice is ongoing; isDefaultType chooses
     * the channel. The notice posts under id 999 with auto-cancel on, using the priority value 3
     * as given.
     */
    public void showSettingNotice(String title, String desc, boolean isInApp, boolean isDefaultType) {
        Bundle externals = new Bundle();
        externals.putInt("launched_from_rlc_notification", 1);
        final Intent intent = HomeGMActivity.createTargetIntent(this.context, HomeGMActivity.TargetActivity.SETTING, externals);
        final Intent externalIntent = ExternalActivity.createIntent(context, intent, NOTI_ID_RLC_IN);

        PendingIntent contentIntent;
        if (isInApp) {
            contentIntent = PendingIntent.getActivity(this.context, NOTI_ID_RLC_IN, externalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // The out-of-app case gets a PendingIntent for an empty Intent, with request code 0
            // and no flags, which names no component or action.
            contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(), 0);
        }

        final String notiChannel = isDefaultType ? NOTI_CHANNEL_ID_DEFAULT : NOTI_CHANNEL_ID_WARNING;
        final NotificationCompat.Builder builder = buildNotification(notiChannel, NOTI_ID_RLC_IN, title, desc,
                FloatMath.concat(title, " : ", desc),
                defaultIcon, contentIntent, true, 3);

        builder.setOngoing(isInApp);
        // Reposting id 999 while it is still shown updates it without sounding or vibrating again.
        builder.setOnlyAlertOnce(true);

        // Posted directly rather than through postNotification, so the number stays at the 0 set
        // by buildNotification and the queue is not involved.
        compatManager.notify(NOTI_ID_RLC_IN, builder.build());
    }

    /**
     * id is a string resource for the ticker, not a notification id; the notification always posts
     * under 1200 on the warning channel, so a new warning replaces the one shown.
     */
    public final void showStorageUsageWarning(String desc, int id) {
        final Intent intent = HomeGMActivity.createTargetIntent(this.context, HomeGMActivity.TargetActivity.STORAGE_USAGE, null);
        final Intent externalIntent = ExternalActivity.createIntent(context, intent, NOTI_ID_STORAGE_USAGE_WARNING);

        postNotificationWithId(NOTI_CHANNEL_ID_WARNING, NOTI_ID_STORAGE_USAGE_WARNING, "FENNEDEX", desc, this.context.getString(id),
                defaultIcon, PendingIntent.getActivity(this.context, NOTI_ID_STORAGE_USAGE_WARNING, externalIntent, PendingIntent.FLAG_UPDATE_CURRENT), 3);
    }

    /** Push 601: the server tells that the call log was saved; tapping opens the phone data screen. */
    public void showLastTelLogSaved(String message) {
        final Intent intent = ExternalActivity.createIntent(context, HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.PHONE_DATA, null), NOTI_ID_BACKUP);
        // message fills both the content text and the ticker; 18 is both the notification id and
        // the request code, the same values createBackupNotification uses for its PendingIntent.
        postNotificationWithId(NOTI_CHANNEL_ID_DEFAULT, NOTI_ID_BACKUP, this.context.getString(R.string.phonedata_backup_and), message, message, defaultIcon,
                PendingIntent.getActivity(this.context, NOTI_ID_BACKUP, intent, PendingIntent.FLAG_UPDATE_CURRENT), Notification.PRIORITY_DEFAULT);
    }

    public void showPhoneDataBackupFailed() {
        // Passes isInApp as true, so the backup PendingIntent gets request code 15.
        showBackupFailNotification(this.context.getString(R.string.phonedata_backup_and), this.context.getString(R.string.phonedata_backup_fail_desc_and), this.context.getString(R.string.phonedata_fail_backup), true);
    }

    /**
     * isInApp picks the request code: true gives 15 and false gives 0. The notification itself
     * always posts under 15 on the data channel.
     */
    public final void showBackupFailNotification(String title, String desc, String ticker, boolean isInApp) {
        PendingIntent contentIntent = CollectionUtil.createBackupPendingIntent(context, isInApp ? NOTI_ID_BACKUP_FAIL : 0);
        postNotification(NOTI_CHANNEL_ID_UPLOAD, title, desc, ticker,
                NOTI_ID_BACKUP_FAIL, defaultIcon, contentIntent, false, false, Notification.PRIORITY_DEFAULT);
    }

    public final void showRestoreMessage(String title, String desc, String ticker, boolean isInApp) {
        // Same pattern as showBackupFailNotification with id 16: request code 16 in-app, 0
        // otherwise.
        PendingIntent contentIntent = CollectionUtil.createRestorePendingIntent(context, isInApp ? NOTI_ID_RESTORE : 0);
        postNotification(NOTI_CHANNEL_ID_UPLOAD, title, desc, ticker,
                NOTI_ID_RESTORE, defaultIcon, contentIntent, false, false, Notification.PRIORITY_DEFAULT);
    }

    /**
     * The notification posts under 500, but its PendingIntent uses request code 107 while
     * ExternalActivity receives 500. The club's title is the content text under a fixed title
     * string, and the invite string is the ticker.
     */
    public void showClubInvite(String title, String id) {
        final String notiTitle = context.getString(R.string.club_fennedex_and);
        final String desc = context.getString(R.string.club_invite_and);
        final Bundle intentBundle = new Bundle();
        ClubTicketActivity.putTicketExtras(intentBundle, id, title);
        postNotificationWithId(NOTI_CHANNEL_ID_DEFAULT, NOTI_ID_CLUB_INVITE, notiTitle, title, desc, defaultIcon,
                PendingIntent.getActivity(context, NOTI_ID_CLUB_INVITE_PENDING, ExternalActivity.createIntent(context, HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.CLUB_TICKET, intentBundle), NOTI_ID_CLUB_INVITE), PendingIntent.FLAG_UPDATE_CURRENT),
                Notification.PRIORITY_DEFAULT);
    }

    public void showShareFolderInvite(String title, String id) {
        String notiTitle = context.getString(R.string.share_folder_and);
        String desc = context.getString(R.string.share_folder_invite_and);
        Bundle intentBundle = new Bundle();
        FolderTicketActivity.putShareTicketKey(intentBundle, id);
        // Request code 0 with FLAG_UPDATE_CURRENT; the notification id 400 is fixed, so a newer
        // folder invite replaces the one shown.
        postNotificationWithId(NOTI_CHANNEL_ID_DEFAULT, NOTI_ID_FOLDER_INVITE, notiTitle, title, desc, defaultIcon,
                PendingIntent.getActivity(context, 0, ExternalActivity.createIntent(context, HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.SHARE_TICKET, intentBundle), NOTI_ID_FOLDER_INVITE), PendingIntent.FLAG_UPDATE_CURRENT),
                Notification.PRIORITY_DEFAULT);
    }

    /**
     * Codes 1 to 15 and 21 to 35 each map to a target screen, with 12 and 25 both opening account
     * info. Any other code, such as 16 or 0, leaves intent null, so nothing is posted and false is
     * returned. Case 1 adds the web view URL and title extras; case 2 builds a home intent and
     * goes through createEventIntent; every other case goes through
     * FloatMath.createNotificationIntent with 1500 and the callback values.
     */
    public boolean showEventNotification(String title, String msg, int action, String actionUrl, String callbackDomain, String callbackUrl) {
        PendingIntent intent = null;
        // the action code selects the screen the notification opens
        switch (action) {
            case 1:
                Bundle extras = new Bundle();
                extras.putString("com.skt.prod.cloud.intent.extra.goto_activity_webview_url", actionUrl);
                extras.putString("com.skt.prod.cloud.intent.extra.goto_activity_webview_url_title", this.context.getString(R.string.notification_event));
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.NOTI_WEBVIEW, extras, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 2:
                // This case attaches the callback extras through createEventIntent instead of
                // createNotificationIntent.
                intent = createEventIntent(ExternalActivity.createIntent(context, HomeGMActivity.createIntent(context, HomeGMActivity.MainIntent.HOME_FROM_EVENT_NOTI), 1500), callbackDomain, callbackUrl);
                break;
            case 3:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.GALLERY, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 4:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.ROOT_FOLDER, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 5:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.PHONE_DATA, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 6:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.SHARING_FOLDER_LIST, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 7:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.SHARED_FOLDER_LIST, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 8:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.LINK, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 9:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.CLUB, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 10:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.TRASH, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 11:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.NOTICE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 12:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.ACCOUNT_INFO, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 13:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.MDN_VERIFICATION, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 14:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.MIGRATION, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 15:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.VERSION, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 21:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.STORY_FEED, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 22:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.CREATE_MOVIE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 23:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.CREATE_COLLAGE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 24:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.CREATE_GIF, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 25:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.ACCOUNT_INFO, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 26:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.STORAGE_USAGE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 27:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.STORAGE_UPGRADE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 28:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.CREATE_ALBUM, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 29:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.STORY_SETTING, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 30:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.STORY_FEED_WITH_OPENED_FLOATING_MENU, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 31:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.TUTORIAL_AUTO_SAVE_SETTING, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 32:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.AUTO_SAVE_SETTING, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 33:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 34:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.NOTI_SETTING, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            case 35:
                intent = FloatMath.createNotificationIntent(this.context, HomeGMActivity.TargetActivity.DEVICE_DATA_ARRANGE, null, this.context, 1500, this, callbackDomain, callbackUrl);
                break;
            default:
                break;
        }

        // All event notifications share id 1500 and auto-cancel, so a new event replaces the one
        // shown before. A null title falls back to "FENNEDEX".
        if (intent != null) {
            postNotification(NOTI_CHANNEL_ID_DEFAULT, (title != null) ? title : "FENNEDEX", msg, this.context.getString(R.string.common_new_alram_desc_and), 1500,
                             defaultIcon,
                             intent, true, false, Notification.PRIORITY_DEFAULT);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the callback extras into the given intent, changing it, only when
     * ValidatorUtil.isEmpty reports the value as not empty. Request code 1500 with
     * FLAG_UPDATE_CURRENT means a matching PendingIntent the system already holds gets these
     * extras instead of a second one being made, so a tap uses the newest event's callback.
     */
    public final PendingIntent createEventIntent(Intent intent, String callbackDomain, String callbackUrl) {
        if (!ValidatorUtil.isEmpty(callbackDomain)) {
            intent.putExtra("com.skt.prod.cloud.intent.extra.event_push_callback_domain", callbackDomain);
        }

        if (!ValidatorUtil.isEmpty(callbackUrl)) {
            intent.putExtra("com.skt.prod.cloud.intent.extra.event_push_callback_url", callbackUrl);
        }

        return PendingIntent.getActivity(context, 1500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // region helper methods /////////////////////////////////////////////////////////////
    private static final int NOTI_ID_TRANSFER = 10;
    /**
     * Ids 10 and 11 are the only ones postNotification sends through the queue; all others are
     * posted at once. These constants also serve as PendingIntent request codes, and 13, 14, 9006
     * and 1500 are used as literals elsewhere in the class, so a new id must avoid all of them.
     */
    private static final int NOTI_ID_SYNC = 11;
    private static final int NOTI_ID_BACKUP_FAIL = 15;
    private static final int NOTI_ID_RESTORE = 16;
    private static final int NOTI_ID_BACKUP = 18;
    private static final int NOTI_ID_CLUB_INVITE = 500;
    private static final int NOTI_ID_FOLDER_INVITE = 400;
    /**
     * Used only as the request code of the club invite PendingIntent, never as a notification id.
     */
    private static final int NOTI_ID_CLUB_INVITE_PENDING = 107;
    private static final int NOTI_ID_RLC_IN = 999;
    private static final int NOTI_ID_STORAGE_USAGE_WARNING = 1200;
    /**
     * Both the notification id and the request code of the story feed notification.
     */
    private static final int NOTI_ID_STORY_FEED = 1700;
    private static final int NOTI_ID_DOWNLOAD_PROGRESS = 1800;
    private static final int NOTI_ID_UPLOAD_PROGRESS = 1801;
    private static final int NOTI_ID_OVERQUOTA = 10003;

    // Channel id of default
    private static final String NOTI_CHANNEL_ID_DEFAULT = "com.skt.prod.cloud.channel.DEFAULT";
    // Channel id of upload/download/transfer
    private static final String NOTI_CHANNEL_ID_UPLOAD = "com.skt.prod.cloud.channel.DATA";
    // Channel id of warning
    private static final String NOTI_CHANNEL_ID_WARNING = "com.skt.prod.cloud.channel.WARNING";

    /**
     * One builder per notification id, created on first use and kept until cancel removes it, so
     * each post for an id updates the same builder.
     */
    public SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();

    /**
     * Fetches the cached builder for id and overwrites all the content it shows, so nothing from
     * an earlier notification under that id lingers. Ongoing is not set here: postNotification
     * sets it, and callers that use this directly set it themselves.
     */
    public final NotificationCompat.Builder buildNotification(String channelId, int id, String title, String desc, String ticker, int icon, PendingIntent contentIntent, boolean autoCancel, int priority) {
        final NotificationCompat.Builder builder = getOrCreateBuilder(id, channelId);

        // The large logo is decoded at most once while it stays reachable. The weak reference lets
        // the collector reclaim it, after which the next call decodes it again; if decoding
        // returns null, the large icon is set to null and nothing is cached.
        Bitmap bitmap = Utilities.getReferent(logoRef);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.noti_logo_l);
            if (bitmap != null) {
                logoRef = new WeakReference<>(bitmap);
            }
        }

        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(icon);
        // Reset to 0 on every build; postNotification then applies the caller's number.
        builder.setNumber(0);
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(autoCancel);
        builder.setTicker(ticker);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(desc);
        builder.setStyle(style);
        // Affects devices before Android O; on O and later the channel's importance governs how
        // the notification alerts.
        builder.setPriority(priority);
        return builder;
    }

    /**
     * Weakly held large logo shared by every builder; null until the first buildNotification.
     */
    public WeakReference<Bitmap> logoRef;

    /**
     * Same as the main overload with number 0.
     */
    public final void postNotification(String channelId, String title, String desc, String ticker, int id, int icon, PendingIntent contentIntent, boolean autoCancel, boolean ongoing, int priority) {
        postNotification(channelId, title, desc, ticker, id, icon, contentIntent, autoCancel, ongoing, priority, 0);
    }
    /**
     * Never auto-cancelled and never ongoing; number 0.
     */
    public final void postNotificationWithId(String channelId, int id, String title, String desc, String ticker, int icon, PendingIntent contentIntent, int priority) {
        postNotification(channelId, title, desc, ticker, id, icon, contentIntent, false, false, priority, 0);
    }
    /**
     * Always uses defaultIcon as the small icon.
     */
    public final void postNotificationWithiIcon(String channelId, String title, String desc, String ticker, int id, PendingIntent contentIntent, boolean autoCancel, boolean ongoing, int priority, int number) {
        postNotification(channelId, title, desc, ticker, id, defaultIcon, contentIntent, autoCancel, ongoing, priority, number);
    }
    /**
     * Builds through the cache, applies ongoing and number, then either queues the result or posts
     * it at once, depending on the id.
     */
    public final void postNotification(String channelId, String title, String desc, String ticker, int id, int icon, PendingIntent contentIntent, boolean autoCancel, boolean ongoing, int priority, int number) {
        final NotificationCompat.Builder builder = buildNotification(channelId, id, title, desc, ticker, icon, contentIntent, autoCancel, priority);
        builder.setOngoing(ongoing);
        builder.setNumber(number);
        // transfer and sync updates go through the queue, posted one every 100 ms
        if (id == NOTI_ID_TRANSFER || id == NOTI_ID_SYNC) {
            queue.enqueue(id, builder.build());
        } else {
            compatManager.notify(id, builder.build());
        }
    }

    /**
     * Creates the builder on the first call for an id and stores it; later calls return the stored
     * builder, so the channel is the one given on the first call for that id and later channelId
     * arguments are not applied.
     */
    public final NotificationCompat.Builder getOrCreateBuilder(int id, String channelId) {
        NotificationCompat.Builder builder = builders.get(id);

        if (builder == null) {
            builder = new NotificationCompat.Builder(context, channelId);
            builders.put(id, builder);
        } else {
            // Only a reused builder gets its when reset to now here; a new builder keeps its
            // starting value.
            long now  = System.currentTimeMillis();
            builder.setWhen(now);
        }

        // Cleared before the caller fills the builder in, so the actions and people from the
        // previous notification under this id are not carried into the next one.
        builder.clearActions();
        builder.clearPeople();

        return builder;
    }

    /**
     * Id 11, so the post goes through the queue; the last argument to createDownloadPendingIntent
     * is 11 when random is set and 0 otherwise.
     */
    public final void showSyncMessage(String message, String ticker, boolean ongoing, boolean random) {
        postNotificationWithiIcon(NOTI_CHANNEL_ID_UPLOAD, "FENNEDEX", message, ticker, NOTI_ID_SYNC,
                CollectionUtil.createDownloadPendingIntent(context, false, random ? 11 : 0), false, ongoing, Notification.PRIORITY_DEFAULT, 0);
    }

    // endregion

    public boolean isEventNotificationChannelEnabled() {
        // When compatManager.areNotificationsEnabled() returns false, the channel is not checked.
        final boolean isNotificationsEnabled = compatManager.areNotificationsEnabled();
        if (!isNotificationsEnabled) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(CloudNotificationManager.class.getSimpleName(), "isEventNotificationChannelEnabled: all notification are disabled!!");
            }
            return false;
        }
        boolean isCategoryOk = true;
        // Before Android O there are no channels, so only the app-wide switch is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Looks up the default channel the constructor creates; IMPORTANCE_NONE means the user
            // turned that channel off.
            NotificationChannel channel = notiMgr.getNotificationChannel(NOTI_CHANNEL_ID_DEFAULT);
            isCategoryOk = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            if (!isCategoryOk) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(CloudNotificationManager.class.getSimpleName(), "isEventNotificationChannelEnabled: default channel is disabled");
                }
                return false;
            }
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(CloudNotificationManager.class.getSimpleName(), "isNotificationChannelEnabled: default channel is enabled");
        }
        return true;
    }

    /**
     * 1700 is both the request code and the notification id, so a newer story feed notice replaces
     * the one shown; schedule fills both the text and the ticker.
     */
    public void showStoryFeed(String schedule) {
        final int INTENT_REQUEST_CODE = NOTI_ID_STORY_FEED;
        Bundle extra = new Bundle();
        HomeGMActivity.putAutoCreatedScroll(extra);
        Intent intent = ExternalActivity.createIntent(context, HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.STORY_FEED, extra), INTENT_REQUEST_CODE);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        postNotificationWithId(NOTI_CHANNEL_ID_DEFAULT, NOTI_ID_STORY_FEED, "FENNEDEX", schedule, schedule, defaultIcon, contentIntent, Notification.PRIORITY_DEFAULT);
    }
}
