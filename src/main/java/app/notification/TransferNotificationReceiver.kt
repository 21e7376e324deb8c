/*
 * Turns manual transfer broadcasts into user messages for upload completion, upload stop, download
 * completion and download pause. onReceive matches the action string and builds the text from
 * intent extras, CloudApplication resources and CloudNotificationManager helpers. It then hands
 * the text to one of three abstract show methods that subclasses implement. A fully successful
 * upload gives an action message carrying values from the last upload request. Failed uploads and
 * upload stops give plain messages, and download events give dismissable ones. Unknown actions and
 * a null context, intent or action do nothing.
 */
package app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.cache.di.CloudNotificationManager
import app.util2.CharSequenceUtil
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.business.transfer.TransferManager

abstract class TransferNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Either may be null in this signature, and without both there is nothing to read, so the
        // broadcast is dropped.
        if (context == null || intent == null) {
            return
        }

        val action = intent.getAction()

        if (action == null) {
            return
        }

        if ("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_FINISHED" == action) {
            val successCount = intent.getIntExtra("com.skt.prod.cloud.EXTRA_SUCCESS_COUNT", 0)
            val failureCount = intent.getIntExtra("com.skt.prod.cloud.EXTRA_FAILURE_COUNT", 0)
            // Any failure gives a plain summary of both counts, so 3 successes and 1 failure take
            // this branch. Only an upload with no failures reaches the action message.
            if (failureCount > 0) {
                val application = CloudApplication.getInstance()
                val message = CloudNotificationManager.getTransferCompleteMessage(
                    application,
                    successCount.toLong(),
                    failureCount.toLong()
                )
                showMessage(message)
            } else {
                val info = intent.getParcelableExtra<TransferManager.UploadRequestInfo>("com.skt.prod.cloud.EXTRA_LAST_UPLOAD_REQUEST_INFO")
                // Without the last request info, no message is shown for a successful upload.
                if (info != null) {
                    val idx = info.fileSize
                    val id = info.modifiedTime
                    val application = CloudApplication.getInstance()
                    // successCount is supplied as both format arguments.
                    val countText = String.format(
                        application.getString(R.string.common_count_success_format_and),
                        successCount,
                        successCount
                    )

                    // The first matching case picks the text: overwrite, then a non-empty file
                    // path, then the root folder check, and otherwise a generic completion text.
                    val destinationText = if (info.overwrite) {
                        application.getString(R.string.upload_complete_save_photo_desc_and)
                    } else if (!CharSequenceUtil.isEmpty(info.filePath)) {
                        application.getString(R.string.upload_complete_save_folder_format_desc_and, info.filePath)
                    } else if (info.modifiedTime <= 0L && info.fileSize == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).getRootFolderId()) {
                        application.getString(R.string.upload_complete_save_folder_desc_and)
                    } else {
                        application.getString(R.string.transfer_upload_complete_desc)
                    }

                    // The destination text comes first, and the count text is appended directly
                    // with no separator.
                    val message = destinationText + countText
                    val actionText = context.getString(R.string.common_open_save)

                    showActionMessage(idx, id, message, actionText)
                }
            }
        } else if ("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_PAUSED" == action) {
            val application = CloudApplication.getInstance()
            val message = CloudNotificationManager.getUploadStopMessage(
                application,
                intent.getIntExtra("com.skt.prod.cloud.EXTRA_CAUSE", 0),
                intent.getBooleanExtra("com.skt.prod.cloud.EXTRA_EXTRA_NEED_TO_NOTIFY_BACKGROUND_DATA_OFF_OR_SAVE_MODE_ON", false)
            )
            showMessage(message)
        } else if ("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_FINISHED" == action) {
            val failureCount = intent.getIntExtra("com.skt.prod.cloud.EXTRA_FAILURE_COUNT", 0)
            val application = CloudApplication.getInstance()
            val message = CloudNotificationManager.getDownloadCompleteMessage(
                application,
                intent.getIntExtra("com.skt.prod.cloud.EXTRA_SUCCESS_COUNT", 0),
                failureCount
            )
            // showing is true only when no download failed.
            val showing = failureCount == 0
            showDismissableMessage(message, showing)
        } else if ("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_PAUSED" == action) {
            val application = CloudApplication.getInstance()
            val message = CloudNotificationManager.getDownloadPauseMessage(
                application,
                intent.getIntExtra("com.skt.prod.cloud.EXTRA_CAUSE", 0),
                intent.getBooleanExtra("com.skt.prod.cloud.EXTRA_EXTRA_NEED_TO_NOTIFY_BACKGROUND_DATA_OFF_OR_SAVE_MODE_ON", false)
            )
            showDismissableMessage(message, false)
        }
    }

    abstract fun showActionMessage(idx: Long, id: Long, message: String, action: String)

    abstract fun showDismissableMessage(message: String, showing: Boolean)

    abstract fun showMessage(message: String)
}
