package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.skt.prod.cloud.activities.transfer.TransferContentActivity;

/**
 * Base of the foreground services kept alive while files are transferred. Started with
 * {@link #ACTION_START} and the notification text in its extras; a subclass posts the notification
 * built by {@link #createNotification} under {@link #getNotificationId()}.
 */
public abstract class TransferService extends Service {
    public static final String ACTION_START = "com.skt.prod.cloud.action.TRANSFER_START";
    /** The action the transfer manager starts the services with. */
    public static final String ACTION = ACTION_START;

    /** Shared with the app's other transfer notifications. */
    public static final String CHANNEL_ID = "com.skt.prod.cloud.channel.DATA";

    /** Transfer kinds passed to createNotification. */
    public static final int TYPE_DOWNLOAD = 0;
    public static final int TYPE_UPLOAD = 2;

    public abstract int getNotificationId();

    /**
     * Builds the ongoing notification of a transfer. A non-null extras bundle makes a tap open the
     * transfer screen with those extras (which tab to show).
     */
    public Notification createNotification(int notificationId, String title, String ticker, int type, Bundle extras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(type == TYPE_DOWNLOAD ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_upload)
                .setContentTitle(title)
                .setTicker(ticker)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
        if (extras != null) {
            Intent intent = new Intent(this, TransferContentActivity.class);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, notificationId, intent, flags));
        }
        return builder.build();
    }
}
