/*
 * Runs background auto-upload for media types gathered in a process-wide pending set. Callers add
 * types through enqueue, which stores them under the lock and replaces any existing work under the
 * same unique name with a fresh request. doWork resolves its dependencies, then runs
 * processPendingUploads on a shared single-thread executor and blocks until it ends. That pass
 * drains the pending set, clears earlier requests for categories whose settings changed, collects
 * targets for each enabled type and enqueues them as auto-upload transfers. Types taken but left
 * unhandled because of a stop or an interruption go back into the pending set for a later run.
 */
package com.skt.prod.cloud.workers

import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.db.provider.MediaFileDaoFactory
import app.cloud.dao.DocumentDao
import app.cloud.dao.MediaDao
import app.di.activities.AppComponent
import app.content.model.LocalFileItem
import app.content.model.MediaCategory
import app.content.model.MediaType
import app.widget.FolderEvents as AppPreferences
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.story.download.TransferFactory
import app.transfer.task.TransferTask
import app.transfer.task.UploadItem.FileType as UploadCategory
import app.story.download.UploadManager
import app.upload.AutoUploadManager
import app.util2.Logger
import app.web.cookie.WebHelper
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.business.CloudPreferenceManager.PreferenceKey
import java.util.EnumSet
import java.util.concurrent.Executors
import java.util.concurrent.Future

internal class AutoUploadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    /**
     * The four lateinit fields are assigned at the start of doWork and read by
     * processPendingUploads, so that pass must not run before doWork has set them.
     */
    private lateinit var mediaDAO: MediaDao
    private lateinit var documentMediaDAO: DocumentDao
    private lateinit var preferenceManager: AppPreferences
    private lateinit var authManager: AuthManager
    /**
     * Held so that onStopped can cancel the pass that doWork is currently waiting on.
     */
    private var uploadFuture: Future<*>? = null

    override fun onStopped() {
        // Cancelling with interruption lets blocking calls in the pass throw InterruptedException,
        // which the catch blocks turn into restoring the taken types.
        uploadFuture?.cancel(true)
    }

    override fun doWork(): Result {
        val appComponent = CloudApplication.getInstance().preferences as AppComponent
        mediaDAO = MediaFileDaoFactory.provideMediaFileDao(appComponent.contextModule)
        documentMediaDAO = DocumentDao(appComponent.contextModule.mediaDbHelper)
        preferenceManager = appComponent.httpClientProvider.get()
        authManager = appComponent.stateProvider.get()

        // The executor is a single thread shared through the companion object, so passes from
        // overlapping worker instances run one after another, never side by side.
        uploadFuture = executor.submit {
            processPendingUploads()
        }
        // Blocks the worker thread until the pass finishes, so the worker reports success only
        // after the pass has ended.
        uploadFuture?.get()

        return Result.success()
    }

    private fun processPendingUploads() {
        val cloudAuthManager = authManager as CloudAuthManager
        // Returns before touching the pending set, so queued types stay there until a later run
        // finds a logged-in user.
        if (cloudAuthManager.isResetting() || !cloudAuthManager.hasUserNo()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("AutoUploadWorker", "Auto upload request rejected : Not logged in")
            }
            return
        }

        val cloudPreferenceManager = preferenceManager as CloudPreferenceManager
        val mediaTypes = mutableListOf<MediaType>()
        // Draining the set and putting back held types under one lock keeps enqueue from adding a
        // type in between.
        synchronized(lock) {
            mediaTypes.addAll(pending)
            pending.clear()

            // Image and video stay pending while no change log id is known
            val lastChangeLogId = cloudPreferenceManager.localLastChangeLogId
            // For example, with pending {IMAGE, DOCUMENT} and an id of -1, IMAGE goes back into
            // pending and this pass handles only [DOCUMENT].
            if (lastChangeLogId < 0) {
                if (mediaTypes.contains(MediaType.IMAGE)) {
                    pending.add(MediaType.IMAGE)
                    mediaTypes.remove(MediaType.IMAGE)
                }
                if (mediaTypes.contains(MediaType.VIDEO)) {
                    pending.add(MediaType.VIDEO)
                    mediaTypes.remove(MediaType.VIDEO)
                }
            }
        }

        // An empty list means nothing was queued, or only image and video were queued and both
        // were held back.
        if (mediaTypes.size == 0) return
        // A stop seen before any clearing puts every taken type back, so nothing is lost.
        if (isStopped) {
            synchronized(lock) {
                pending.addAll(mediaTypes)
            }
            return
        }

        // Each true flag below clears the queued uploads and stored request marks for its
        // category, and sets the matching cleared flag so the sync flag is reset at the end.
        val isPhotoDirty = cloudPreferenceManager.consumePhotoAutoSaveDirty()
        val isVideoDirty = cloudPreferenceManager.consumeVideoAutoSaveDirty()
        val isMusicDirty = cloudPreferenceManager.consumeAudioAutoSaveDirty()
        val isVoiceDirty = cloudPreferenceManager.consumeVoiceAutoSaveDirty()
        val isDocumentDirty = cloudPreferenceManager.consumeDocumentAutoSaveDirty()

        val photoStartTime = cloudPreferenceManager.photoAutoSaveStartTime
        val videoStartTime = cloudPreferenceManager.videoAutoSaveStartTime
        val musicStartTime = cloudPreferenceManager.musicAutoSaveStartTime
        val voiceStartTime = cloudPreferenceManager.voiceAutoSaveStartTime
        val documentStartTime = cloudPreferenceManager.documentAutoSaveStartTime

        var photosCleared = false
        var videosCleared = false
        var musicCleared = false
        var recordsCleared = false
        var documentsCleared = false
        // Set when any clearing step throws, which skips target collection for this pass.
        var clearFailed = false

        try {
            if (isPhotoDirty) {
                UploadManager.clearUploads(UploadCategory.PHOTO)
                mediaDAO.clearAutoUploadRequested(MediaCategory.IMAGE)
                photosCleared = true
            }
            if (isVideoDirty) {
                UploadManager.clearUploads(UploadCategory.VIDEO)
                mediaDAO.clearAutoUploadRequested(MediaCategory.VIDEO)
                videosCleared = true
            }
            if (isMusicDirty) {
                UploadManager.clearUploads(UploadCategory.MUSIC)
                mediaDAO.clearAutoUploadRequested(MediaCategory.MUSIC)
                musicCleared = true
            }
            if (isVoiceDirty) {
                UploadManager.clearUploads(UploadCategory.RECORD)
                mediaDAO.clearAutoUploadRequested(MediaCategory.RECORD)
                recordsCleared = true
            }
            if (isDocumentDirty) {
                UploadManager.clearUploads(UploadCategory.DOCUMENT)
                documentMediaDAO.resetAutoUploadRequested()
                documentsCleared = true
            }
        } catch (ex: InterruptedException) {
            // Categories cleared before the interruption keep their cleared flags, so their sync
            // flags are still reset below.
            synchronized(lock) {
                pending.addAll(mediaTypes)
            }
            clearFailed = true
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("AutoUploadWorker", "[process] Exception", ex)
            }
            (WebHelper.listener as TDebugLogManager).requestReportDebugLog(
                "AUTO_UPLOAD",
                "failed to clear.",
                ex
            )
            clearFailed = true
        }

        if (!clearFailed) {
            // Image, video, music and recording targets all go into this list and are marked
            // through mediaDAO; documents go into their own list and are marked through
            // documentMediaDAO.
            val photos = arrayListOf<LocalFileItem>()
            val documents = arrayListOf<LocalFileItem>()
            try {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("AutoUploadWorker", "[process] mediaTypes : $mediaTypes")
                }
                val autoUploadManager = AutoUploadManager.AutoUploadHolder.instance
                for (mediaType in mediaTypes) {
                    // Each enabled type collects its upload targets changed since its start time
                    when (mediaType) {
                        MediaType.IMAGE -> if (cloudPreferenceManager.isImageAutoSaveEnabled)
                            photos.addAll(autoUploadManager.findUploadTargets(photoStartTime, true, false, mediaType))
                        MediaType.VIDEO -> if (cloudPreferenceManager.isVideoAutoSaveEnabled)
                            photos.addAll(autoUploadManager.findUploadTargets(videoStartTime, true, false, mediaType))
                        MediaType.MUSIC -> if (cloudPreferenceManager.isMusicAutoSaveEnabled)
                            photos.addAll(autoUploadManager.findUploadTargets(musicStartTime, true, false, mediaType))
                        MediaType.RECORDING -> if (cloudPreferenceManager.isRecordAutoSaveEnabled)
                            photos.addAll(autoUploadManager.findUploadTargets(voiceStartTime, true, false, mediaType))
                        MediaType.DOCUMENT -> if (cloudPreferenceManager.isDocumentAutoSaveEnabled)
                            documents.addAll(autoUploadManager.findUploadTargets(documentStartTime, true, false, mediaType))
                    }

                    // Auth is checked again after each type; returning here skips the sync-flag
                    // reset below and does not put the taken types back.
                    if (cloudAuthManager.isResetting()) return
                    if (!cloudAuthManager.hasUserNo()) return
                }
                val requestItems = arrayListOf<LocalFileItem>()
                requestItems.addAll(photos)
                requestItems.addAll(documents)
                if (requestItems.isNotEmpty()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("AutoUploadWorker", "Background Auto Upload started. Requested item count : ${requestItems.size}")
                    }
                    // Tasks are built before the stop check, so a stop that arrives while they are
                    // being built still prevents the enqueue.
                    val tasks = requestItems.map { item ->
                        TransferFactory.createFromRequest(item, false)
                    }
                    // Throwing here sends control to the interrupt handler below, which puts the
                    // taken types back into pending.
                    if (isStopped) throw InterruptedException()

                    // Transfers are enqueued first, and only then are the items marked as
                    // requested in both stores.
                    UploadManager.enqueue(TransferTask.Kind.AUTO_UPLOAD, tasks)
                    mediaDAO.markAutoUploadRequested(photos)
                    documentMediaDAO.markAutoUploadRequested(documents)
                } else {
                    // When no enabled type produced targets, only a flush of pending uploads is
                    // requested.
                    UploadManager.flushPending()
                }
            } catch (ex: InterruptedException) {
                synchronized(lock) {
                    pending.addAll(mediaTypes)
                }
            } catch (ex: Exception) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("AutoUploadWorker", "[process] Exception", ex)
                }
                (WebHelper.listener as TDebugLogManager).requestReportDebugLog(
                    "AUTO_UPLOAD",
                    "failed to request auto uploads.",
                    ex
                )
            }
        }

        // Reached after a clearing failure or a collection failure too, so any category that was
        // cleared still has its sync flag reset.
        if (photosCleared) cloudPreferenceManager.clearPhotoAutoSaveSync()
        if (videosCleared) cloudPreferenceManager.clearVideoAutoSaveSync()
        if (musicCleared) cloudPreferenceManager.clearAudioAutoSaveSync()
        if (recordsCleared) cloudPreferenceManager.clearVoiceAutoSaveSync()
        if (documentsCleared) cloudPreferenceManager.clearDocumentAutoSaveSync()
    }

    companion object {
        /**
         * Shared by all worker instances and guarded by lock; as an EnumSet it collapses a type
         * enqueued twice into one entry.
         */
        private val pending = EnumSet.noneOf(MediaType::class.java)
        private val lock = Object()
        /**
         * The single thread that serializes every processPendingUploads pass.
         */
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * A new request (a new id) for each enqueue, never the id of a run still going.
         */
        private val WORK_REQUEST: OneTimeWorkRequest get() = run {
            OneTimeWorkRequest.Builder(AutoUploadWorker::class.java).build()
        }

        /**
         * Drops queued types without cancelling work that is already scheduled or running.
         */
        fun clearPending() {
            synchronized(lock) {
                pending.clear()
            }
        }

        /**
         * With no arguments, still schedules a run that processes whatever is already pending.
         */
        fun enqueue(vararg mediaTypes: MediaType): Operation {
            if (mediaTypes.isNotEmpty()) {
                synchronized(lock) {
                    pending.addAll(mediaTypes.asList())
                }
            }
            // REPLACE cancels any existing work under this name and enqueues a fresh request, so a
            // run is always scheduled after the latest additions.
            return WorkManager.getInstance(CloudApplication.getInstance().applicationContext)
                .enqueueUniqueWork(
                    "cb_auto_upload",
                    ExistingWorkPolicy.REPLACE,
                    WORK_REQUEST
                )
        }
    }
}
