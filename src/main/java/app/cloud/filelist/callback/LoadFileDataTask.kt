/*
 * Makes one renameFolder call on the cloud API for a file in the background and passes the raw
 * result on. doInBackground looks up the disk ID through AppContext.application's component, calls
 * renameFolder with it and the file's ID, and returns the result unchanged. onSuccess gives that
 * result to the listener as it is, and onErrorCode forwards only the code.
 */
package app.cloud.filelist.callback

import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.base.AppContext
import app.di.activities.AppComponent
import app.startup.BaseCloudApplication
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData

internal class LoadFileDataTask(private val file: FileData, listener: ResultListener<Any>) : ResultTask<OperationResult>() {
    /**
     * Assigned in the init block from the constructor parameter.
     */
    private val listener: ResultListener<Any>

    init {
        this.listener = listener
    }

    override fun onErrorCode(code: Int) {
        listener.onCode(code)
    }

    override fun onSuccess(result: OperationResult) {
        listener.onData(result)
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        return ((CloudApplication.getInstance().preferences as AppComponent).appConfig as CloudFileApiClient)
            .renameFolder(
                (((AppContext.application as BaseCloudApplication).preferences as AppComponent).httpClient as CloudPreferenceManager).diskId,
                file.fileId
            )
    }
}
