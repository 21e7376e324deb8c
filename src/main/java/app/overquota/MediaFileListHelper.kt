/*
 * Adapts the over-quota delete flow to media items. loadMediaList converts each MediaData to
 * FileData for checkAndDelete and keeps the original list and callback. When the flow finishes or
 * fails, the hooks map the reported FileData back to the stored MediaData by matching fileId to
 * the server file id, and pass the matches to the callback. They also broadcast an image and video
 * change, and completed downloads have their cache entries removed through the DAO.
 */
package app.overquota

import android.app.Activity
import app.cloud.dao.MediaDao
import app.receiver.ImageVideoReceiver
import app.util.CloudUtils.removeCachedEntry
import app.base.activity.ToolbarBaseActivity as BaseAppCompatActivity
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData

class MediaFileListHelper(appCompatActivity: Activity, private val mediaDAO: MediaDao) :
    OverQuotaDeleteController(appCompatActivity as BaseAppCompatActivity) {
    private var callback: ((Boolean, List<MediaData>) -> Unit)? = null
    /**
     * Kept so the hook results can be returned as MediaData; while it is still null, the hooks
     * skip the callback.
     */
    private var mediaList: List<MediaData>? = null

    fun loadMediaList(serverMediaDataList: List<MediaData>, callback: ((Boolean, List<MediaData>) -> Unit)?) {
        this.mediaList = serverMediaDataList
        this.callback = callback
        val list = ArrayList<FileData>()
        for (next in serverMediaDataList) {
            list.add(next.toFileData())
        }
        checkAndDelete(list)
    }

    override fun onDownloadFinished(bool: Boolean, downloadAndDeleteSuccessList: List<FileData>) {
        super.onDownloadFinished(bool, downloadAndDeleteSuccessList)
        // Results come from the stored list, so they keep its order: for stored ids A, B, C and a
        // success list C, A, the callback gets A, C.
        this.mediaList?.filter { mediaData ->
            downloadAndDeleteSuccessList.any { fileData -> fileData.fileId == mediaData.getServerFileId() } }?.let {
            this.callback?.invoke(true, it)
        }
        // Sent even when there is no list or callback, so listeners refresh after every finish.
        ImageVideoReceiver.sendImageVideoChangedBroadcast()
    }

    override fun onDeleteFailed(i: Int, failedList: List<FileData>, downloadAndDeleteSuccessList: List<FileData>) {
        super.onDeleteFailed(i, failedList, downloadAndDeleteSuccessList)
        this.mediaList?.filter { mediaData ->
            downloadAndDeleteSuccessList.any { fileData -> fileData.fileId == mediaData.getServerFileId() } }?.let {
            // False marks the failure path, but the items that did succeed are still delivered.
            this.callback?.invoke(false, it)
        }
        ImageVideoReceiver.sendImageVideoChangedBroadcast()
    }

    override fun onDownloadCompleted(downloadCompletedList: List<FileData>) {
        try {
            // Removes the cache entry of each stored item whose server id appears among the
            // completed downloads.
            this.mediaList?.forEach { mediaData ->
                if (downloadCompletedList.any { fileData -> fileData.fileId == mediaData.getServerFileId() }) {
                    removeCachedEntry(this.mediaDAO, mediaData.getUniqueId())
                }
            }
        } catch (e: InterruptedException) {
            // interrupted while removing cached entries; ignored
        }
    }
}
