/*
 * Scans device images, videos and audio in the background through WorkManager, then queues found
 * media of the image, video, music and recording types for auto upload. The scan runs under the
 * unique name cb_media_sync. A TriggerWorker under cb_media_sync_by_trigger watches the MediaStore
 * image, video and audio collections. Each trigger run clears the stored image and video last info
 * and enqueues a scan when a changed URI has no query, then enqueues itself again. REPLACE on both
 * names means a newer request cancels the one still pending or running.
 */
package com.skt.prod.cloud.workers

import android.content.Context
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
import app.scan.manager.MediaScanManager
import app.upload.AutoUploadManager
import app.content.model.MediaType
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.util.concurrent.TimeUnit

/**
 * 기기 미디어(Image, Video, Audio) 를 탐색하는 Worker
 *
 */
class MediaSyncWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        /**
         * A new request (a new id) for each enqueue call, never the id of a run still going.
         */
        private val WORK_REQUEST: OneTimeWorkRequest get() = run {
            OneTimeWorkRequest.Builder(MediaSyncWorker::class.java).build()
        }

        /**
         * 스케쥴링 중지
         */
        fun cancel() {
            val app = CloudApplication.getInstance()
            WorkManager.getInstance(app.applicationContext)
                .cancelUniqueWork("cb_media_sync")
        }

        /**
         * Media Sync worker 요청
         */
        @JvmStatic
        fun enqueue(): Operation {
            val app = CloudApplication.getInstance()
            val workManager = WorkManager.getInstance(app.applicationContext)
            // Enqueuing while a scan runs replaces it. The old run is stopped (see onStopped) and
            // the new request starts from the beginning.
            return workManager.enqueueUniqueWork(
                "cb_media_sync", ExistingWorkPolicy.REPLACE, WORK_REQUEST
            )
        }

        @JvmStatic
        fun isTriggerActive(): Boolean {
            val app = CloudApplication.getInstance()
            // This call waits synchronously on the returned future. True only if some entry is
            // RUNNING or ENQUEUED, so with no entries the trigger counts as inactive.
            val workInfos = WorkManager.getInstance(app.applicationContext)
                .getWorkInfosForUniqueWork("cb_media_sync_by_trigger").get()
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
                "cb_media_sync_by_trigger", ExistingWorkPolicy.REPLACE, TriggerWorker.WORK_REQUEST_BY_TRIGGER
            )
        }
    }

    /**
     * Reached when the run is replaced, cancelled or stopped by the system. The media scan is
     * cancelled so it does not outlive the worker.
     */
    override fun onStopped() {
        MediaScanManager.SharedInstanceHolder.instance.cancelScan(false)
    }

    /**
     * The result is success whatever processMedia met, so WorkManager schedules no retry or
     * backoff for this request.
     */
    override fun doWork(): Result {
        processMedia()
        return Result.success()
    }

    /**
     * Synchronized on this instance. Upload of the four media types runs only when runScan
     * finished without an exception.
     */
    @Synchronized
    fun processMedia() {
        try {
            MediaScanManager.SharedInstanceHolder.instance.runScan(null)
            // New media found by the scan is then backed up
            AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.IMAGE, MediaType.VIDEO, MediaType.MUSIC, MediaType.RECORDING)
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            // InterruptedException is swallowed silently. Other exceptions are logged at WARN when
            // that level is enabled, and the upload is skipped.
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("MediaSyncWorker", "[process] Exception", e)
            }
        }
    }

    class TriggerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
        companion object {
            val WORK_REQUEST_BY_TRIGGER: OneTimeWorkRequest get() = run {
                // A fresh request is built on every read. All three collections are watched
                // including descendant URIs.
                val constraintsBuilder = Constraints.Builder()
                constraintsBuilder.addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
                constraintsBuilder.addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
                constraintsBuilder.addContentUriTrigger(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true)
                // Within 2 seconds of a change the run waits for further changes, so a burst of
                // inserts leads to one trigger run.
                constraintsBuilder.setTriggerContentUpdateDelay(2, TimeUnit.SECONDS)

                OneTimeWorkRequest.Builder(TriggerWorker::class.java)
                    .setConstraints(constraintsBuilder.build())
                    .build()
            }
        }

        override fun doWork(): Result {
            var isFilePathChanged = false
            // The flag is set when any triggered URI lacks a query string. With no triggered URIs
            // nothing is cleared and no scan is enqueued.
            for (uri in triggeredContentUris) {
                if (uri != null && uri.query == null) {
                    isFilePathChanged = true
                }
            }
            if (isFilePathChanged) {
                (CloudPreferenceManager.getInstance() as CloudPreferenceManager).localMediaManagerImageVideoLastInfo = null
                // The image and video last info is reset first, so the new scan does not reuse it.
                enqueue()
            }
            // The trigger request is consumed by this run, so it is registered again
            // unconditionally to catch the next change.
            enqueueTrigger()
            return Result.success()
        }
    }
}
