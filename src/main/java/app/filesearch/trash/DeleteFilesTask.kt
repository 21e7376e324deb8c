/*
 * Deletes the selected media on the over-quota screen in the background, then refreshes the
 * screen. onPreExecute shows a blocking dialog. doInBackground sends the selected files to the
 * repository's delete call, removes the files that failed from its list, and clears the cache and
 * slot loader entries for the files that remain. onSuccess or onErrorCode then unregisters and
 * updates the UI. deletedCount and totalSize are written in doInBackground and read by the toast
 * in onSuccess.
 */
package app.filesearch.trash

import app.common.CollectionUtil
import android.annotation.SuppressLint
import android.widget.Toast
import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.receiver.ImageVideoReceiver
import app.toast.CloudToast
import app.util.CloudUtils
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import app.util.ResultTask

@SuppressLint("StaticFieldLeak")
class DeleteFilesTask(val fragment: OverQuotaFragment, val items: java.util.ArrayList<MediaData>) : ResultTask<TrashResults.ItemSplitResult>() {
    /**
     * These hold the number and total bytes of the selected files, reduced for failures; onSuccess
     * shows both in its toast.
     */
    var deletedCount: Int = 0
    var totalSize: Long = 0

    /**
     * Unregisters and shows a toast for the error code; nothing is removed from the view on this
     * path.
     */
    override fun onErrorCode(i: Int) {
        fragment.unregisterFromActivity()
        CloudToast.showErrorCode(i, null)
    }

    /**
     * Refreshes the view in this order, then shows a toast built from deletedCount and the
     * formatted totalSize.
     */
    override fun onSuccess(result: TrashResults.ItemSplitResult) {
        fragment.torvoTroView.removeItems(items)
        fragment.unregisterFromActivity()
        fragment.reloadBrowser()
        fragment.onSlotsChanged()
        CloudToast.showToast(
                fragment.getString(R.string.delete_clear_storage_format_and, deletedCount,
                        Utilities.formatFileSize(totalSize)), Toast.LENGTH_SHORT)
    }

    /**
     * Example: selected files of 10, 20 and 30 bytes give 3 and 60; if the 20-byte file fails with
     * a count other than 51205, the totals become 2 and 40.
     */
    override fun doInBackground(vararg params: Void?): TrashResults.ItemSplitResult {
        val list: java.util.ArrayList<FileData> = java.util.ArrayList<FileData>()
        items.iterator().forEach {
            // Only selected items are sent to delete; unselected items are skipped and not
            // counted.
            if (fragment.torvoTroView.selectionState.isSelected(it)) {
                val fileData = it.toFileData()
                list.add(fileData)
                totalSize += fileData.fileSize
                deletedCount++
            }
        }
        // The cast needs itemRepository to be a CloudFolderManagerImpl, or it throws
        // ClassCastException.
        val result = (fragment.itemRepository as CloudFolderManagerImpl).delete(list, true)
        // Cleanup runs only when the overall code is 0; otherwise the result is returned with the
        // totals still covering every selected file.
        if (result.result.code == 0) {
            if (!CollectionUtil.isEmpty(result.failures)) {
                val failures = result.failures
                // Files that failed to delete (other than code 51205) keep their cached entries
                failures.iterator().forEach {
                    // Failures with this count stay in list and are still counted and cleared; for
                    // the others, the first file with a matching fileId is removed and its size
                    // and count are subtracted.
                    if (it.count != 51205) {
                        val iterator = list.iterator()
                        var data: FileData? = null
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.fileId == it.file.fileId) {
                                data = next
                                break
                            }
                        }
                        if (data != null) {
                            totalSize -= data.fileSize
                            deletedCount--
                            list.remove(data)
                        }
                    }
                }
            }

            // Each remaining file's local media is looked up by server id; files with no local
            // media are skipped.
            for (fileData in list) {
                val media = fragment.mediaDAO.getMediaByServerId(fileData.fileId)
                if (media != null) {
                    CloudUtils.removeCachedEntry(fragment.mediaDAO, media.uniqueId)
                }
            }
            // Only passed items whose fileId is still in list are removed from the slot loader.
            fragment.slotLoader.removeMediaList(java.util.ArrayList(items.filter { m -> list.any { it.fileId == m.toFileData().fileId } }))
            ImageVideoReceiver.sendImageVideoChangedBroadcast()
        }
        return result
    }

    override fun onPreExecute() {
        fragment.showBlockingDialog(false, null)
    }
}
