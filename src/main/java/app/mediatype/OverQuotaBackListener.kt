/*
 * Click listener that forwards every click to the notice activity's back handling.
 */
package app.mediatype

import android.view.View
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity

class OverQuotaBackListener(val activity: OverQuotaNoticeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
