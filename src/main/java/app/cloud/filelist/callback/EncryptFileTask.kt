/*
 * Sets a password on one file through the cloud API in the background and reports the result
 * unchanged. doInBackground reads the disk ID from the preference manager reached through
 * AppContext.application. It calls setFolderPassword with that ID, the file ID and the password,
 * and requests a server scan only when the result code is 0. The listener gets the full
 * OperationResult on success or just the code on error.
 */
package app.cloud.filelist.callback

import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.cloud.serverscan.ServerScanScheduler
import app.base.AppContext
import app.di.activities.AppComponent
import app.startup.BaseCloudApplication
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData

internal class EncryptFileTask(private val file: FileData, private val password: String, private val listener: ResultListener<Any>) :
    ResultTask<OperationResult>() {
    override fun onErrorCode(code: Int) {
        listener.onCode(code)
    }

    override fun onSuccess(result: OperationResult) {
        listener.onData(result)
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        val result = ((CloudApplication.getInstance().preferences as AppComponent).appConfig as CloudFileApiClient)
            .setFolderPassword(
                (((AppContext.application as BaseCloudApplication).preferences as AppComponent).httpClient as CloudPreferenceManager).diskId,
                file.fileId, password
            )
        // A nonzero code skips the scan, but the result is still returned for onSuccess or
        // onErrorCode.
        if (result.result.code == 0) {
            (((AppContext.application as BaseCloudApplication).preferences as AppComponent).store as ServerScanScheduler).requestScan("resource/EncryptFile")
        }
        return result
    }
}
