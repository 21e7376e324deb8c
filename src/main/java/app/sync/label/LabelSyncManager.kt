package app.sync.label

import java.util.Observable

/**
 * Keeps track of the label (image keyword) data of the process: CloudLabelImageManager calls
 * initialize once before its first keyword load, and again after its cache was cleared. Each
 * initialisation counts up the generation and tells the observers that the label data starts over.
 */
object LabelSyncManager : Observable() {
    @Volatile
    var generation = 0
        private set

    @Volatile
    var initializedAt = 0L
        private set

    @JvmStatic
    fun initialize() {
        synchronized(this) {
            generation++
            initializedAt = System.currentTimeMillis()
            setChanged()
        }
        notifyObservers(generation)
    }
}
