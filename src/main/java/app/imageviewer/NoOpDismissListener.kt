/*
 * Dismiss listener that does nothing when a dialog is dismissed.
 */
package app.imageviewer

import android.content.DialogInterface

object NoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // no operation
    }
}
