/*
 * Routes plain, dismissable and action messages from the transfer receiver to the Callback that
 * each subclass supplies. When that callback is null, the message is dropped.
 */
package app.notification

import app.callback.Callback

abstract class SnackbarReceiver : TransferNotificationReceiver() {
    override fun showMessage(message: String) {
        snackbar?.onError(message)
    }

    override fun showDismissableMessage(message: String, showing: Boolean) {
        snackbar?.onDismissableMessage(message)
    }

    override fun showActionMessage(idx: Long, id: Long, message: String, action: String) {
        snackbar?.onResult(idx, id, message, action)
    }

    abstract val snackbar: Callback?
}
