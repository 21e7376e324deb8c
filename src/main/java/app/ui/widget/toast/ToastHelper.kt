package app.ui.widget.toast

import app.toast.CloudToast

/**
 * Shows a toast from a string resource through CloudToast.
 */
object ToastHelper {

    @JvmStatic
    fun show(resId: Int, duration: Int) {
        CloudToast.showResource(resId, duration)
    }
}
