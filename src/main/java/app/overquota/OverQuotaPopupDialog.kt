/*
 * Shows a full-screen-styled popup about exceeded quota that can only be left through its detail
 * button. That button logs a stat event, dismisses the popup and opens the notice screen.
 * Screen-view statistics follow the window's focus.
 */
package app.overquota

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import app.util.Utilities

class OverQuotaPopupDialog(activity: Activity, canDelete: Boolean) :
    Dialog(activity, R.style.PromotionPopupDialogStyle) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Neither back presses nor outside touches close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.overquota_popup_dialog)
        findViewById<TextView>(R.id.detailButton).run {
            setText(R.string.overquota_category_expand)
            setOnClickListener {
                (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent("overpopup", "moreinfo", "tap")
                // Dismisses the popup before launching the activity, so the popup is not left
                // behind under the notice screen.
                Utilities.dismissQuietly(this@OverQuotaPopupDialog)
                OverQuotaNoticeActivity.start(activity)
            }
        }
    }

    /**
     * Starts the "overpopup" screen view when the window gains focus and ends it when focus is
     * lost. Only time in the foreground is counted, and the count resumes if focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            (CloudApplication.getInstance().getNetworkService() as StatManager).startScreenView("overpopup")
        } else {
            (CloudApplication.getInstance().getNetworkService() as StatManager).endScreenView("overpopup")
        }
    }

}
