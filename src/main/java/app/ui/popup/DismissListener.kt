/*
 * When a dialog is dismissed, clears the shared popup-showing flag, then calls the optional
 * consumer with true.
 */
package app.ui.popup

import android.content.DialogInterface
import app.common.CollectionUtil

class DismissListener(val consumer: ((Boolean) -> Unit)?) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        CollectionUtil.isPopupShowing = false
        consumer?.invoke(true)
    }
}
