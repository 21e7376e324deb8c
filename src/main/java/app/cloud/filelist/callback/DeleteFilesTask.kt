/*
 * Deletes a list of files through the folder manager and reports which ones succeeded and which
 * failed. doInBackground calls delete with the list and false. onSuccess unpacks the
 * TrashResults.ItemSplitResult into an android.util.Pair of its files and failures for the
 * listener, and onErrorCode forwards the code.
 */
package app.cloud.filelist.callback

import android.util.Pair
import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.di.activities.AppComponent
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData

internal class DeleteFilesTask(private val files: List<FileData>, private val listener: ResultListener<Any>) : ResultTask<OperationResult>() {

    override fun onErrorCode(code: Int) {
        listener.onCode(code)
    }

    override fun onSuccess(result: OperationResult) {
        // Any other result type makes this cast throw ClassCastException.
        val splitResult = result as TrashResults.ItemSplitResult
        listener.onData(Pair(splitResult.files, splitResult.failures))
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        val folderManager = (CloudApplication.getInstance().preferences as AppComponent).repository
        return (folderManager as CloudFolderManagerImpl).delete(files, false)
    }
}
