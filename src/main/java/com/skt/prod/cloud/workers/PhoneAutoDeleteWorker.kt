/*
 * Schedules and runs a one-time WorkManager job that, when storage is low, checks that local media
 * state matches the server and adds up how much duplicated local media could be freed, posting a
 * storage-full notification at most once per calendar day when that total passes 300 MiB.
 * scheduleAutoDelete works out the delay from the last run time stored in preferences plus
 * PhoneAutoDeleteManager's interval, and cancelAutoDelete removes the pending job under the same
 * unique name. doWork fills the lateinit fields from the application's AppComponent before
 * anything reads them, stamps the run time, calls deleteLocalImages and then asks
 * PhoneAutoDeleteManager to reschedule. A failed sync ends the run with Result.failure and skips
 * that reschedule.
 */
package com.skt.prod.cloud.workers

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager
import app.api.MessageApiProvider
import api.gallery.FileRepository
import api.gallery.FileRepositoryImpl
import com.skt.prod.cloud.business.CloudPreferenceManager as PreferenceManager
import app.auth.AuthManager
import app.autodelete.PhoneAutoDeleteManager
import app.cache.di.CloudNotificationManager
import app.permission2.PermissionManager
import app.scan.manager.ServerMediaScanManager
import app.db.provider.MediaFileDaoFactory
import app.cloud.dao.MediaDao
import app.di.activities.AppComponent
import app.util.Utilities
import app.util2.Logger
import app.web.cookie.WebHelper
import java.util.concurrent.TimeUnit

class PhoneAutoDeleteWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {
    companion object {
        fun scheduleAutoDelete(): Operation {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val preferences = CloudApplication.getInstance().preferences as AppComponent
            val manager = preferences.httpClient as CloudPreferenceManager
            val autoDeleteTime = with(manager) {
                val intervalMillis = PhoneAutoDeleteManager.autoDeleteIntervalMillis
                // This is negative once the next due time has passed; for example, last run at
                // 1000, interval 500 and now 2000 gives -500.
                lastPhoneDataAutoDeletedTime + intervalMillis - System.currentTimeMillis()
            }
            // A negative or zero delay is clamped to 0, so an overdue job runs as soon as the
            // network is connected.
            val workRequest = OneTimeWorkRequest.Builder(PhoneAutoDeleteWorker::class.java)
                .setConstraints(constraints)
                .setInitialDelay(if (autoDeleteTime <= 0) 0 else autoDeleteTime, TimeUnit.MILLISECONDS)
                .build()

            val context = CloudApplication.getInstance()
            // REPLACE drops any pending request under this name, so only the delay from the latest
            // call counts.
            return WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork("cb_phone_auto_delete", ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun cancelAutoDelete() {
            val context = CloudApplication.getInstance()
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork("cb_phone_auto_delete")
        }
    }

    /**
     * These are assigned only at the top of doWork, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authManager: AuthManager
    lateinit var mediaDAO: MediaDao
    lateinit var preferenceManager: PreferenceManager
    lateinit var galleryApi: FileRepository
    lateinit var notificationManager: CloudNotificationManager

    override fun doWork(): Result {
        var preferences = CloudApplication.getInstance().preferences as AppComponent
        authManager = preferences.stateProvider.get()
        mediaDAO = MediaFileDaoFactory.provideMediaFileDao(preferences.contextModule)
        preferenceManager = preferences.httpClientProvider.get()
        galleryApi = MessageApiProvider.provideMessageApi(preferences.storageModule)
        notificationManager = preferences.prefsProviderAlt.get()

        // If any of these checks fails, the job returns success without touching the stored time
        // or the schedule.
        if (authManager.hasUserNo() && !authManager.isResetting
            && preferenceManager.isPhotoVideoAutoDeleteNotificationEnabled)
        {
            // The time is stamped before the storage check, so the next scheduled delay counts
            // from this attempt even when nothing is measured or the sync fails.
            preferenceManager.lastPhoneDataAutoDeletedTime = System.currentTimeMillis()
            if (PermissionManager.isGranted(PermissionManager.storagePermissions)
                && Utilities.isStorageLow())
            {
                // A non-null result is always the failure from syncFailed, and it returns at once,
                // so updateSchedule is not reached; null falls through to the reschedule.
                deleteLocalImages()?.also { return it }
            }

            PhoneAutoDeleteManager.getInstance().updateSchedule()
        }

        return Result.success()
    }

    /**
     * Returns failure only when the server result code is non-zero or the change-log ids differ;
     * every other path, including a caught exception, returns null so that doWork continues.
     */
    private fun deleteLocalImages(): Result? {
        try {
            ServerMediaScanManager.SharedInstanceHolder.instance.runScan("AUTO_DELETE")
            val buffer = (galleryApi as FileRepositoryImpl).fetchByToken("AUTO_DELETE")
            val serverLastChangeLogId = buffer.lastChangeLogId
            if (buffer.result.code != 0) {
                return syncFailed()
            }

            // Sizes are counted only when the locally stored change-log id equals the one the
            // server just returned.
            if (serverLastChangeLogId != preferenceManager.localLastChangeLogId) {
                return syncFailed()
            }

            var sizeExceeded = false
            var deletableSize = 0L
            // Only entries whose file Utilities.isFileUnavailable flags are counted, and the loop
            // stops at the first total above 314572800 bytes; for example, 200 MiB plus 150 MiB
            // gives 350 MiB and sets sizeExceeded.
            for (mediaData in mediaDAO.duplicatedLocalMedia) {
                if (!Utilities.isFileUnavailable(mediaData.localData.file)) {
                    continue
                }

                deletableSize += mediaData.localData.fileSize
                if (deletableSize > 300L * 1024 * 1024) {
                    sizeExceeded = true
                    break
                }
            }

            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("PhoneAutoDeleteWorker", "deletableSize is $deletableSize")
            }

            if (sizeExceeded) {
                // The preference is read again here because it may have changed during the scan
                // and fetch.
                if (!preferenceManager.isPhotoVideoAutoDeleteNotificationEnabled) {
                    return null
                }

                val lastImageCleanDate = preferenceManager.getLong(CloudPreferenceManager.PreferenceKey.NOTIFY_INSUFFICIENT_STORAGE_SPACE_TIME.toString(), 0)
                // If the last notification's timestamp falls on today's date, nothing more is
                // shown today.
                if (DateUtils.isToday(lastImageCleanDate)) {
                    return null
                }

                // The time is stored before the notification is shown, so a failure in
                // showStorageFull still counts as today's notification.
                preferenceManager.put(CloudPreferenceManager.PreferenceKey.NOTIFY_INSUFFICIENT_STORAGE_SPACE_TIME.toString(), System.currentTimeMillis())
                notificationManager.showStorageFull()
                return null
            }
        } catch (e: Exception) {
            (WebHelper.listener as TDebugLogManager).requestReportDebugLog("DELETE", "failed to delete local images.", e)
        }

        return null
    }

    /**
     * WorkManager does not retry a failure result; the next run depends on a later
     * scheduleAutoDelete call.
     */
    private fun syncFailed(): Result {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("PhoneAutoDeleteWorker", "server sync failed")
        }

        return Result.failure()
    }
}
