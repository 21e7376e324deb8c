/*
 * Renames a file on the server in the background, mirrors the change into the local database, and
 * reports the renamed file. doInBackground calls renameFile with the disk ID, the file and
 * targetName. On result code 0 it updates the stored file and marks children changed inside one
 * transaction, then requests a server scan. onSuccess hands the result's file to the listener, and
 * onErrorCode forwards the code.
 */
package app.cloud.filelist.callback

import android.util.Log

import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.cloud.serverscan.ServerScanScheduler
import app.cloud.db.DbUtils
import app.di.activities.AppComponent
import app.util.ResultTask
import app.util2.Logger
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData

internal class RenameFileTask(private val file: FileData, private val targetName: String, private val listener: ResultListener<Any>) :
    ResultTask<OperationResult>() {

    override fun onErrorCode(code: Int) {
        listener.onCode(code)
    }

    override fun onSuccess(result: OperationResult) {
        val singleFileResult = result as TrashResults.SingleFileResult
        val renamedFile = singleFileResult.file
        // A null file on success means the listener gets no callback.
        if (renamedFile != null) {
            listener.onData(renamedFile)
        }
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        val folderManager = (CloudApplication.getInstance().preferences as AppComponent).repository
        val folderManagerImpl = folderManager as CloudFolderManagerImpl
        val fileApi = folderManagerImpl.cloudApi
        val diskId = (folderManagerImpl.preferenceManager as CloudPreferenceManager).diskId
        val renameResult = (fileApi as CloudFileApiClient).renameFile(diskId, file, targetName)
        // Only code 0 touches the database and requests a scan; any other code returns the server
        // result as it is.
        if (renameResult.result.code == 0) {
            // Store the renamed file in the local database
            val database = folderManagerImpl.fileDao.getWritableDatabase2()
            try {
                database.beginTransaction()
                // If file is null here, the !! throws inside the try, the catch logs it, and
                // setTransactionSuccessful is never reached.
                val renamedFile = renameResult.file!!
                folderManagerImpl.fileDao.updateFile(database, renamedFile)
                // A folder marks its own folderId and a plain file marks its parentFolderId, with
                // 1 and true passed in both cases.
                if (renamedFile.isFolder()) {
                    folderManagerImpl.fileDao.updateChildrenChanged(database, 1, renamedFile.folderId, true)
                } else {
                    folderManagerImpl.fileDao.updateChildrenChanged(database, 1, renamedFile.parentFolderId, true)
                }
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("CloudFolderManager", "[rename]", e)
                }
            } finally {
                // Runs on both the success and failure paths, so the transaction begun above is
                // always closed.
                DbUtils.endTransaction(database)
            }
            (folderManagerImpl.serverScanTrigger as ServerScanScheduler).requestScan("resource/Rename")
        }
        return renameResult
    }
}
