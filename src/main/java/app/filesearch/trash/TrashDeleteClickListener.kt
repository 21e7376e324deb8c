/*
 * Deletes the given files when a dialog button is pressed, running the work as a background
 * ResultTask held in the fragment's task group. The background step deletes through the repository
 * and drops most reported failures from the file list and from the shared size and count refs. It
 * then clears cached media for the files that remain and asks the view model to fetch the quota
 * again. The success callback reads those refs, already adjusted, for its toast.
 */
package app.filesearch.trash

import app.common.CollectionUtil
import android.content.DialogInterface
import android.widget.Toast
import app.api.request.OperationResult
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.di.activities.AppComponent
import app.receiver.ImageVideoReceiver
import app.toast.CloudToast
import app.util.CloudUtils
import app.util.ResultTask
import app.util.Utilities
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import kotlin.jvm.internal.Ref

class TrashDeleteClickListener(
    val fragment: OverQuotaNoticeFragment,
    val files: ArrayList<FileData>,
    val totalBytes: Ref.LongRef,
    val count: Ref.IntRef
) : DialogInterface.OnClickListener {
    /**
     * The task is added to the fragment's group before executeParallel starts it, and the same
     * steps run whichever button was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        val task = object : ResultTask<OperationResult>() {
            override fun onSuccess(result: OperationResult) {
                fragment.unregisterFromActivity()
                // The toast reads totalBytes and count after doInBackground has adjusted them, so
                // it reports only the files still in the deleted list.
                CloudToast.showToast(
                    fragment.getString(
                        R.string.delete_clear_storage_format_and,
                        count.element,
                        Utilities.formatFileSize(totalBytes.element)
                    ),
                    Toast.LENGTH_SHORT)
            }

            override fun onPreExecute() {
                fragment.showBlockingDialog(false, null)
            }

            override fun onErrorCode(errorCode: Int) {
                fragment.unregisterFromActivity()
                CloudToast.showErrorCode(errorCode, null)
            }

            // Nothing after the delete call runs unless the result code is 0; the result is
            // returned either way for the task to dispatch.
            override fun doInBackground(vararg params: Void?): OperationResult {
                val fm = (CloudApplication.getInstance().preferences as AppComponent).repository
                val result = (fm as CloudFolderManagerImpl).delete(files, true)
                if (result.result.code == 0) {
                    if (!CollectionUtil.isEmpty(result.failures)) {
                        // 51205 이외의 실패 항목은 삭제 목록과 합계에서 뺀다.
                        result.failures.forEach {
                            val deletedFile = it.file
                            // Only failures whose count is 51205 stay in the list; each other
                            // failure removes the first file with the same fileId.
                            if (it.count != 51205) {
                                val fileData = files.find { it.fileId == deletedFile.fileId }
                                if (fileData != null) {
                                    files.remove(fileData)
                                    // These refs come from the caller, so the caller sees the same
                                    // changes. Example: 300 bytes and 3 files with one 100-byte
                                    // failure leaves 200 bytes and 2 files.
                                    totalBytes.element -= fileData.fileSize
                                    count.element--
                                }
                            }
                        }
                    }

                    val mediaDao = (CloudApplication.getInstance().preferences as AppComponent).mediaDao
                    // Each remaining file whose server id maps to a local media record has that
                    // record's cached entry removed by its uniqueId.
                    files.forEach {
                        val byServerId = mediaDao.getMediaByServerId(it.fileId)
                        if (byServerId != null) {
                            CloudUtils.removeCachedEntry(mediaDao, byServerId.uniqueId)
                        }
                    }

                    // After the cache cleanup, the image/video change broadcast goes out and the
                    // view model is asked for the storage quota again.
                    ImageVideoReceiver.sendImageVideoChangedBroadcast()
                    fragment.viewModel.getStorageQuota()
                }

                return result
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel(null)
    }
}
