/*
 * On the main thread, marks the shared state enabled, empties its keyword list, then notifies
 * every image callback.
 */
package app.label.cache

class NotifyCallbacksTask(private val manager: CloudLabelImageManager) : Runnable {

    override fun run() {
        val stats = manager.state
        stats.enabled = true
        stats.list.clear()
        CloudLabelImageManager.notifyCallbacks(manager)
    }
}
