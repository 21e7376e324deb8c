/*
 * Runs the file actions of a list screen that shows a hidden folder, by overriding the
 * FileOperator hooks. Each remote action follows one pattern. A ResultTask looks up the
 * CloudHiddenFolderManager in doInBackground and calls either the manager or its FileApiImpl with
 * the manager's token and memberId. The outcome then arrives in onSuccess or onErrorCode on the
 * task. Every task is added to the fragment's TaskRegistry group before executeParallel starts it.
 * Copy and move run in two stages, a duplicate check and then the real operation, which share one
 * CancellationSignal set by the loading dialog's cancel. Results reach the screen through
 * FileListCallbacks, toasts and the fragment's loading and blocking dialogs.
 */
package app.cloud.filelist.callback

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.util.Pair
import android.widget.Toast
import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.CloudEntry as ApiResult
import app.cloud.db.AbsCloudBaseDatabaseHelper
import app.common.CollectionUtil
import app.content.model.FileWithCount
import app.base.AppContext
import androidx.core.os.CancellationSignal as TaskCallback
import app.di.activities.AppComponent
import app.fileoption.FileOptionHelper
import app.files.results.FileApiImpl
import app.files.results.ApiResults.EntryListResult
import app.files.results.ApiResults.FileListsResult
import app.cloud.files.api.TrashResults.EntryListFailure
import app.cloud.files.api.TrashResults.ItemSplitFailure
import app.cloud.files.api.TrashResults.ItemSplitPartial
import app.cloud.files.api.TrashResults.SingleFileFailure
import app.cloud.files.api.TrashResults.SingleFileResult
import app.cloud.files.api.TrashResults.ItemSplitResult as SplitResult
import app.startup.BaseCloudApplication
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import app.util.ResultTask
import app.util2.Logger
import app.util3.FileUtils
import app.util3.ProgressCallback
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.FileData

/**
 * folderId is the hidden folder this screen lists. Move and unhide compare it with the moved
 * item's folderId to decide whether the list must reload.
 */
internal class HiddenFileOperations(fragment: BaseFragment, folderId: Long, callback: FileListCallbacks) : FileOperator(fragment, folderId, callback) {

    @JvmField
    val fileListCallbacks: FileListCallbacks = callback

    /**
     * Returns the stored field, so the base class and this class report to one callbacks object.
     */
    override val callback: FileListCallbacks
        get() = this.fileListCallbacks

    /**
     * Calls updateItem with this screen's folderId, the file name with its extension removed, and
     * true. createFolder passes false in the same position. The returned SingleFileFailure's file
     * goes to the listener.
     */
    override fun loadFileDetail(file: FileData, callback: ResultListener<FileData?>) {
        val fileOpResultTask: ResultTask<*> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                // The manager is reached by casting the application's preferences to AppComponent
                // and then its networkHelper to CloudHiddenFolderManager. If the graph holds a
                // different type, this throws ClassCastException on the background thread.
                val hiddenFolderManager: CloudHiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                val item: SingleFileFailure = hiddenFolderManager.updateItem(folderId, FileUtils.removeExtension(file.fileName), true)
                return item
            }

            // The cast matches the type that updateItem returned in doInBackground.
            override fun onSuccess(operationResult: OperationResult) {
                val result: SingleFileFailure = operationResult as SingleFileFailure
                callback.onData(result.file!!)
            }

            // Server error codes are passed to the listener unchanged, with no toast here.
            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        // Registers the task in the fragment's task group before starting it, the same order every
        // method in this class uses.
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null)
    }

    /**
     * hideFiles calls this once the hide request succeeds.
     */
    override fun showHiddenMoveComplete() {
        CloudToast.showResource(R.string.hidden_move_complete_desc, Toast.LENGTH_SHORT)
    }

    /**
     * Left empty, so trash moves show no message on this screen.
     */
    override fun showTrashMoveComplete() {
        // do nothing
    }

    /**
     * The checks run in order and the first match wins. A subType 2 item gets hideOptions even if
     * its name ends in zip. Otherwise "Backup.ZIP" lowercases to "zip" and gets
     * hideAlbumStoryOptions, and "photo.jpg" falls through to hideStoryOptions.
     */
    override fun getDefaultOptions(file: FileData): IntArray {
        return when {
            file.subType == 2 -> {
                FileOptionHelper.hideOptions
            }
            "zip" == FileUtils.getFileExtension(file.fileName).lowercase() -> {
                FileOptionHelper.hideAlbumStoryOptions
            }
            else -> {
                FileOptionHelper.hideStoryOptions
            }
        }
    }

    /**
     * Stage one of a copy sends the target folder and the files to FileApiImpl.listFiles. If the
     * entries of the reply are empty, copyToFolder runs without overwrite. Otherwise those entries
     * go to the duplicate dialog.
     */
    override fun copyFiles(folder: FileData, files: List<FileData>) {
        // One signal covers the whole copy. Cancelling the loading dialog sets it, and it is
        // handed on to copyToFolder, so both stages drop their results after a cancel.
        val signal = TaskCallback()
        fragment.showLoading(R.string.file_progress_copy, false, DialogInterface.OnCancelListener {
            signal.cancel()
        })

        val fileOpResultTask = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).listFiles(hiddenFolderManager.token, hiddenFolderManager.memberId, folder.folderId, files)
            }

            override fun onSuccess(operationResult: OperationResult) {
                val failure: EntryListFailure = operationResult as EntryListFailure
                // The check only suppresses the UI reaction. The signal is never passed to the API
                // call, so the request itself still completes.
                if (!signal.isCanceled) {
                    if (CollectionUtil.isEmpty(failure.entries)) {
                        copyToFolder(folder, files, false, signal)
                    } else {
                        // The dialog receives three actions. Confirming copies every file with
                        // overwrite true. The progress callback ends the loading state for any
                        // value other than 1. The trailing lambda copies whatever list the dialog
                        // hands back, without overwrite.
                        showDuplicateDialog(FileOperationType.COPING, failure.entries, DialogInterface.OnClickListener { _, _ ->
                            copyToFolder(folder, files, true, signal)
                        }, ProgressCallback {
                            // A value of 1 leaves the fragment's state untouched, and any other
                            // value calls notifyViewDestroyed.
                            if (it != 1) {
                                fragment.notifyViewDestroyed()
                            }

                        }, files) { copyToFolder(folder, it, false, signal) }
                    }
                }
            }

            override fun onErrorCode(errorCode: Int) {
                if (!signal.isCanceled) {
                    fragment.notifyViewDestroyed()

                    // Code 51101 gets the hidden-storage-full copy message. Every other code goes
                    // through the generic showErrorCode toast.
                    if (errorCode == 51101) {
                        CloudToast.showResource(R.string.file_copy_fail_hidden_storage_full_desc_and, Toast.LENGTH_SHORT)
                    } else {
                        CloudToast.showErrorCode(errorCode, null)
                    }
                }
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Stage two performs the copy with the chosen overwrite flag. The ItemSplitPartial reply's
     * files and failures both go to showMoveError, together with three message ids and a
     * FolderErrorCallback bound to the target folder.
     */
    override fun copyToFolder(folder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: TaskCallback) {
        val task: ResultTask<OperationResult> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).copyFiles(hiddenFolderManager.token, hiddenFolderManager.memberId, folder.folderId, files, overwrite)
            }

            override fun onSuccess(operationResult: OperationResult) {
                val failure: ItemSplitPartial = operationResult as ItemSplitPartial
                // The same signal from copyFiles is checked here, so a cancel during either stage
                // silences this result.
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()

                    showMoveError(folder, failure.files, failure.failures, R.string.file_copy_fail_hidden_storage_full_desc_and, R.string.file_copy_fail_desc, R.string.folder_copy_except_several_desc, FolderErrorCallback(this@HiddenFileOperations, folder))
                }
            }

            override fun onErrorCode(errorCode: Int) {
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()
                    CloudToast.showErrorCode(errorCode, null)
                }
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null as Void?)
    }

    /**
     * Mirrors copyFiles, except that the duplicate check calls shareFiles, the reply is read as
     * EntryListResult, and errors have no special-cased code.
     */
    override fun moveFiles(folder: FileData, files: ArrayList<FileData>) {
        // Set by the loading dialog's cancel listener and handed on to moveFilesToFolder, so both
        // stages of the move share it.
        val cancellationSignal = TaskCallback()
        fragment.showLoading(R.string.file_progress_move, false, DialogInterface.OnCancelListener {
            cancellationSignal.cancel()
        })

        val fileOpResultTask = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).shareFiles(hiddenFolderManager.token, hiddenFolderManager.memberId, folder.folderId, files)
            }

            override fun onSuccess(operationResult: OperationResult) {
                val result: EntryListResult = operationResult as EntryListResult
                if (!cancellationSignal.isCanceled) {
                    if (CollectionUtil.isEmpty(result.entries)) {
                        moveFilesToFolder(folder, files, false, cancellationSignal)
                    } else {
                        // Confirming moves every file with overwrite true. The trailing lambda
                        // moves the list the dialog returns, without overwrite.
                        showDuplicateDialog(FileOperationType.MOVING, result.entries, DialogInterface.OnClickListener { _, _ ->
                            moveFilesToFolder(folder, files, true, cancellationSignal)
                        }, ProgressCallback {
                            if (it != 1) {
                                fragment.notifyViewDestroyed()
                            }

                        }, files) { moveFilesToFolder(folder, it, false, cancellationSignal) }
                    }
                }
            }

            override fun onErrorCode(errorCode: Int) {
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()
                    CloudToast.showErrorCode(errorCode, null)
                }
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Calls FileApiImpl.moveFiles with the file list placed before the target folderId, which is
     * the reverse of the copy call's argument order. The local database is updated on the same
     * background thread before the result is returned.
     */
    override fun moveFilesToFolder(folder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: TaskCallback) {
        val task: ResultTask<OperationResult> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg void: Void?): OperationResult {
                val hiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                val result: ItemSplitFailure = (hiddenFolderManager.remoteRepository as FileApiImpl).moveFiles(hiddenFolderManager.token, hiddenFolderManager.memberId, files, folder.folderId, overwrite)
                // Only a reply code of 0 touches the local database. Any other code returns the
                // server result without local changes.
                if (result.result.code == 0) {
                    // Update the local records of the moved items
                    val database: SQLiteDatabase = hiddenFolderManager.localDatabase.getWritableDatabase2()
                    // Because beginTransaction sits inside the try, the finally block still runs
                    // endTransactionSafely if starting the transaction throws.
                    try {
                        database.beginTransaction()
                        // For example, moving a subType 2 item with folderId 10 and a file with
                        // fileId 55 calls countFilesOrFolders(db, 2, 10) and then
                        // countFilesOrFolders(db, 1, 55).
                        for (data in result.files) {
                            if (data.subType == 2) {
                                hiddenFolderManager.localDatabase.countFilesOrFolders(database, 2, data.folderId)
                            } else {
                                hiddenFolderManager.localDatabase.countFilesOrFolders(database, 1, data.fileId)
                            }
                            // Runs once per moved item, so two items sharing a parent mark that
                            // parent twice.
                            hiddenFolderManager.localDatabase.updateChildrenChanged(2, data.parentFolderId, true)
                        }
                        // Reached only when the whole loop finishes. An exception skips it, so
                        // SQLite rolls back the work when the transaction ends.
                        database.setTransactionSuccessful()
                    } catch (e: Exception) {
                        // A database failure is only logged. The server result is still returned,
                        // so the UI reports the move as the server saw it.
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("CloudHiddenFolderManager", "[move]", e)
                        }
                    } finally {
                        AbsCloudBaseDatabaseHelper.endTransactionSafely(database)
                    }
                }
                return result
            }

            override fun onErrorCode(errorCode: Int) {
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()
                    CloudToast.showErrorCode(errorCode, null)
                }
            }

            // The moved files are passed to onFilesAdded before the error summary is shown. This
            // happens even when some items failed.
            override fun onSuccess(result: OperationResult) {
                val failure = result as ItemSplitFailure
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()

                    fileListCallbacks.onFilesAdded(failure.files)
                    fileListCallbacks.onError()
                    // Uses the storage-full copy message id for moves too, alongside the
                    // move-specific failure strings and an ErrorMessageCallback.
                    showMoveError(folder, failure.files, failure.failures, R.string.file_copy_fail_hidden_storage_full_desc_and, R.string.file_move_fail_desc, R.string.folder_move_except_several_desc, ErrorMessageCallback(this@HiddenFileOperations, folder))
                    if (CollectionUtil.isEmpty(failure.failures)) {
                        // Reloads only for a clean single-item move whose folderId equals this
                        // screen's folderId. For example, one item with folderId 7 on screen 7
                        // reloads, while two items or any failure do not.
                        if (files.size == 1 && files[0].folderId == this@HiddenFileOperations.folderId) {
                            fileListCallbacks.onLoaded()
                        }
                    }
                }
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null as Void?)
    }

    override fun openFilePicker(data: ArrayList<FileData>, sourceId: Int) {
        // Passes null as the second argument and forwards the picker source id unchanged.
        FilePickerActivity.startMovePickerFromFragment(fragment, null, data, sourceId)
    }

    /**
     * Unhide uses the same duplicate flow as copy and move, but has no cancellation signal and no
     * loading-cancel check. Its confirm and trailing actions call releaseFiles.
     */
    fun confirmUnhide(files: List<FileData>, failures: List<ApiResult>, target: FileData) {
        // No duplicate failures means every file is released at once without overwrite.
        if (CollectionUtil.isEmpty(failures)) {
            releaseFiles(files, false, target)
        } else {
            showDuplicateDialog(FileOperationType.UNHIDING, failures, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    releaseFiles(files, true, target)
                }
            }, object : ProgressCallback {
                override fun onProgress(flag: Int) {
                    if (flag != 1) {
                        fragment.notifyViewDestroyed()
                    }
                }
            }, files) { releaseFiles(it, false, target) }
        }
    }

    /**
     * Renames on the server first. The local row is written with updateFile only when the reply
     * code is 0, and this write happens on the background thread before the listener sees the
     * result.
     */
    override fun renameRemote(file: FileData, name: String, callback: ResultListener<FileData?>) {
        val fileOpResultTask: ResultTask<*> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                val item: SingleFileResult = (hiddenFolderManager.remoteRepository as FileApiImpl).renameFileItem(hiddenFolderManager.token, hiddenFolderManager.memberId, file, name)
                if (item.result.code == 0) {
                    hiddenFolderManager.localDatabase.updateFile(item.file)
                }
                return item
            }

            override fun onSuccess(operationResult: OperationResult) {
                val result: SingleFileResult = operationResult as SingleFileResult
                callback.onData(result.file!!)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null)
    }

    /**
     * Requests getFolderList for the file's fileId and passes the raw OperationResult to the
     * listener without casting it.
     */
    override fun fetchFileInfo(file: FileData, callback: ResultListener<OperationResult?>) {
        val result: ResultTask<OperationResult> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg void: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).getFolderList(hiddenFolderManager.token, hiddenFolderManager.memberId, file.fileId)
            }

            override fun onSuccess(result: OperationResult) {
                callback.onData(result)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(result)
        result.executeParallel(null as Void?)
    }

    /**
     * Same pattern as fetchFileInfo, but calls getFolder for the file's fileId.
     */
    override fun fetchFileDetails(file: FileData, callback: ResultListener<OperationResult?>) {
        val fileOpResultTask: ResultTask<*> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).getFolder(hiddenFolderManager.token, hiddenFolderManager.memberId, file.fileId)
            }

            override fun onSuccess(operationResult: OperationResult) {
                callback.onData(operationResult)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Sends the password together with the fileId to FileApiImpl.deleteFolder. The raw reply goes
     * to the listener, which must interpret the result itself.
     */
    override fun verifyPassword(file: FileData, password: String, callback: ResultListener<OperationResult?>) {
        val fileOpResultTask: ResultTask<*> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).deleteFolder(hiddenFolderManager.token, hiddenFolderManager.memberId, file.fileId, password)
            }

            override fun onSuccess(operationResult: OperationResult) {
                callback.onData(operationResult)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Calls the manager's deleteFiles with false, where deleteFiles below passes true. The split
     * reply is repackaged as an android.util.Pair of its files and failures using unchecked casts.
     */
    override fun fetchResults(files: List<FileData>, callback: ResultListener<Pair<List<FileData>, List<FileWithCount>>>) {
        val task: ResultTask<OperationResult> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg void: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return hiddenFolderManager.deleteFiles(files, false)
            }

            override fun onSuccess(result: OperationResult) {
                val splitResult = result as SplitResult
                callback.onData(Pair(splitResult.files as List<FileData>, splitResult.failures as List<FileWithCount>))
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null as Void?)
    }

    /**
     * Calls createHiddenDisk for the target folder. The extra files in the reply go to
     * onFilesAdded, and then one of four messages is chosen from the folders and files lists.
     */
    fun releaseFiles(files: List<FileData>, overwrite: Boolean, folder: FileData) {
        val task: ResultTask<OperationResult> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return hiddenFolderManager.createHiddenDisk(folder.folderId, files, overwrite)
            }

            override fun onSuccess(operationResult: OperationResult) {
                val result = operationResult as FileListsResult
                fragment.notifyViewDestroyed()
                fileListCallbacks.onFilesAdded(result.extraFiles)
                fileListCallbacks.onError()
                if (CollectionUtil.isEmpty(result.folders)) {
                    // An empty folders list counts as full success. The snackbar joins the target
                    // folder name with the completion string and passes -1L as its second id.
                    showCompleteSnackbar(folder.folderId, -1L, folder.fileName + CloudApplication.getInstance().applicationContext.getString(R.string.file_move_complete_desc_and), (AppContext.application as BaseCloudApplication).applicationContext.getString(R.string.file_open_moved))
                } else if (CollectionUtil.isEmpty(result.files) && CollectionUtil.size(result.folders) == 1) {
                    CloudToast.showErrorCode(result.folders!![0].count, null)
                } else if (CollectionUtil.isEmpty(result.files)) {
                    CloudToast.showResource(R.string.hidden_release_fail_desc, Toast.LENGTH_SHORT)
                } else {
                    CloudToast.showResource(R.string.hidden_release_complete_except_fail_desc, Toast.LENGTH_SHORT)
                }

                // Reloads only when nothing landed in folders and a single file was released whose
                // folderId equals this screen's folderId.
                if (CollectionUtil.isEmpty(result.folders) && files.size == 1 && files[0].folderId == this@HiddenFileOperations.folderId) {
                    fileListCallbacks.onLoaded()
                }
            }

            // Unhide has no cancellation signal, so errors are always shown.
            override fun onErrorCode(errorCode: Int) {
                fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(errorCode, null)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null as Void?)
    }

    /**
     * Sends the fileId and password to FileApiImpl.encryptFile and hands the raw reply to the
     * listener.
     */
    override fun checkHiddenPassword(file: FileData, password: String, callback: ResultListener<OperationResult?>) {
        val fileOpResultTask: ResultTask<*> = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg voidArr: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = ((AppContext.application as BaseCloudApplication).preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return (hiddenFolderManager.remoteRepository as FileApiImpl).encryptFile(hiddenFolderManager.token, hiddenFolderManager.memberId, file.fileId, password)
            }

            override fun onSuccess(operationResult: OperationResult) {
                callback.onData(operationResult)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Calls updateItem with the current folderId, the given name and false. The created item must
     * be present in the reply, because the !! in onSuccess throws otherwise.
     */
    override fun createFolder(name: String, callback: ResultListener<FileData?>) {
        val fileOpResultTask = object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg void: Void?): OperationResult {
                val hiddenFolderManager: CloudHiddenFolderManager = (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager
                return hiddenFolderManager.updateItem(folderId, name, false)
            }

            override fun onSuccess(result: OperationResult) {
                val failure = result as SingleFileFailure
                callback.onData(failure.file!!)
            }

            override fun onErrorCode(errorCode: Int) {
                callback.onCode(errorCode)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(fileOpResultTask)
        fileOpResultTask.executeParallel(null as Void?)
    }

    /**
     * Uses the same cast chain as the inline lookups above. Only the three methods that follow
     * call it.
     */
    private fun hiddenFolderManager(): CloudHiddenFolderManager =
        (CloudApplication.getInstance().preferences as AppComponent).networkHelper as CloudHiddenFolderManager

    /**
     * Asks for a folder name and creates that folder in this hidden folder; the list reloads once
     * the server made it. Empty input keeps the dialog open.
     */
    override fun showNewFolderDialog() {
        // A fragment without a context shows no dialog and starts no task.
        val context = fragment.context ?: return
        // The group is fetched once, and both the dialog and the create task are registered in it.
        val group = TaskRegistry.getOrCreateGroup(fragment)
        val dialog = app.ui.dialog.CloudDialog.buildTextInputDialog(context, R.string.folder_create_new, R.string.file_input_name_desc, null,
            app.ui.dialog.CloudDialog.InputCallback { dialog, _, input ->
                if (input.isEmpty()) return@InputCallback
                dialog.dismiss()
                // The task is created inside the input callback, so no request is made until a
                // non-empty name is confirmed.
                val task = object : ResultTask<OperationResult>() {
                    override fun doInBackground(vararg params: Void?): OperationResult =
                        hiddenFolderManager().updateItem(folderId, input, false)

                    override fun onSuccess(result: OperationResult) {
                        // The created item in the reply is not read. The list simply asks for a
                        // full refresh.
                        fileListCallbacks.onRefreshRequested()
                    }

                    override fun onErrorCode(errorCode: Int) {
                        CloudToast.showErrorCode(errorCode, null)
                    }
                }
                group.addTask(task)
                task.executeParallel(null)
            }, true, null, null)
        // Registers the dialog in the same group as the tasks it may start.
        group.addTask(dialog)
        dialog.show()
    }

    /**
     * Moves the picked cloud files into the hidden folder parentId (the originals leave the cloud
     * folders); the list reloads afterwards.
     */
    override fun hideFiles(parentId: Long, files: List<FileData>) {
        // The blocking dialog opens in onPreExecute, before any background work starts.
        val task = object : ResultTask<OperationResult>() {
            override fun onPreExecute() {
                super.onPreExecute()
                fragment.showBlockingDialog(false, null)
            }

            // hidden/Hide moves them from the cloud's disk into the hidden one (createHiddenDisk
            // is the way back out, hidden/Unhide)
            override fun doInBackground(vararg params: Void?): OperationResult = hiddenFolderManager().let {
                (it.remoteRepository as FileApiImpl).listFilesAndFolders(it.token, it.memberId, parentId, files, true)
            }

            // unregisterFromActivity runs before super.onPostExecute, so it happens ahead of
            // whatever the base class does with the result.
            override fun onPostExecute(result: OperationResult) {
                fragment.unregisterFromActivity()
                super.onPostExecute(result)
            }

            override fun onSuccess(result: OperationResult) {
                // Shows the hide-complete toast first and then asks for a refresh instead of
                // editing the rows locally.
                showHiddenMoveComplete()
                fileListCallbacks.onRefreshRequested()
            }

            override fun onErrorCode(errorCode: Int) {
                CloudToast.showErrorCode(errorCode, null)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null)
    }

    /**
     * Deletes the files from the hidden disk for good (the hidden folder has no trash); their rows
     * leave the list.
     */
    override fun deleteFiles(files: List<FileData>) {
        // Unlike fetchResults, this passes true to the manager's deleteFiles. It wraps the request
        // in the same blocking dialog as hideFiles.
        val task = object : ResultTask<OperationResult>() {
            override fun onPreExecute() {
                super.onPreExecute()
                fragment.showBlockingDialog(false, null)
            }

            override fun doInBackground(vararg params: Void?): OperationResult =
                hiddenFolderManager().deleteFiles(files, true)

            override fun onPostExecute(result: OperationResult) {
                fragment.unregisterFromActivity()
                super.onPostExecute(result)
            }

            override fun onSuccess(result: OperationResult) {
                val split = result as SplitResult
                // split.files goes to onFilesAdded, and then onEmpty is called whether or not
                // anything failed.
                fileListCallbacks.onFilesAdded(split.files)
                fileListCallbacks.onEmpty()
                if (CollectionUtil.isEmpty(split.failures)) {
                    CloudToast.showResource(R.string.delete_complete_desc, Toast.LENGTH_SHORT)
                } else {
                    // Only the first failure is reported. With three failed items, just
                    // failures[0].count is shown as an error code.
                    CloudToast.showErrorCode((split.failures as List<FileWithCount>)[0].count, null)
                }
            }

            override fun onErrorCode(errorCode: Int) {
                CloudToast.showErrorCode(errorCode, null)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null)
    }
}
