/*
 * Runs a one-time job that only starts the phone data upload through PhoneDataAutoUploadService,
 * and cancelUpload removes pending work under the unique name cb_phone_data_upload.
 */
package com.skt.prod.cloud.workers

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.service.PhoneDataAutoUploadService

class PhoneDataUploadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // Success is reported as soon as this call returns, whatever the upload's outcome.
        PhoneDataAutoUploadService.startUploadPhoneData(applicationContext)
        return Result.success()
    }

    companion object {
        fun cancelUpload() {
            val context = CloudApplication.getInstance()
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork("cb_phone_data_upload")
        }
    }
}
