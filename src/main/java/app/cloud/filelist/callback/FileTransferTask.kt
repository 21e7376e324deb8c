/*
 * Runs move and copy operations for a file list on a background ResultTask and reports the
 * outcome. Each operation builds a task whose doInBackground calls the repository. The task is
 * registered in the fragment's TaskRegistry group and started with executeParallel. When the task
 * finishes, nothing happens if the caller's CancellationSignal was cancelled. Otherwise the
 * fragment is notified, the list callback is updated, and messages from showMoveError are shown as
 * short toasts. getDefaultOptions separately picks which option set a row offers.
 */
package app.cloud.filelist.callback

import android.widget.Toast

import androidx.core.os.CancellationSignal
import app.cloud.files.api.TrashResults.ItemSplitFailure
import app.cloud.files.api.TrashResults.ItemSplitPartial
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.base.AppContext
import app.fileoption.FileOptionHelper
import app.startup.BaseCloudApplication
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import app.util.ResultTask
import app.util3.FileUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData

class FileTransferTask(fragment: BaseFragment, folderId: Long, override val callback: FileLoadCallbacks) : FileOperator(fragment, folderId, callback) {

    /**
     * Items with subType 2 keep the parent's options. Other files get moveFolderAlbumOptions when
     * the extension is zip in any letter case, so Backup.ZIP gets them and notes.txt gets
     * moveFolderOptions.
     */
    override fun getDefaultOptions(data: FileData) : IntArray {
        return if (data.subType == 2) {
            super.getDefaultOptions(data)
        } else {
            val fileExtension = FileUtils.getFileExtension(data.fileName)
            if ("zip" == fileExtension.lowercase())
                FileOptionHelper.moveFolderAlbumOptions
            else
                FileOptionHelper.moveFolderOptions
        }
    }

    override fun moveFilesToFolder(targetFolder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: CancellationSignal) {
        val task = object : ResultTask<ItemSplitFailure>() {
            override fun doInBackground(vararg params: Void?): ItemSplitFailure {
                // The repository is cast to CloudFolderManagerImpl, so any other implementation
                // throws ClassCastException inside doInBackground.
                val repository = CloudApplication.getInstance().appComponent.repository as CloudFolderManagerImpl
                return repository.moveFiles(files, targetFolder.folderId, overwrite)
            }

            override fun onSuccess(moveResult: ItemSplitFailure) {
                // The repository call has already run by this point, so cancelling only suppresses
                // the UI reaction below and does not undo the move.
                if (!cancellationSignal.isCanceled) {
                    fragment.notifyViewDestroyed()
                    // Moved files are reported against the target folder's id; copy asks for a
                    // full refresh instead.
                    callback.onFilesLoaded(targetFolder.folderId, moveResult.files)
                    // The move-specific storage-full, failure and several-items strings go to
                    // showMoveError together with the moved files and failures. Any message it
                    // produces is shown as a short toast.
                    showMoveError(targetFolder, moveResult.files, moveResult.failures, R.string.file_move_fail_storage_full_desc_and, R.string.file_move_fail_desc, R.string.folder_move_except_several_desc, object : MessageCallback<String> {
                        override fun onMessage(msg: String) {
                            CloudToast.showToast(msg, Toast.LENGTH_SHORT)
                        }
                    })
                }
            }

            override fun onErrorCode(errorCode: Int) {
                if (!cancellationSignal.isCanceled) {
                    // On both the success and the error-code paths, notifyViewDestroyed runs
                    // before any other UI reaction.
                    fragment.notifyViewDestroyed()
                    CloudToast.showErrorCode(errorCode, null)
                }
            }
        }
        // The task joins the fragment's group before it starts, so the group holds it for the
        // whole run.
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null)
    }

    override fun copyToFolder(targetFolder: FileData, files: List<FileData>, overwrite: Boolean, cancellationSignal: CancellationSignal) {
        val task = object : ResultTask<ItemSplitPartial>() {
            override fun doInBackground(vararg params: Void?): ItemSplitPartial {
                val res = CloudApplication.getInstance().appComponent.repository as CloudFolderManagerImpl
                // The disk id for the copy comes from the application's preferences, which are
                // cast to CloudPreferenceManager.
                val preferenceManager = (AppContext.application as BaseCloudApplication).appComponent.preferences as CloudPreferenceManager
                val result = res.copyFiles(
                        preferenceManager.diskId,
                        targetFolder.folderId,
                        files,
                        overwrite)
                // A server scan for resource/Copy is requested only when the result code is 0; any
                // other code skips it.
                if (result.result.code == 0) {
                    (AppContext.application as BaseCloudApplication).appComponent.serverScanScheduler.requestScan("resource/Copy")
                }
                return result
            }

            override fun onSuccess(checkCopyResult: ItemSplitPartial) {
                if (!cancellationSignal.isCanceled) {
                    // Unlike move, a successful copy asks the callback for a full refresh, and
                    // does so before notifying the fragment.
                    callback.onRefreshRequested()
                    fragment.notifyViewDestroyed()
                    showMoveError(targetFolder, checkCopyResult.files, checkCopyResult.failures, R.string.file_copy_fail_storage_full_desc_and, R.string.file_copy_fail_desc, R.string.folder_copy_except_several_desc, object : MessageCallback<String> {
                        override fun onMessage(msg: String) {
                            CloudToast.showToast(msg, Toast.LENGTH_SHORT)
                        }
                    })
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
        task.executeParallel(null)
    }
}
