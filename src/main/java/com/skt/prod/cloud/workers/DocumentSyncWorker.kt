/*
 * Runs a device-wide document scan in the background through WorkManager, then hands newly found
 * documents to auto upload. Two unique work names keep the jobs apart: cb_document_sync runs the
 * scan itself, and cb_document_sync_by_trigger holds a TriggerWorker that waits for changes under
 * two external media content URIs. When the trigger fires, TriggerWorker clears the stored last
 * document info and enqueues a scan if any changed URI has no query, then always enqueues itself
 * again. Both names use REPLACE, so a newer request cancels the pending or running one of the same
 * name.
 */
package com.skt.prod.cloud.workers

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util2.Logger
import app.scan.manager.DocumentMediaScanManager
import app.upload.AutoUploadManager
import app.content.model.MediaType
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.util.concurrent.TimeUnit

/**
 * 기기 전체 문서를 탐색하는 Worker
 *
 */
class DocumentSyncWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        /**
         * A new request (a new id) for each enqueue call, never the id of a run still going.
         */
        private val WORK_REQUEST: OneTimeWorkRequest get() = run {
            OneTimeWorkRequest.Builder(DocumentSyncWorker::class.java).build()
        }

        /**
         * 스케쥴링 중지
         */
        fun cancel() {
            val app = CloudApplication.getInstance()
            WorkManager.getInstance(app.applicationContext)
                .cancelUniqueWork("cb_document_sync")
        }

        /**
         * Document Sync worker 요청
         */
        @JvmStatic
        fun enqueue(): Operation {
            val app = CloudApplication.getInstance()
            val workManager = WorkManager.getInstance(app.applicationContext)
            // REPLACE cancels a scan still running under this name, which reaches onStopped and
            // cancels the scan manager's work, then starts again with the fresh request.
            return workManager.enqueueUniqueWork(
                "cb_document_sync", ExistingWorkPolicy.REPLACE, WORK_REQUEST
            )
        }

        @JvmStatic
        fun isTriggerActive(): Boolean {
            val app = CloudApplication.getInstance()
            // get() blocks the calling thread until WorkManager returns the list. An empty list,
            // or one holding only finished, failed or cancelled entries, yields false.
            val workInfos = WorkManager.getInstance(app.applicationContext)
                .getWorkInfosForUniqueWork("cb_document_sync_by_trigger").get()
            for (workInfo in workInfos) {
                if (workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun enqueueTrigger(): Operation {
            val app = CloudApplication.getInstance()
            return WorkManager.getInstance(app.applicationContext).enqueueUniqueWork(
                "cb_document_sync_by_trigger", ExistingWorkPolicy.REPLACE, TriggerWorker.WORK_REQUEST_BY_TRIGGER
            )
        }
    }

    /**
     * Called when WorkManager stops this run, for example when enqueue() replaces it or cancel()
     * is called. It asks the scan manager to cancel its scan.
     */
    override fun onStopped() {
        DocumentMediaScanManager.SharedInstanceHolder.instance.cancelScan(false)
    }

    /**
     * Always reports success, even when processDocuments caught an exception, so WorkManager never
     * retries a failed scan.
     */
    override fun doWork(): Result {
        processDocuments()
        return Result.success()
    }

    /**
     * Locked on this worker instance. The upload step starts only after runScan returns without
     * throwing.
     */
    @Synchronized
    fun processDocuments() {
        try {
            DocumentMediaScanManager.SharedInstanceHolder.instance.runScan(null)
            // New documents found by the scan are then backed up
            AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.DOCUMENT)
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            // An interruption is dropped without logging. Any other exception is logged only when
            // WARN level is loggable.
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("DocumentSyncWorker", "[process] Exception", e)
            }
        }
    }

    class TriggerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
        companion object {
            /**
             * Each read builds a new request. It waits for content changes under both URIs and
             * their descendants (the true flag), and the 2-second update delay holds the run until
             * changes have paused for that long.
             */
            val WORK_REQUEST_BY_TRIGGER: OneTimeWorkRequest get() = run {
                @Suppress("DEPRECATION")
                val mediaUri: Uri = MediaStore.Files.getContentUri("external")
                val objectUri: Uri = Uri.parse("content://media/external/object")
                val constraints: Constraints = Constraints.Builder()
                    .addContentUriTrigger(mediaUri, true)
                    .addContentUriTrigger(objectUri, true)
                    .setTriggerContentUpdateDelay(2, TimeUnit.SECONDS)
                    .build()

                OneTimeWorkRequest.Builder(TriggerWorker::class.java)
                    .setConstraints(constraints)
                    .build()
            }
        }

        override fun doWork(): Result {
            var isFilePathChanged = false
            // A triggered URI with no query string marks a change. URIs that carry a query leave
            // the flag as it is, and an empty list leaves it false.
            for (uri in triggeredContentUris) {
                if (uri != null && uri.query == null) {
                    isFilePathChanged = true
                }
            }
            if (isFilePathChanged) {
                (CloudPreferenceManager.getInstance() as CloudPreferenceManager).localMediaManagerCurrentDocumentMediaLastInfo = null
                // The stored info is cleared before enqueue, so the scan that follows starts
                // without it.
                enqueue()
            }
            // A content URI trigger fires once per request, so every run enqueues the trigger
            // again to keep watching.
            enqueueTrigger()
            return Result.success()
        }
    }
}
