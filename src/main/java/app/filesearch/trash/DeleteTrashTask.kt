/*
 * Deletes the selected files in the background through the folder manager, then updates the owning
 * fragment's list and shows a toast with the outcome. onPreExecute shows the loading view.
 * doInBackground works off the main thread and fills three fields. onSuccess later reads those
 * fields on the main thread to pick one of three toasts. On an error code, onErrorCode unregisters
 * the fragment and shows that code instead.
 */
package app.filesearch.trash

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.cloud.files.api.TrashResults.ItemSplitResult as DeleteTrashResult
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.common.CollectionUtil
import app.toast.CloudToast
import app.util.ResultTask
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

@SuppressLint("StaticFieldLeak")
internal class DeleteTrashTask(
        private val owner: FileSearchFragment,
        private val selectedList: ArrayList<FileData>
) : ResultTask<DeleteTrashResult>() {

    /**
     * These stay 0 and null unless the delete call returns code 0, so a failed call reaches
     * onSuccess, if at all, as the "delete failed" toast.
     */
    private var deletedCount = 0
    private var freedSize: Long = 0
    private var failedList: ArrayList<FileData>? = null

    override fun onPreExecute() {
        owner.showLoading(false, null)

    }

    override fun doInBackground(vararg params: Void?): DeleteTrashResult {
        // The cast throws ClassCastException unless the injected repository is a
        // CloudFolderManagerImpl.
        val result: DeleteTrashResult = (owner.folderRepository as CloudFolderManagerImpl).delete(selectedList, true)
        if (result.result.code == 0) {
            val successFiles = ArrayList<FileData>()
            if (!CollectionUtil.isEmpty(result.successes)) {
                successFiles.addAll(result.successes)

            }
            if (!CollectionUtil.isEmpty(result.failures)) {
                for (failure in result.failures) {
                    // Failures whose count equals 51205 are counted with the successes, so they
                    // add to deletedCount and freedSize.
                    if (failure.count == 51205) {
                        successFiles.add(failure.file)
                    }
                }

            }
            deletedCount = successFiles.size
            freedSize = FileData.totalFileSize(successFiles)
            // failedList holds this same list of removed files; onSuccess compares its size
            // with the selection.
            failedList = successFiles

        }
        return result

    }

    override fun onErrorCode(errorCode: Int) {
        owner.unregisterFromActivity()
        CloudToast.showErrorCode(errorCode, null)

    }

    override fun onSuccess(deleteTrashResult: DeleteTrashResult) {
        owner.unregisterFromActivity()
        // Every selected file is taken off the list, whatever its own outcome. The selection and
        // the views are then refreshed so the title and the load-more check see the shorter list.
        owner.removeFiles(selectedList)

        owner.selectedItems.clear()
        owner.onRowsUpdated()
        owner.updateSelectionTitle()
        owner.refreshSelectionState()
        owner.checkLoadMore(owner.recyclerView.layoutManager as LinearLayoutManager)
        // Example: 5 files selected. A list of 0 gives the fail toast, a list of 3 gives the
        // partial toast, and a list of 5 gives the count and freed-size message.
        if (CollectionUtil.isEmpty(failedList)) {
            CloudToast.showResource(R.string.delete_fail_desc, Toast.LENGTH_SHORT)

        } else if ((failedList?.size ?: 0) < selectedList.size) {
            CloudToast.showResource(R.string.delete_complete_except_fail_desc, Toast.LENGTH_SHORT)

        } else {
            val message: String = owner.getString(
                    R.string.delete_clear_storage_format_and, deletedCount, Utilities.formatFileSize(freedSize))

            CloudToast.showToast(message, Toast.LENGTH_SHORT)

        }

    }
}
