/*
 * Forwards every tap on the view it is attached to into the activity's back-press handling.
 */
package app.contact.model

import android.view.View
import com.skt.prod.cloud.activities.phone.PhoneDataListActivity

class BackClickListener(val activity: PhoneDataListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
