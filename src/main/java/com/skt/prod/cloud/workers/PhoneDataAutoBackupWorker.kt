/*
 * Runs a one-time WorkManager job that starts PhoneDataAutoUploadService when the saved hope types
 * yield backup types, or puts itself off while the battery is low. doWork fills its lateinit
 * fields from AppComponent and checks the battery first; on low battery it enqueues a
 * charging-only request one hour out and returns without recording a try. Otherwise it records the
 * service invoke time just before starting the service. All three companion functions share one
 * unique work name, and both enqueue paths use REPLACE, so a later call supersedes a pending
 * request.
 */
package com.skt.prod.cloud.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.service.PhoneDataAutoUploadService
import com.skt.prod.cloud.business.CloudPreferenceManager as PreferenceManager
import app.backup.module.AutoUploadAlarm
import app.backup.module.ModuleObserver
import app.di.activities.AppComponent
import app.util.Utilities
import java.util.concurrent.TimeUnit

class PhoneDataAutoBackupWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    lateinit var preferenceManager: PreferenceManager
    lateinit var clink: ModuleObserver

    override fun doWork(): Result {
        val preferences = CloudApplication.getInstance().preferences as AppComponent
        preferenceManager = preferences.httpClientProvider.get()
        clink = preferences.mediaProvider.get()

        // Success is returned even when deferred, so WorkManager does not retry this run; the
        // delayed request takes over instead.
        if (!Utilities.hasEnoughBattery()) {
            enqueueDelayedBackup()
            return Result.success()
        }

        try {
            with(preferenceManager) {
                val savedHopeTypes = phoneDataAutoSaveHopeTypes
                // The upload service starts only when PhoneDataAutoBackupTypes.getAutoBackupTypes
                // gives a non-empty result for the saved hope types.
                if (PhoneDataAutoBackupTypes.getAutoBackupTypes(savedHopeTypes, clink).isNotEmpty()) {
                    preferenceManager.setLastPhoneDataAutoSavedServiceInvokeTime(System.currentTimeMillis())
                    PhoneDataAutoUploadService.startAutoSave(CloudApplication.getInstance().applicationContext)
                }
            }
        } finally {
            // This runs even when the type check or service start throws, so the last-try time is
            // stamped and the alarm cancelled on every non-deferred run.
            recordLastTryAndCancelAlarm()
        }

        return Result.success()
    }

    /**
     * The alarm is cancelled because this job has now taken over the backup attempt.
     */
    private fun recordLastTryAndCancelAlarm() {
        preferenceManager.put(CloudPreferenceManager.PreferenceKey.LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME.toString(), System.currentTimeMillis())
        AutoUploadAlarm.cancelAutoUpload()
    }

    companion object {
        /**
         * Built with no constraints or delay, a new one on every enqueueBackup.
         */
        private val WORK_REQUEST: OneTimeWorkRequest get() = OneTimeWorkRequest.Builder(PhoneDataAutoBackupWorker::class.java).build()

        /**
         * This immediate path applies no battery or charging constraint, so the battery check in
         * doWork is the only gate.
         */
        fun enqueueBackup(): Operation {
            val context = CloudApplication.getInstance()
            return WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork("cb_phone_data_auto_backup",
                                   ExistingWorkPolicy.REPLACE,
                                   WORK_REQUEST)
        }

        /**
         * The request runs only after the hour has passed and the device is charging; it replaces
         * any pending immediate request.
         */
        fun enqueueDelayedBackup(): Operation {
            val constraints = Constraints.Builder()
                .setRequiresCharging(true)
                .build()

            val request = OneTimeWorkRequest.Builder(PhoneDataAutoBackupWorker::class.java)
                .setConstraints(constraints)
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()

            val context = CloudApplication.getInstance()
            return WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork("cb_phone_data_auto_backup",
                                   ExistingWorkPolicy.REPLACE,
                                   request)
        }

        /**
         * Cancels whichever request, immediate or delayed, is pending under the shared name.
         */
        fun cancelBackup() {
            val context = CloudApplication.getInstance()
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork("cb_phone_data_auto_backup")
        }
    }
}
