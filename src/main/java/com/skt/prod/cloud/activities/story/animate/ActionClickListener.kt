/*
 * Handles taps on the GIF duration screen's back and next app-bar buttons. The constructor fixes
 * which button the listener serves, and onClick logs a tap under the activity's screen name before
 * passing control to the presenter.
 */
package com.skt.prod.cloud.activities.story.animate

import android.view.View
import app.story.editor.BaseVideoDurationSelectPresenter
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

/**
 * activity is typed Any but must be a GifDurationSelectActivity whose action is a
 * BaseVideoDurationSelectPresenter, or the casts throw ClassCastException.
 */
class ActionClickListener(val action: Int, val activity: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any action value other than ID_BACK or ID_NEXT falls through, so a click does nothing.
        when (action) {
            ID_NEXT -> {
                (CloudApplication.getInstance().networkService as StatManager).logEvent((activity as GifDurationSelectActivity).screenName, "next", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).onSelectedDuration()
            }

            ID_BACK -> {
                (CloudApplication.getInstance().networkService as StatManager).logEvent((activity as GifDurationSelectActivity).screenName, "back", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).onClose()
            }
        }
    }

    companion object {
        const val ID_BACK = 0
        const val ID_NEXT = 1
    }
}
