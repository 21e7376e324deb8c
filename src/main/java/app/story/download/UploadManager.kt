package app.story.download

import app.transfer.task.TransferTask
import app.transfer.task.UploadItem

/**
 * Entry point for queueing uploads; the work is done by [CloudTransferManager].
 */
object UploadManager {

    /** Queues the tasks under [kind]; with [deleteRetry] earlier failed copies are replaced. */
    @JvmStatic
    @JvmOverloads
    fun enqueue(kind: TransferTask.Kind, tasks: List<TransferTask>, deleteRetry: Boolean = false): Boolean =
        CloudTransferManager.getInstance().enqueue(kind, tasks, deleteRetry)

    /**
     * Cancels every queued automatic upload of one file type (its auto-save setting changed).
     * Returns how many were cancelled.
     */
    @JvmStatic
    fun clearUploads(category: UploadItem.FileType): Int {
        val manager = CloudTransferManager.getInstance()
        manager.awaitInit()
        val ids = synchronized(manager.transferMap) {
            manager.transferMap.filter { (_, task) ->
                task.kind == TransferTask.Kind.AUTO_UPLOAD && (task as? UploadItem)?.fileType == category
            }.keys.toList()
        }
        var count = 0
        for (id in ids) {
            if (manager.cancel(TransferTask.Kind.AUTO_UPLOAD, id)) {
                count++
            }
        }
        return count
    }

    /** With nothing new to queue, lets the automatic uploads already waiting start. */
    @JvmStatic
    fun flushPending() {
        val manager = CloudTransferManager.getInstance()
        synchronized(manager.lock) {
            manager.checkIdle()
        }
    }
}
