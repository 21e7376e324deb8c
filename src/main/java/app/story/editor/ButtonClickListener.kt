/*
 * Handles clicks on the four step buttons. onCreate gives each one a fixed index: 0 left rewind, 1
 * left forward, 2 right rewind, 3 right forward. Each click sends the same timespan tap stat event
 * and then calls the matching presenter step.
 */
package app.story.editor

import android.view.View
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

internal class ButtonClickListener(private val activity: BaseVideoDurationSelectActivity<*>, private val buttonIndex: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other index matches no branch, so the click does nothing.
        when (buttonIndex) {
            // Each branch casts action to BaseVideoDurationSelectPresenter, just as the press-hold
            // handlers in onCreate do.
            0 -> {
                (CloudApplication.getInstance().getStatManager() as StatManager).sendEvent(activity.getScreenName(), "timespan", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).rewindLeft()
            }
            1 -> {
                (CloudApplication.getInstance().getStatManager() as StatManager).sendEvent(activity.getScreenName(), "timespan", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).forwardLeft()
            }
            2 -> {
                (CloudApplication.getInstance().getStatManager() as StatManager).sendEvent(activity.getScreenName(), "timespan", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).rewindRight()
            }
            3 -> {
                (CloudApplication.getInstance().getStatManager() as StatManager).sendEvent(activity.getScreenName(), "timespan", "tap")
                (activity.action as BaseVideoDurationSelectPresenter<*>).forwardRight()
            }
        }
    }
}
