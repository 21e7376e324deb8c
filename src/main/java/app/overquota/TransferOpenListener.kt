/*
 * Snackbar action that dismisses the controller activity's snackbar and, unless that activity is
 * finishing, opens the transfer screen on tab index 2.
 */
package app.overquota

import app.base.activity.BaseActivity
import ui.snackbar.SnackBar
import com.skt.prod.cloud.activities.transfer.TransferContentActivity

class TransferOpenListener(private val controller: OverQuotaDeleteController) : SnackBar.OnActionListener {
    override fun onAction(baseActivity: BaseActivity) {
        controller.baseAppCompatActivity.dismissSnackbar()
        if (!controller.baseAppCompatActivity.isFinishing) {
            TransferContentActivity.launchWithTab(controller.baseAppCompatActivity, 2, true)
        }
    }
}
