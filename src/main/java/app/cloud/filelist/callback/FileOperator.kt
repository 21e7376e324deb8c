package app.cloud.filelist.callback

import android.content.DialogInterface
import android.util.Pair
import android.widget.Toast
import androidx.core.os.CancellationSignal
import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.CloudEntry
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.content.model.FileWithCount
import app.di.activities.AppComponent
import app.fileoption.FileOptionHelper
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import app.ui.dialog.CloudDialog
import app.util.ResultTask
import app.util3.FileUtils
import app.util3.ProgressCallback
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData

/**
 * The file operations of a cloud file list: new folder, rename, copy and move (with the duplicate
 * check first), delete, favorites and encryption. Each runs as a ResultTask that joins the
 * fragment's task group and reports to [callback]. Subclasses replace operations for other
 * stores (hidden folder, trash, favorites, search).
 */
open class FileOperator(@JvmField val fragment: BaseFragment, @JvmField val folderId: Long, callback: FileListCallbacks) {

    open val callback: FileListCallbacks = callback

    /** Server error code for a full storage. */
    private val storageFullCode = 51101

    val repository: CloudFolderManagerImpl
        get() = (CloudApplication.getInstance().preferences as AppComponent).repository as CloudFolderManagerImpl

    val diskId: Long
        get() = (repository.preferenceManager as CloudPreferenceManager).diskId

    fun <R : OperationResult> start(task: ResultTask<R>) {
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel()
    }

    /**
     * The option menu of one item: folders get the folder options, files the encrypt ones, and a
     * zip archive their album variant, which starts with unzip (37).
     */
    open fun getDefaultOptions(file: FileData): IntArray {
        return if (file.subType == 2) FileOptionHelper.folderOptions
        else if ("zip" == FileUtils.getFileExtension(file.fileName).lowercase()) FileOptionHelper.encryptAlbumOptions
        else FileOptionHelper.encryptOptions
    }

    /**
     * Creates, next to the file, a folder named after it without its extension (where an archive
     * is extracted); the listener gets the folder.
     */
    open fun loadFileDetail(file: FileData, callback: ResultListener<FileData?>) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return createFolderBeside(file.parentFolderId, FileUtils.removeExtension(file.fileName))
            }

            override fun onSuccess(result: OperationResult) {
                callback.onData((result as TrashResults.SingleFileFailure).file)
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    /** The server's message with the last failed new folder or rename, shown with its code. */
    var errorMessage: String? = null

    /** Creates a folder of this name in this folder; the listener gets the new folder. */
    open fun createFolder(name: String, callback: ResultListener<FileData?>) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return repository.renameFileInternal(folderId, name, false)
            }

            override fun onSuccess(result: OperationResult) {
                callback.onData((result as TrashResults.SingleFileFailure).file)
            }

            override fun onStatus(result: app.net.task.ApiResult) {
                errorMessage = result.message
                super.onStatus(result)
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    open fun renameRemote(file: FileData, name: String, callback: ResultListener<FileData?>) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return renameItem(file, name)
            }

            override fun onSuccess(result: OperationResult) {
                callback.onData((result as TrashResults.SingleFileResult).file)
            }

            override fun onStatus(result: app.net.task.ApiResult) {
                errorMessage = result.message
                super.onStatus(result)
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    /**
     * The server calls of rename, copy, move, delete and unzip's folder: on this disk here; a
     * shared folder's operator makes them in its share (CloudFileOperator).
     */
    open fun renameItem(file: FileData, name: String): OperationResult = repository.cloudApi.renameFile(diskId, file, name)

    open fun checkCopy(folder: FileData, files: List<FileData>): OperationResult = repository.cloudApi.shareFiles(diskId, folder.folderId, files)

    open fun copyItems(folder: FileData, files: List<FileData>, overwrite: Boolean): OperationResult =
        repository.copyFiles(folderId, folder.folderId, files, overwrite)

    open fun checkMove(folder: FileData, files: List<FileData>): OperationResult = repository.cloudApi.verifyFiles(diskId, folder.folderId, files)

    open fun moveItems(folder: FileData, files: List<FileData>, overwrite: Boolean): OperationResult =
        repository.moveFiles(files, folder.folderId, overwrite)

    open fun trashItems(files: List<FileData>): OperationResult = repository.delete(files, false)

    /** The folder an archive is extracted into, made (numbered when the name is taken) in parentId. */
    open fun createFolderBeside(parentId: Long, name: String): OperationResult = repository.renameFileInternal(parentId, name, true)

    /** Shown after items were moved into the hidden folder. */
    open fun showHiddenMoveComplete() {
        CloudToast.showResource(R.string.hidden_move_complete_desc, Toast.LENGTH_SHORT)
    }

    /** Shown after items were moved to the trash. */
    open fun showTrashMoveComplete() {
        CloudToast.showResource(R.string.file_delete_move_trash_desc, Toast.LENGTH_SHORT)
    }

    /**
     * Opens the folder picker for a move of these items: the cloud folders here; the hidden
     * folder's operations open its own picker (startMovePickerFromFragment, source 2).
     */
    open fun openFilePicker(data: ArrayList<FileData>, sourceId: Int) {
        FilePickerActivity.startPickerFromFragment(fragment, null, data, false, sourceId)
    }

    /**
     * Copies files into folder: asks the server for names that already exist there first, and
     * lets the user confirm an overwrite before the copy.
     */
    open fun copyFiles(folder: FileData, files: List<FileData>) {
        val signal = CancellationSignal()
        fragment.showLoading(R.string.file_progress_copy, false, CancelListener(signal))
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return checkCopy(folder, files)
            }

            override fun onSuccess(result: OperationResult) {
                if (signal.isCanceled) return
                val entries = (result as TrashResults.EntryListFailure).entries
                if (entries.isNullOrEmpty()) {
                    copyToFolder(folder, files, false, signal)
                } else {
                    val pending = ConflictFileOperator.CopyConfirm(this@FileOperator, folder, files, signal)
                    showDuplicateDialog(FileOperationType.COPING, entries, CopyOverwriteConfirmListener(pending), ProgressDismissListener(pending), files) {
                        copyToFolder(folder, it, false, signal)
                    }
                }
            }

            override fun onErrorCode(code: Int) {
                if (signal.isCanceled) return
                fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    open fun copyToFolder(folder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: CancellationSignal) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return copyItems(folder, files, overwrite)
            }

            override fun onSuccess(result: OperationResult) {
                if (cancellationSignal.isCanceled) return
                val copied = result as TrashResults.ItemSplitPartial
                fragment.notifyViewDestroyed()
                callback.onRefreshRequested()
                showMoveError(folder, copied.successes, copied.failures, R.string.file_copy_fail_storage_full_desc_and,
                    R.string.file_copy_fail_desc, R.string.folder_copy_except_several_desc, FolderErrorCallback(this@FileOperator, folder))
            }

            override fun onErrorCode(code: Int) {
                if (cancellationSignal.isCanceled) return
                fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    /**
     * Moves files into folder: asks the server for names that already exist there first, and
     * lets the user confirm an overwrite before the move.
     */
    open fun moveFiles(folder: FileData, files: ArrayList<FileData>) {
        val signal = CancellationSignal()
        fragment.showLoading(R.string.file_progress_move, false, CancelListener(signal))
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return checkMove(folder, files)
            }

            override fun onSuccess(result: OperationResult) {
                if (signal.isCanceled) return
                val entries = (result as TrashResults.AlreadyExistsResult).alreadyExists
                if (entries.isEmpty()) {
                    moveFilesToFolder(folder, files, false, signal)
                } else {
                    val pending = ConflictFileOperator.MoveConfirm(this@FileOperator, folder, files, signal)
                    showDuplicateDialog(FileOperationType.MOVING, entries, SkipConfirmListener(pending), MoveConfirmDismissListener(pending), files) {
                        moveFilesToFolder(folder, it, false, signal)
                    }
                }
            }

            override fun onErrorCode(code: Int) {
                if (signal.isCanceled) return
                fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    open fun moveFilesToFolder(folder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: CancellationSignal) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return moveItems(folder, files, overwrite)
            }

            override fun onSuccess(result: OperationResult) {
                if (cancellationSignal.isCanceled) return
                val moved = result as TrashResults.ItemSplitFailure
                fragment.notifyViewDestroyed()
                callback.onFilesAdded(moved.successes)
                callback.onRefreshRequested()
                showMoveError(folder, moved.successes, moved.failures, R.string.file_move_fail_storage_full_desc_and,
                    R.string.file_move_fail_desc, R.string.folder_move_except_several_desc, ErrorMessageCallback(this@FileOperator, folder))
            }

            override fun onErrorCode(code: Int) {
                if (cancellationSignal.isCanceled) return
                fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    /**
     * Builds the message of a finished copy or move and hands it to messageCallback: the
     * complete message when nothing failed, else the storage-full, failed or partly-failed text.
     * A single failure with nothing done shows that failure's error code instead.
     */
    fun showMoveError(folder: FileData, successes: List<FileData>?, failures: List<FileWithCount>?, storageFullRes: Int,
                      failRes: Int, partialRes: Int, messageCallback: MessageCallback<String>) {
        val context = CloudApplication.getInstance()
        if (failures.isNullOrEmpty()) {
            val completeRes = if (failRes == R.string.file_copy_fail_desc) R.string.file_copy_complete_desc_and else R.string.file_move_complete_desc_and
            messageCallback.onMessage(folder.fileName + context.getString(completeRes))
            return
        }
        if (successes.isNullOrEmpty() && failures.size == 1) {
            CloudToast.showErrorCode(failures[0].count, null)
            return
        }
        val message = when {
            failures.any { it.count == storageFullCode } -> context.getString(storageFullRes)
            successes.isNullOrEmpty() -> context.getString(failRes)
            else -> context.getString(partialRes)
        }
        messageCallback.onMessage(message)
    }

    /** Shows the message of a finished move into folder. */
    open fun showMoveCompleteMessage(folder: FileData, message: String) {
        CloudToast.showToast(message, Toast.LENGTH_SHORT)
    }

    /** Shows the message of a finished copy into folder. */
    open fun showCopyCompleteMessage(folder: FileData, message: String) {
        CloudToast.showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * Shows a finished operation with an action to open the target folder.
     */
    open fun showCompleteSnackbar(targetFolderId: Long, fileId: Long, message: String, action: String) {
        CloudToast.showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * Lists the items that already exist at the target and asks whether to overwrite them (files)
     * or merge into them (folders), worded by their kinds as TrashFragment's; the listener runs on
     * confirm, skip on No with the files that have no clash (none: No ends the operation), and
     * dismissListener gets 1 when the dialog closed by confirm.
     */
    fun showDuplicateDialog(type: FileOperationType, entries: List<CloudEntry>?, listener: DialogInterface.OnClickListener,
                            dismissListener: ProgressCallback, files: List<FileData>, skip: (List<FileData>) -> Unit) {
        val context = fragment.context ?: return
        var confirmed = false
        val hasFolders = entries.orEmpty().any { !it.isFile }
        val hasFiles = entries.orEmpty().any { it.isFile }
        val title = context.getString(if (!hasFolders) R.string.restore_duplicate_file_name_question
            else if (hasFiles) R.string.restore_folder_duplication_question else R.string.restore_duplicate_folder_name_desc)
        val message = context.getString(if (!hasFolders) R.string.restore_overwrite_file_desc
            else if (hasFiles) R.string.restore_forler_merge_file_overwrite_desc else R.string.restore_merge_folder_question)
        val dialog = CloudDialog.buildDuplicateDialog(context, title, message, entries, DialogInterface.OnClickListener { dialog, which ->
            confirmed = true
            listener.onClick(dialog, which)
        }, DialogInterface.OnClickListener { _, _ ->
            val rest = files.filter { file -> entries.orEmpty().none { it.isFile != file.isFolder && it.name == file.fileName } }
            if (rest.isNotEmpty()) skip(rest)
        }, ProgressCallback { dismissListener.onProgress(if (confirmed) 1 else 0) })
        TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
        dialog.showDialog()
    }

    /** Loads the encryption check of one file. */
    open fun fetchFileInfo(file: FileData, callback: ResultListener<OperationResult?>) {
        startForResult(callback) { repository.cloudApi.renameFolder(diskId, file.fileId) }
    }

    /** Loads the decryption check of one file. */
    open fun fetchFileDetails(file: FileData, callback: ResultListener<OperationResult?>) {
        startForResult(callback) { repository.cloudApi.loginAccount(diskId, file.fileId) }
    }

    /** Decrypts one file with password. */
    open fun verifyPassword(file: FileData, password: String, callback: ResultListener<OperationResult?>) {
        startForResult(callback) { repository.cloudApi.loginWithPassword(diskId, file.fileId, password) }
    }

    /** Encrypts one file with password. */
    open fun checkHiddenPassword(file: FileData, password: String, callback: ResultListener<OperationResult?>) {
        startForResult(callback) { repository.cloudApi.setFolderPassword(diskId, file.fileId, password) }
    }

    /** Encrypts one file with password. */
    open fun encrypt(file: FileData, password: String, callback: ResultListener<OperationResult?>) {
        checkHiddenPassword(file, password, callback)
    }

    private fun startForResult(callback: ResultListener<OperationResult?>, call: () -> OperationResult) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult = call()

            override fun onSuccess(result: OperationResult) {
                callback.onData(result)
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    /**
     * Deletes files (to the trash); the listener gets the deleted files and the failed items.
     */
    open fun fetchResults(files: List<FileData>, callback: ResultListener<Pair<List<FileData>, List<FileWithCount>>>) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return trashItems(files)
            }

            override fun onSuccess(result: OperationResult) {
                val split = result as TrashResults.ItemSplitResult
                callback.onData(Pair(split.successes, split.failures))
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    /** The files a delete reports as done: the deleted ones. */
    open fun collectFiles(direct: List<FileData>, children: List<FileWithCount>): ArrayList<FileData> {
        return ArrayList(direct)
    }

    /** Deletes files for good; the listener gets the deleted files and the failed items. */
    open fun doBackup(files: List<FileData>, callback: ResultListener<Pair<MutableList<FileData>, MutableList<FileWithCount>>>) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return repository.cloudApi.deleteFiles(files)
            }

            override fun onSuccess(result: OperationResult) {
                val split = result as TrashResults.ItemSplitError
                callback.onData(Pair(split.successes.toMutableList(), split.failures.toMutableList()))
            }

            override fun onErrorCode(code: Int) {
                callback.onCode(code)
            }
        })
    }

    /** Stops this operator's running tasks. */
    open fun cancel() {
        TaskRegistry.cancelTasks(fragment)
    }

    open fun removeFavorite(file: FileData) {
        removeFavorites(file)
    }

    /** Removes the file from the favorites. */
    open fun removeFavorites(file: FileData) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return repository.removeFavorite(arrayListOf(file))
            }

            override fun onSuccess(result: OperationResult) {
                callback.onRefreshRequested()
            }

            override fun onErrorCode(code: Int) {
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    /**
     * Deletes the files for good (doBackup); the deleted ones leave the list through the
     * callback, an error code shows as a toast.
     */
    open fun deleteFiles(files: List<FileData>) {
        fragment.showBlockingDialog(false, null)
        doBackup(files, object : ResultListener<Pair<MutableList<FileData>, MutableList<FileWithCount>>> {
            override fun onData(data: Pair<MutableList<FileData>, MutableList<FileWithCount>>) {
                fragment.unregisterFromActivity()
                callback.onFilesAdded(collectFiles(data.first, data.second))
                callback.onEmpty()
            }

            override fun onCode(i: Int) {
                fragment.unregisterFromActivity()
                CloudToast.showErrorCode(i, null)
            }
        })
    }

    // ---- The option actions the list and search screens start from a file's menu.

    /** Files waiting for the copy target picked under request 1004. */
    var pendingFiles: List<FileData>? = null

    /** Files waiting for the move target picked under request 1005. */
    var pendingMoveFiles: List<FileData>? = null

    /** The option menu of one file. */
    open fun getMenuOptions(file: FileData): IntArray = getDefaultOptions(file)

    /** True for the options that open a second sheet instead of acting: share (1). */
    open fun isEnabled(action: Int): Boolean = action == 1

    /** The second sheet of an option: sharing sends the file (18) or shares a link to it (15). */
    open fun buildOptions(file: FileData, action: Int): IntArray =
        if (action == 1) intArrayOf(18, 15) else getDefaultOptions(file)

    /** Keeps the files and opens the folder picker; the copy runs when the picker returns (1004). */
    open fun pickCopyTarget(files: List<FileData>) {
        pendingFiles = files
        openFilePicker(ArrayList(files), 1004)
    }

    /** Keeps the files and opens the folder picker; the move runs when the picker returns (1005). */
    open fun pickMoveTarget(files: List<FileData>) {
        pendingMoveFiles = files
        openFilePicker(ArrayList(files), 1005)
    }

    /** Adds the file to the favorites. */
    open fun addFavorite(file: FileData) {
        start(object : ResultTask<OperationResult>() {
            override fun doInBackground(vararg params: Void?): OperationResult {
                return repository.addFavorite(arrayListOf(file))
            }

            override fun onSuccess(result: OperationResult) {
                callback.onRefreshRequested()
            }

            override fun onErrorCode(code: Int) {
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    /** Adds the file to the favorites; the server refuses with its own code when they are full. */
    open fun addFavoriteWithLimit(file: FileData) {
        addFavorite(file)
    }

    /** Asks for a new name and renames the file on the server; the list gets the renamed file. */
    open fun renameFile(file: FileData) {
        val context = fragment.activity ?: return
        val dialog = CloudDialog.buildTextInputDialog(context, R.string.common_rename, R.string.common_rename, null,
            CloudDialog.InputCallback { inputDialog, _, input ->
                inputDialog.dismiss()
                if (input.isNotEmpty() && input != file.fileName) {
                    renameRemote(file, input, object : ResultListener<FileData?> {
                        override fun onData(renamed: FileData?) {
                            if (renamed != null) callback.onFileUpdated(renamed) else callback.onRefreshRequested()
                        }

                        override fun onCode(i: Int) {
                            CloudToast.showErrorCode(i, errorMessage)
                        }
                    })
                }
            }, true, file.fileName, null)
        TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
        dialog.show()
    }

    /**
     * Creates, beside the archive, the folder it is extracted into, then opens that folder, whose
     * page extracts the archive (UnzipRunnable).
     */
    open fun createUnzipFolder(file: FileData) {
        loadFileDetail(file, object : ResultListener<FileData?> {
            override fun onData(folder: FileData?) {
                val host = fragment.activity
                if (folder != null && host is app.cloud.selection.FileActionListener) {
                    host.onUnzipped(com.skt.prod.cloud.model.UnzipFileData(folder,
                        com.skt.prod.cloud.model.UnzipFileData.UnzipData(folder, file)))
                } else {
                    callback.onRefreshRequested()
                }
            }

            override fun onCode(i: Int) {
                CloudToast.showErrorCode(i, null)
            }
        })
    }

    /** A folder's contents as the option sheet shows them: its folders and files. */
    open fun getFileCountText(context: android.content.Context, folder: FileData): String =
        context.getString(R.string.folder_count_folder_format_and, folder.childFolderCount) +
            context.getString(R.string.folder_count_file_format_and, folder.childFileCount)

    /** Asks for a password (twice) and encrypts the file with its hash. */
    open fun encryptFile(file: FileData) {
        val context = fragment.activity ?: return
        val dialog = CloudDialog.buildPasswordDialog(context, R.string.file_encrypt, R.string.file_encrypt_input,
            HiddenPasswordCallback(this, file))
        TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
        dialog.show()
    }

    /** Asks for the password and decrypts the file; the list is refreshed afterwards, a wrong password asks again. */
    open fun decryptFile(file: FileData) {
        val context = fragment.activity ?: return
        val dialog = CloudDialog.buildPasswordCheckDialog(context, R.string.file_decrypt,
            CloudDialog.InputCallback { inputDialog, _, input ->
                inputDialog.dismiss()
                verifyPassword(file, app.util.Utilities.hashSha256(input), object : ResultListener<OperationResult?> {
                    override fun onData(result: OperationResult?) {
                        callback.onRefreshRequested()
                    }

                    override fun onCode(i: Int) {
                        CloudToast.showErrorCode(i, null)
                        if (i == 51211) decryptFile(file)
                    }
                })
            }, null, null)
        TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
        dialog.show()
    }

    /**
     * Downloads the files to the phone once the storage permission is granted: queued in the
     * transfer manager into the app's folder on the device, as the gallery's download does.
     */
    open fun downloadWithPermission(files: List<FileData>) {
        withStoragePermission {
            val root = app.story.download.CloudTransferManager.getRootDir()
            app.story.download.CloudTransferManager.Holder.instance.enqueueAsync(app.transfer.task.TransferTask.Kind.DOWNLOAD,
                files.map { app.story.download.TransferFactory.fromFileData(it, java.io.File(root, it.fileName)) })
        }
    }

    /**
     * Runs the action once the storage permission is granted: at once when it already is
     * (requestAppPermissions asks only for missing ones and calls back nothing otherwise).
     */
    private fun withStoragePermission(action: () -> Unit) {
        val activity = fragment.activity as? app.base.activity.BaseActivity ?: return
        if (app.permission2.PermissionManager.hasPermissions(app.permission2.PermissionManager.storagePermissions)) {
            action()
            return
        }
        activity.requestAppPermissions(app.permission2.PermissionManager.storagePermissions,
            object : app.base.activity.BaseActivity.PermissionCallback {
                override fun onGranted() {
                    action()
                }

                override fun onDenied() {
                }
            })
    }

    /**
     * Asks for a folder name and creates that folder in this folder (createFolder); the list
     * reloads once the server made it. Empty input keeps the dialog open.
     */
    open fun showNewFolderDialog() {
        val context = fragment.context ?: return
        val group = TaskRegistry.getOrCreateGroup(fragment)
        val dialog = app.ui.dialog.CloudDialog.buildTextInputDialog(context, R.string.folder_create_new, R.string.file_input_name_desc, null,
            app.ui.dialog.CloudDialog.InputCallback { dialog, _, input ->
                if (input.isEmpty()) return@InputCallback
                dialog.dismiss()
                createFolder(input, object : ResultListener<FileData?> {
                    override fun onData(data: FileData?) {
                        callback.onRefreshRequested()
                    }

                    override fun onCode(i: Int) {
                        CloudToast.showErrorCode(i, errorMessage)
                    }
                })
            }, true, null, null)
        group.addTask(dialog)
        dialog.show()
    }

    /**
     * Hide (option 7): moves the files into the hidden folder parentId (0 for its root), the way
     * the hidden folder's own list does; the list reloads afterwards. A locked hidden folder asks
     * for its password (or a new one) first, and the hide runs once it is open.
     */
    open fun hideFiles(parentId: Long, files: List<FileData>) {
        val activity = fragment.activity ?: return
        if (!(com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager.getInstance()
                as com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager).active) {
            com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity.startWithListener(activity,
                object : com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity.ResultListener {
                    override fun onCreated() = hideFiles(parentId, files)
                    override fun onUnlocked() = hideFiles(parentId, files)
                    override fun onFailure() {}
                    override fun onCancelled() {}
                })
            return
        }
        start(object : ResultTask<OperationResult>() {
            override fun onPreExecute() {
                super.onPreExecute()
                fragment.showBlockingDialog(false, null)
            }

            // hidden/Hide moves them into the hidden disk (createHiddenDisk is the way back, hidden/Unhide)
            override fun doInBackground(vararg params: Void?): OperationResult =
                ((CloudApplication.getInstance().preferences as AppComponent).networkHelper
                    as com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager).let {
                    (it.remoteRepository as app.files.results.FileApiImpl).listFilesAndFolders(it.token, it.memberId, parentId, files, true)
                }

            override fun onPostExecute(result: OperationResult) {
                fragment.unregisterFromActivity()
                super.onPostExecute(result)
            }

            override fun onSuccess(result: OperationResult) {
                showHiddenMoveComplete()
                callback.onRefreshRequested()
            }

            override fun onErrorCode(code: Int) {
                CloudToast.showErrorCode(code, null)
            }
        })
    }

    /** Add to club (option 16): opens the club screens, which add the files' ids to the joined club. */
    open fun refreshShortcuts(files: List<FileData>) {
        val activity = fragment.activity ?: return
        com.skt.prod.cloud.activities.club.ClubLauncherActivity.start(activity, ArrayList(files.map { it.fileId }))
    }

    /** Unzip (option 37): once the storage permission is granted, creates the folder the archive is unpacked into. */
    open fun checkStoragePermission(file: FileData) {
        withStoragePermission { createUnzipFolder(file) }
    }

    /** Share folder (option 19): shares the folder on the server, then opens the invite screen. */
    open fun shareFolder(file: FileData) {
        start(ShareFolderInviteTask(this, file, androidx.core.os.CancellationSignal()))
    }
}
