/*
 * Runs as a foreground service that downloads a list of cloud files one at a time into the local
 * transfer root and then deletes them from the cloud in batches. Launcher.startAndBind parks the
 * list in MediaTransferUtil under a key, starts the service and binds to it. onStartCommand takes
 * the list back and runs downloadFiles on a background future. Each file goes through a blocking
 * DownloadTask; files that finish are queued for deletion and media scanning. The queue is flushed
 * every five files and at the end, and a failure or cancel ends the run early. Results reach bound
 * clients through ResultListener, callback, the progress fields and the notification. The finally
 * block in downloadFiles stops the service only when no result was shown.
 */
package com.skt.prod.cloud.overquota.service

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.content.ContextCompat

import app.api.PushApiProvider
import app.cache.di.CloudNotificationManager
import app.cache.di.ServiceComponent
import app.cloud.folder.inject.CloudFolderManager
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.di.activities.AppComponent
import app.media.asset.MediaAsset
import app.story.download.CloudTransferManager
import app.story.download.DownloadTask
import app.story.download.OffsetItem
import app.story.download.TransferFactory
import app.story.download.TransferStatus
import app.story.download.TransferTask
import app.transfer.result.TaskResult
import app.transfer.task.FileDownloadItem
import app.transfer.task.TransferTask as TransferItem
import app.util.CloudUtils
import app.util.MediaTransferUtil
import app.util.Utilities
import app.util2.ValidatorUtil

import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

import app.notification.CollectionUtil

import java.io.File
import java.util.concurrent.Future

class DownloadAndDeleteService : Service() {
    /**
     * Every use casts this to CloudNotificationManager, so the provider must return that
     * implementation.
     */
    lateinit var notificationManager: ServiceComponent
    private lateinit var folderManager: CloudFolderManager

    /**
     * Non-null only while a run is active. It backs isTransferring, and downloadFiles checks its
     * isCancelled between files. Volatile because the worker thread writes it and bound clients
     * read it.
     */
    @Volatile
    private var transferFuture: Future<Unit>? = null

    /**
     * Returns currently running task for download.
     */
    @Volatile
    private var currentTransferTask: DownloadTask? = null

    /**
     * Set by showDownloadFailure and showDownloadComplete, which already stop the service, so the
     * finally block in downloadFiles skips a second stop; it is reset after every run.
     */
    @Volatile
    private var resultShown = false

    val isTransferring: Boolean
        get() = transferFuture != null

    /**
     * Used as a progress holder: height gets the total file count, width the 1-based current
     * index, depth the byte count from TransferListener, and fileName the current file.
     */
    val progress = MediaAsset("", 0, 0, 0)

    private val binder: LocalBinder = LocalBinder()

    var listener: ResultListener? = null

    /**
     * Receives each list of files that the delete call reported as deleted with result code 0.
     */
    var callback: ((List<FileData>) -> Unit)? = null

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Pulls the dependencies from the application component
        val component = CloudApplication.getInstance().preferences as AppComponent
        notificationManager = component.providePrefsProviderAlt.get()
        folderManager = component.repository

        component.overQuotaPolicyProvider.get()

        PushApiProvider.providePushApi(component.storageModule)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Request to start in the foreground
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The file list is passed by key, not inside the intent; if takeTemporary gives back null,
        // the service stops at once without downloading.
        val key = intent?.getStringExtra("extra_media_transfer_key")
        val files: ArrayList<FileData>? =
            MediaTransferUtil.takeTemporary(key) as ArrayList<FileData>?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The notification starts at 0 of the list size; below N it is only posted, without
            // making the service foreground.
            startForeground(
                10003, (notificationManager as CloudNotificationManager)
                    .showOverquotaNotification(0, files?.size ?: 0)
            )
        } else {
            val notificationManager = notificationManager as CloudNotificationManager
            notificationManager.compatManager
                .notify(
                    10003,
                    notificationManager.showOverquotaNotification(
                        0,
                        files?.size ?: 0
                    )
                )
        }

        if (files != null) {
            // A start that arrives while a run is active leaves that run alone, and the newly
            // passed list is not downloaded.
            if (transferFuture == null) {
                synchronized(this) {
                    transferFuture = doAsync {
                        this@DownloadAndDeleteService.downloadFiles(
                            files
                        )
                    }
                }
            }
        } else stopService(-1)
        // The system will not recreate the service after killing it, since the list lived only in
        // memory.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Only the notification is removed; a running transfer keeps going.
        super.onTaskRemoved(rootIntent)
        (notificationManager as CloudNotificationManager).cancel(10003)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * Scans media files after download to add to the gallery
     */
    private fun scanMediaFiles(mediaPaths: ArrayList<String>) {
        // The paths are copied into an array before the call, so clearing the list right after
        // does not affect the scan.
        MediaScannerConnection.scanFile(
            CloudApplication.getInstance(),
            mediaPaths.toTypedArray<String>(),
            null,
            ScanCompletedListener(mediaPaths)
        )
        // Clearing stops the next batch from scanning the same paths again.
        mediaPaths.clear()
    }

    /**
     * Cancels the transfer operation
     */
    fun cancelTransfer(): Boolean {
        // Cancel operations not available, service not running
        if (transferFuture == null) {
            // Returns true only when there is no run; after a cancel request it returns false,
            // even when the cancel succeeded.
            return true
        }

        // cancel(true) interrupts the worker thread, and the task is flagged as cancelled.
        // downloadFiles notices the cancel at its isCancelled checks, and at the latest after the
        // current file's call() returns.
        if (transferFuture?.cancel(true) == true) {
            currentTransferTask?.let {
                it.cancelled = true
            }
        }

        return false
    }

    /**
     * Stops the service and removes the foreground notification, if present
     */
    private fun stopService(startId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Passing true also removes the foreground notification.
            stopForeground(true)
        } else {
            (notificationManager as CloudNotificationManager).cancel(10003)
        }
        // -1 is the value stopSelf() itself passes, so the service stops whatever later start ids
        // exist.
        stopSelf(startId)
    }

    private fun downloadFiles(files: ArrayList<FileData>) {
        // Published on the companion so other code can see that a run is in progress.
        running = true

        val response = ArrayList<FileData>()
        var failReason = 1
        try {
            // If this directory does not exist, nothing is downloaded and the finally block just
            // stops the service.
            val localDirectory =
                CloudTransferManager.getRootDir()

            // Local download directory must exists
            if (localDirectory.exists()) {
                val mediaPaths = ArrayList<String>()
                val tempDeleteList = ArrayList<FileData>()

                val totalCount = files.size
                progress.height.postValue(totalCount)

                var currentCount = 0

                for (fileData in files) {
                    val fileLocalFile = File(localDirectory, fileData.fileName)

                    // Transfer Item
                    val transferItem =
                        TransferFactory.fromFileData(
                            fileData,
                            fileLocalFile
                        )

                    // The count is 1-based, so the first file shows as 1 of N in the progress
                    // fields and the notification.
                    currentCount += 1

                    progress.fileName.postValue(fileData.fileName)
                    progress.width.postValue(currentCount)

                    // Reposting with the same id replaces the previous notification, so only the
                    // latest count is shown.
                    notificationManager.let {
                        (it as CloudNotificationManager).compatManager.notify(
                            10003,
                            it.showOverquotaNotification(
                                currentCount,
                                files.size
                            )
                        )
                    }

                    // Runs the download task on the current thread
                    val transferTask =
                        DownloadTask(
                            OffsetItem(0L, transferItem),
                            TransferListener(
                                fileData,
                                transferItem,
                                this@DownloadAndDeleteService,
                                localDirectory,
                                files,
                                tempDeleteList,
                                mediaPaths,
                                response
                            ),
                            Handler(mainLooper)
                        )

                    currentTransferTask = transferTask
                    // call() runs on this worker thread and blocks until the file is done;
                    // TransferListener marks the item on success.
                    val result = transferTask.call()

                    // A null result counts as code 1, which is handled as a failure below.
                    val code = result?.code ?: 1

                    when (code) {
                        // Only code 0 registers the item as a completed download and queues its
                        // path for media scanning.
                        0 -> {
                            CloudTransferManager.Holder.instance.addCompletedItems(
                                TransferItem.Kind.DOWNLOAD,
                                CloudUtils.toSingletonList(transferItem)
                            )

                            tempDeleteList.add(fileData)
                            // Add media path to a list of paths to scan
                            mediaPaths.add(transferItem.localFilePath)
                        }

                        // Code 51222 queues the file for cloud deletion without scanning it or
                        // registering it as completed.
                        51222 -> {
                            tempDeleteList.add(fileData)
                        }
                    }

                    // Cancellation is checked only between files. What has been downloaded so far
                    // is still deleted and then reported as stopped.
                    if (transferFuture?.isCancelled == true) {
                        deleteAndCollect(tempDeleteList, response)
                        // Reports the result to the listener
                        showDownloadComplete(true, response)
                        return
                    }

                    if (result?.code == 0 || result?.code == 51222) {
                        // Flushes every five queued files: with 12 successes, deletion runs after
                        // the 5th and 10th, and the final deleteBatch after the loop takes the
                        // last 2.
                        if (tempDeleteList.size >= 5) {
                            // Run media scanner on all successfully downloaded files
                            scanMediaFiles(mediaPaths)
                            // Delete downloaded files
                            if (!deleteBatch(
                                    tempDeleteList,
                                    response,
                                    files
                                )
                            ) {
                                // A false result means deleteBatch has already reported a cancel
                                // or a failure.
                                return
                            }
                        }
                    } else {
                        // Deletes what was downloaded before the failure
                        deleteAndCollect(tempDeleteList, response)

                        failReason = result?.code ?: 1
                        // currentCount - 1 is the zero-based index of the failing file. A failure
                        // on the 3rd of 10 files splits them into 2 successes and 8 failures.
                        showDownloadFailure(failReason, currentCount - 1, files)
                        return
                    }
                }

                // Run media scanner on all successfully downloaded files
                scanMediaFiles(mediaPaths)

                // Delete downloaded files
                val result = deleteBatch(
                    tempDeleteList,
                    response,
                    files
                )

                // When the final deleteBatch returns false, it has already shown its own result.
                if (result) {
                    // Reports the result to the listener
                    showDownloadComplete(transferFuture?.isCancelled == true, response)
                }
            }
        } finally {
            // Covers runs that end without a result, such as a missing root directory or an
            // exception thrown out of the loop.
            if (!resultShown) stopService(-1)
            resultShown = false
            // Clearing the future ends isTransferring and lets the next onStartCommand start a new
            // run.
            synchronized(this) { transferFuture = null }
            running = false
        }
    }

    private fun deleteBatch(
        tempDeleteFiles: ArrayList<FileData>,
        response: ArrayList<FileData>,
        files: List<FileData>
    ): Boolean {
        // An empty queue means nothing to delete, and the caller carries on.
        if (ValidatorUtil.isEmptyList(tempDeleteFiles)) return true

        // Deletes the downloaded files
        val deletedFilesResponse = (folderManager as CloudFolderManagerImpl).delete(tempDeleteFiles, true)
        // The queue is cleared whatever the outcome, so files whose deletion failed are not
        // retried in a later batch.
        tempDeleteFiles.clear()
        if (deletedFilesResponse.result.code == 0) {
            // Deletion is successful
            val deletedFiles = deletedFilesResponse.files
            callback?.invoke(deletedFiles)
            response.addAll(deletedFiles)
        }

        val result = deletedFilesResponse.result

        // Stop here if the transfer was cancelled
        if (transferFuture?.isCancelled == true) {
            showDownloadComplete(true, response)
            return false
        }

        if (result.code != 0) {
            // Everything deleted so far counts as success: with 10 files in response and a failing
            // batch, files[0..10) are reported as succeeded and the rest as failed.
            showDownloadFailure(
                result.code,
                response.size,
                files
            )
            return false
        }

        tempDeleteFiles.clear()

        return true
    }

    private fun deleteAndCollect(
        tempDeleteFiles: ArrayList<FileData>,
        response: ArrayList<FileData>
    ) {
        // Deletes the queue like deleteBatch but reports nothing; its callers on cancel and on
        // download failure report the result themselves.
        if (ValidatorUtil.isEmptyList(tempDeleteFiles)) return

        // Deletes the downloaded files
        val deletedFilesResponse = (folderManager as CloudFolderManagerImpl).delete(tempDeleteFiles, true)
        tempDeleteFiles.clear()
        if (deletedFilesResponse.result.code == 0) {
            // Deletion is successful
            val deletedFiles = deletedFilesResponse.files
            callback?.invoke(deletedFiles)
            response.addAll(deletedFiles)
        }

        tempDeleteFiles.clear()
    }

    private fun showDownloadFailure(resultCode: Int, failIndex: Int, files: List<FileData>) {
        // The service is stopped first, which removes the foreground notification; the failure
        // notice is then posted under the same id.
        stopService(-1)
        resultShown = true
        // These are subList views over files, so failIndex must lie between 0 and files.size.
        val failItems = files.subList(failIndex, files.size)
        val successItems = files.subList(0, failIndex)

        // The notification and the listener call both run on the main thread.
        runOnUiThread {
            val manager = notificationManager as CloudNotificationManager
            val count = failItems.size
            // The failure notice shows how many files failed and their total size.
            val size = FileData.totalFileSize(failItems)

            manager.postNotificationWithiIcon(
                "com.skt.prod.cloud.channel.DATA",
                "FENNEDEX",
                manager.context.getString(
                    R.string.overquota_delete_with_download_fail_desc_format_and,
                    count,
                    Utilities.formatFileSize(size)
                ),
                manager.context.getString(R.string.overquota_delete_with_download),
                10003, CollectionUtil.createDownloadPendingIntent(
                    manager.context, false,
                    10003
                ), false, false, 0, 0
            )

            listener?.onDeleteFailed(resultCode, failItems, successItems)
        }
    }

    /**
     * The listener is always told; the completion notification is posted only when the run was not
     * stopped or cancelled.
     */
    private fun showDownloadComplete(stoppedOrCanceled: Boolean, response: ArrayList<FileData>) {
        stopService(-1)
        resultShown = true
        runOnUiThread {
            listener?.onDownloadFinished(stoppedOrCanceled, response)

            if (!stoppedOrCanceled) {
                // Complete
                val manager = notificationManager as CloudNotificationManager
                manager.postNotificationWithiIcon(
                    "com.skt.prod.cloud.channel.DATA",
                    "FENNEDEX",
                    manager.context.getString(
                        R.string.overquota_delete_with_download_complete_desc_format_and,
                        response.size,
                        response.size
                    ),
                    manager.context.getString(R.string.overquota_delete_with_download),
                    10003, CollectionUtil.createDownloadPendingIntent(
                        manager.context, false,
                        10003
                    ), false, false, 0, 0
                )
            }
        }
    }

    /**
     * Callback that marks the transfer item on success and reports byte progress.
     */
    class TransferListener(
        fileData: FileData,
        private val transferItem: FileDownloadItem,
        private val service: DownloadAndDeleteService,
        localDirectory: File,
        files: ArrayList<FileData>,
        tempDeleteList: ArrayList<FileData>,
        mediaPaths: ArrayList<String>,
        response: ArrayList<FileData>
    ) : TransferTask.TaskCallback {
        /**
         * Only a non-null result marks the item. onFailure does nothing, because downloadFiles
         * reads failures from the code returned by call().
         */
        override fun onSuccess(loader: TransferTask<*>?, result: TaskResult?) {
            result?.let {
                with(transferItem) {
                    // Marks the item as transferred
                    this.state = TransferStatus.SUCCESS
                    this.result = it
                }
            }
        }

        override fun onFailure(loader: TransferTask<*>?, result: TaskResult?) {
        }

        override fun onProgress(loader: TransferTask<*>?, byteCount: Int) {
            // Each progress callback overwrites depth with the latest byte count reported.
            service.progress.depth.postValue(byteCount)
        }
    }

    /**
     * Bound clients get the service instance itself, which only works for clients in the same
     * process.
     */
    inner class LocalBinder : Binder() {
        val service: DownloadAndDeleteService
            get() = this@DownloadAndDeleteService
    }

    /**
     * MediaScanner completed listener
     *
     */
    class ScanCompletedListener(
        mediaPaths: ArrayList<String>
    ) : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
        }
    }

    /**
     * Callback to report operation success and failures
     */
    interface ResultListener {
        fun onDeleteFailed(resultCode: Int, fail: List<FileData>, success: List<FileData>)
        fun onDownloadFinished(stopped: Boolean, response: List<FileData>)
    }

    companion object Launcher {
        /**
         * Set at the start of downloadFiles and cleared in its finally block.
         */
        @JvmStatic
        @Volatile
        var running: Boolean = false

        fun startAndBind(
            context: Activity,
            files: ArrayList<FileData>,
            serviceConnection: ServiceConnection
        ) {
            val serviceIntent = Intent(
                "com.skt.prod.cloud.ACTION_START_FOREGROUND", null,
                context, DownloadAndDeleteService::class.java
            )
            // The list is handed over through MediaTransferUtil under the returned key, and
            // onStartCommand reads it back using the same extra name.
            val transferKey = MediaTransferUtil.putTemporaryWithTimeout(
                files, 2500
            )
            serviceIntent.putExtra("extra_media_transfer_key", transferKey)
            // On Android O and later a service started this way has to call startForeground soon;
            // onStartCommand does this only on N and above.
            ContextCompat.startForegroundService(context, serviceIntent)
            bindService(context, serviceConnection)
        }

        fun bindService(
            context: Activity,
            serviceConnection: ServiceConnection
        ) {
            // Uses the same action and component as startAndBind, so it binds to the same
            // instance. Binding alone with BIND_AUTO_CREATE creates the service without calling
            // onStartCommand, so no download starts.
            val serviceIntent = Intent(
                "com.skt.prod.cloud.ACTION_START_FOREGROUND", null,
                context, DownloadAndDeleteService::class.java
            )
            context.bindService(
                serviceIntent,
                serviceConnection, Context.BIND_AUTO_CREATE
            )
        }
    }
}
