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
        android.content.Intent target = com.skt.prod.cloud.activities.main.HomeGMActivity.createTargetIntent(context,
                com.skt.prod.cloud.activities.main.HomeGMActivity.TargetActivity.TRANSFER_CONTENT, extras);
        android.content.Intent intent = com.skt.prod.cloud.activities.main.ExternalActivity.createIntent(context, target, notificationId);
        return android.app.PendingIntent.getActivity(context, notificationId, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }
}
