/*
 * Runs one background call on the folder manager and reports the file it returns. doInBackground
 * calls renameFileInternal with the source file's parent folder ID, its name without extension,
 * and true. onSuccess casts the result to TrashResults.SingleFileFailure and hands its file to the
 * listener, while onErrorCode passes the error code straight through.
 */
package app.cloud.filelist.callback

import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.di.activities.AppComponent
import app.util.ResultTask
import app.util3.FileUtils
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData

internal class CreateFolderTask(private val file: FileData, private val listener: ResultListener<Any>) : ResultTask<OperationResult>() {
    override fun onErrorCode(code: Int) {
        listener.onCode(code)
    }

    override fun onSuccess(result: OperationResult) {
        // This cast throws ClassCastException if the manager returns any other OperationResult
        // subtype.
        val createFolderResult = result as TrashResults.SingleFileFailure
        val createdFolder = createFolderResult.file
        // A null file produces no listener call at all, so the caller gets neither data nor a
        // code.
        if (createdFolder != null) {
            listener.onData(createdFolder)
        }
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        val folderManager = (CloudApplication.getInstance().preferences as AppComponent).repository
        return (folderManager as CloudFolderManagerImpl).renameFileInternal(
            file.parentFolderId, FileUtils.removeExtension(file.fileName),
            true
        )
    }
}
