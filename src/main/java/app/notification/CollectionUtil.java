package app.notification;

/**
 * Pending intents of the app's notifications: each opens its screen through ExternalActivity.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Opens the transfer screen on its download tab, through the notification entry with this id.
     */
    public static android.app.PendingIntent createDownloadPendingIntent(android.content.Context context, boolean resumeDownload, int notificationId) {
        android.os.Bundle extras = new android.os.Bundle();
        com.skt.prod.cloud.activities.transfer.TransferContentActivity.putDownloadTabExtras(extras, resumeDownload);
        return createTargetPendingIntent(context, com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity.TRANSFER_CONTENT, extras, notificationId);
    }

    /**
     * Opens the transfer screen on its manual upload tab, through the notification entry with this id.
     */
    public static android.app.PendingIntent createUploadPendingIntent(android.content.Context context, boolean resumeUpload, int notificationId) {
        android.os.Bundle extras = new android.os.Bundle();
        com.skt.prod.cloud.activities.transfer.TransferContentActivity.putManualUploadTabExtras(extras, resumeUpload);
        return createTargetPendingIntent(context, com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity.TRANSFER_CONTENT, extras, notificationId);
    }

    /** Opens the phone data screen, where backups are listed. */
    public static android.app.PendingIntent createBackupPendingIntent(android.content.Context context, int notificationId) {
        return createTargetPendingIntent(context, com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity.PHONE_DATA, null, notificationId);
    }

    /** Opens the phone data screen, where restores are started and followed. */
    public static android.app.PendingIntent createRestorePendingIntent(android.content.Context context, int notificationId) {
        return createTargetPendingIntent(context, com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity.PHONE_DATA, null, notificationId);
    }

    /** Opens the app on its home screen. */
    public static android.app.PendingIntent createAppPendingIntent(android.content.Context context, int notificationId) {
        android.content.Intent home = new android.content.Intent(context, com.skt.prod.cloud.activities.main.HomeGMActivity.class);
        home.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return createPendingIntent(context, notificationId,
                com.skt.prod.cloud.activities.main.ExternalActivity.createIntent(context, home, notificationId));
    }

    /** The pending intent that starts this activity intent, one per notification id. */
    public static android.app.PendingIntent createPendingIntent(android.content.Context context, int notificationId, android.content.Intent intent) {
        return android.app.PendingIntent.getActivity(context, notificationId, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    private static android.app.PendingIntent createTargetPendingIntent(android.content.Context context,
            com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity target, android.os.Bundle extras, int notificationId) {
        android.content.Intent intent = com.skt.prod.cloud.activities.main.HomeGMActivity.createTargetIntent(context, target, extras);
        return createPendingIntent(context, notificationId,
                com.skt.prod.cloud.activities.main.ExternalActivity.createIntent(context, intent, notificationId));
    }
}
