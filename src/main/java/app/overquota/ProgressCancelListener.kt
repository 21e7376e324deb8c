/*
 * Cancel-button handler for the controller's progress dialog: it asks the bound service to cancel
 * and closes the dialog only if that succeeds.
 */
package app.overquota

import android.view.View
import app.util.Utilities

class ProgressCancelListener(private val controller: OverQuotaDeleteController) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (controller.downloadService?.cancelTransfer() == true) {
            Utilities.dismissQuietly(controller.progressDialog)
        }
    }
}
