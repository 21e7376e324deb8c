package com.skt.prod.cloud.manager.notice.snackbar

import ui.snackbar.SnackBar
import java.util.LinkedList

/**
 * Holds snack bar messages that a closing screen could not show any more, in arrival order, for
 * a later screen to show.
 */
class PendingSnackbarManager private constructor() {

    class PendingSnackbar(
        val title: String?,
        val message: String,
        val buttonText: String?,
        val clickListener: SnackBar.OnActionListener?
    )

    private val queue = LinkedList<PendingSnackbar>()

    @Synchronized
    fun enqueue(title: String?, message: String, buttonText: String?, clickListener: SnackBar.OnActionListener?) {
        queue.add(PendingSnackbar(title, message, buttonText, clickListener))
    }

    /** Takes out the oldest message, or null when none is waiting. */
    @Synchronized
    fun poll(): PendingSnackbar? = queue.poll()

    companion object {
        @JvmField
        val INSTANCE = PendingSnackbarManager()
    }
}
