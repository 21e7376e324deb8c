/*
 * Runs downloads under a foreground notification with id 1800, built by the inherited
 * createNotification. onCreate enters the foreground at once with blank text and no extras. An
 * ACTION_START intent then replaces that notification under the same id with a title, a ticker and
 * extras that point at the download tab.
 */
package com.skt.prod.cloud.service

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.transfer.TransferContentActivity
import app.service.TransferService

/**
 * Foreground service shown while files are being downloaded.
 */
class TransferDownloadService : TransferService() {

    val binder = DownloadBinder()

    override fun onBind(intent: Intent): IBinder? = binder

    override fun onCreate() {
        super.onCreate()

        // Create the notification
        startForeground(1800,
                createNotification(1800, "", "",
                        0, null))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other intent, including a null restart intent, leaves the current notification in
        // place, and fallback strings fill a missing title or ticker.
        if (intent != null && ACTION_START == intent.action) {
            // Retrieve information from intent.
            val title = intent.getStringExtra("EXTRA_NOTIFICATION_TITLE")
                    ?: getString(R.string.common_download_progress_desc)
            val ticker = intent.getStringExtra("EXTRA_NOTIFICATION_TICKER")
                    ?: getString(R.string.download_progress_and)

            val bundle = Bundle()
            TransferContentActivity.putDownloadTabExtras(bundle, false)

            // Create the notification.
            startForeground(1800,
                    createNotification(1800, title, ticker,
                            0, bundle))
        }

        return START_STICKY
    }

    override fun getNotificationId() = 1800

    inner class DownloadBinder : Binder()

}
