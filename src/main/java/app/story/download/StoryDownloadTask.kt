/*
 * Downloads story properties one by one through StoryDownloader, stopping at the first failure or
 * when its thread is interrupted. Each downloaded file is sent to the main thread in its own
 * CallbackTask, which appends it to the share task's files and calls onDownloaded. A failure posts
 * a CallbackTask that closes the progress dialog and shows a toast unless the owner was canceled.
 * The callback must be a StoryShareHelper.ShareTask.DownloadCallback, or CallbackTask's cast
 * throws.
 */
package app.story.download

import app.util2.Logger
import app.ui.story.StoryShareHelper
import app.ui.widget.toast.ToastHelper
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.BaseProperty
import java.io.File

class StoryDownloadTask(private val downloader: StoryDownloader, private val properties: List<BaseProperty>,
                        private val callback: StoryDownloader.DownloadListener) : Runnable {

    override fun run(): Unit {
        for (property in properties) {
            // Interruption is checked only between properties, so a download already running
            // completes before the loop stops.
            val stop = Thread.currentThread().isInterrupted
            if (stop) {
                if (Logger.isLoggable(android.util.Log.INFO)) {
                    Logger.info(StoryDownloader.TAG, "downloadToDefaultCache() canceled")
                }

                return
            }

            // A fresh list for each property, so each success callback carries exactly one file;
            // three properties mean three onDownloaded calls.
            val files = ArrayList<File>()
            val result = downloader.downloadProperty(property)
            if (result.apiResult.result.resultCode == 0 && result.file != null) {
                val file = result.file

                if (file != null) {
                    files.add(file)

                    val task = CallbackTask(1, files, this)
                    CloudApplication.getInstance().mainHandler.post(task)
                    continue
                }
            }

            // The whole DownloadResult is posted so the failure branch can read its code; break
            // skips the remaining properties.
            val task = CallbackTask(0, result, this)
            CloudApplication.getInstance().mainHandler.post(task)
            break
        }
    }

    class CallbackTask(private val kind: Int, private val value: Any, private val task: StoryDownloadTask) : Runnable {

        override fun run() {
            when (kind) {
                1 -> {
                    val listener = task.callback as StoryShareHelper.ShareTask.DownloadCallback
                    @Suppress("UNCHECKED_CAST")
                    listener.shareTask.files.addAll(value as ArrayList<File>)
                    listener.shareTask.onDownloaded()
                }
                0 -> {
                    val code = (value as StoryDownloader.DownloadResult).apiResult.result.resultCode
                    val listener = task.callback as StoryShareHelper.ShareTask.DownloadCallback
                    // The dialog is dismissed in every failure, while the toast depends on the
                    // owner not being canceled.
                    Utilities.dismissDialog(listener.shareTask.owner.progressDialog)
                    if (!listener.shareTask.owner.canceled) {
                        // Result code 101010 has its own message; any other failing code,
                        // including 0 with no file, gets the generic share-failure text.
                        if (code == 101010) {
                            ToastHelper.show(R.string.error_server_101010, 0)
                        } else {
                            ToastHelper.show(R.string.file_share_fail_desc, 0)
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }
}
