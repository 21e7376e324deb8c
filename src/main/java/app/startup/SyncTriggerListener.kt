/*
 * Ignores permission changes until storage permissions are held. It then unregisters itself so it
 * fires once, and enqueues the media and document sync triggers.
 */
package app.startup

import app.permission2.PermissionManager
import com.skt.prod.cloud.workers.DocumentSyncWorker
import com.skt.prod.cloud.workers.MediaSyncWorker

class SyncTriggerListener : PermissionManager.PermissionCallback {
    override fun onPermissionChanged() {
        if (PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
            PermissionManager.Holder.INSTANCE.unregister(PermissionManager.storagePermissions, this)
            MediaSyncWorker.enqueueTrigger()
            DocumentSyncWorker.enqueueTrigger()
        }
    }
}
