package app.cloud.filelist.callback

import app.api.request.OperationResult
import app.di.activities.AppComponent
import app.files.results.ApiResults
import app.files.results.FileApiImpl
import app.toast.CloudToast
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.FileData

/**
 * Takes files out of the hidden folder into folder: asks the server which of them already exist
 * there, then hands over to the operator, which unhides them or asks about the duplicates first.
 */
internal class HiddenFolderMoveTask(
    private val operator: HiddenFileOperations,
    private val folder: FileData,
    private val files: ArrayList<FileData>
) : ResultTask<OperationResult>() {

    override fun doInBackground(vararg params: Void?): OperationResult {
        val hiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
        return (hiddenFolderManager.remoteRepository as FileApiImpl).checkFiles(hiddenFolderManager.token, hiddenFolderManager.memberId, folder.folderId, files)
    }

    override fun onSuccess(result: OperationResult) {
        val check = result as ApiResults.ToggleListResult
        operator.confirmUnhide(files, check.entries ?: emptyList(), folder)
    }

    override fun onErrorCode(code: Int) {
        operator.fragment.notifyViewDestroyed()
        CloudToast.showErrorCode(code, null)
    }
}
