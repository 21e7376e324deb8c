package app.ui.activity

import android.app.Activity
import android.content.Intent
import com.skt.prod.cloud.activities.main.HomeGMActivity

/**
 * Starts the app's screens from places that hold only an activity.
 */
class ActivityLauncher {
    companion object {
        /** Brings the home screen to the front, reusing a running instance. */
        fun openHome(activity: Activity) {
            val intent = Intent(activity, HomeGMActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }
}
