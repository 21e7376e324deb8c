package app.action

import android.app.Activity

/**
 * Runs a list row's action for the screen that shows it: on that activity's UI thread, and not at
 * all once the activity is gone or finishing.
 */
object ActivityActionRunner {

    fun run(activity: Activity?, action: Runnable) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.runOnUiThread(action)
    }
}
