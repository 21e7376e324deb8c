/*
 * Runs uploads under a foreground notification with id 1801, following the download service but
 * passing 2 instead of 0 to createNotification. onCreate starts the foreground with an empty
 * notification. Each ACTION_START intent rebuilds it under the same id from its title, its ticker
 * and its auto-upload flag.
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
 * Foreground service shown while files are being uploaded.
 */
class TransferUploadService : TransferService() {

    val binder = UploadBinder()

    override fun onBind(intent: Intent): IBinder? = binder

    override fun onCreate() {
        super.onCreate()

        // Create the notification
        startForeground(1801,
                createNotification(1801, "", "",
                        2, null))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && ACTION_START == intent.action) {
            // Retrieve information from the intent
            val title = intent.getStringExtra("EXTRA_NOTIFICATION_TITLE")
                    ?: getString(R.string.transfer_auto_save_progress_desc_and)
            val ticker = intent.getStringExtra("EXTRA_NOTIFICATION_TICKER")
                    ?: getString(R.string.transfer_auto_save_progress_desc_and)
            // This defaults to false, so an intent without the flag gets the manual upload tab
            // extras instead of the auto-upload ones.
            val fromAutoUploadTab = intent.getBooleanExtra("EXTRA_FLAG_IS_AUTO_UPLOAD", false)

            val extras = Bundle()

            // Update the extras information
            if (fromAutoUploadTab) {
                TransferContentActivity.putAutoUploadTabExtras(extras, false)
            } else {
                TransferContentActivity.putManualUploadTabExtras(extras, false)
            }

            startForeground(1801,
                    createNotification(1801, title, ticker,
                            2, extras))
        }

        return START_STICKY
    }

    /**
     * Matches the 1801 passed to startForeground and createNotification above.
     */
    override fun getNotificationId() = 1801

    inner class UploadBinder : Binder()

}
