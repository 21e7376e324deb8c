/*
 * Activity built on BaseActivity, with a companion requireActivity(Activity) helper.
 */
package app.ui.activity

import android.app.Activity
import app.base.activity.BaseActivity

class AppActivity: BaseActivity() {
    companion object {
        fun requireActivity(activity: Activity) {
        }
    }
}
