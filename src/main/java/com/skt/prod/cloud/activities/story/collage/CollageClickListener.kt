/*
 * Handles clicks for CollageActivity by kind. Kind 0, used by missing-image tiles, asks the
 * presenter's view for the prompt from showPrompt. Kind 1 switches the list between the frame and
 * filter tabs according to the clicked view's id, and logs a stat event for each tab tap. Views
 * are reached through the activity's presenter, so clicks made while it is null do nothing.
 */
package com.skt.prod.cloud.activities.story.collage

import android.view.View
import app.story.collage.create.CollagePresenterImpl
import app.story.collage.create.CollageView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class CollageClickListener(private val kind: Int, private val activity
: CollageActivity) :
        View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            val presenter: CollagePresenterImpl? = activity.presenter as CollagePresenterImpl?
            val view: CollageView? = presenter?.view
            view?.showPrompt()
            return
        }
        // Any kind other than 0 or 1 throws.
        if (kind != 1) {
            throw NullPointerException()
        }
        // Clicks on any other view id are ignored.
        when (v.id) {
            R.id.tv_frame -> {
                (CloudApplication.getInstance().getStatLogger() as StatManager)
                        .logEvent(activity.screenName, "frametab", "tap")
                val presenter: CollagePresenterImpl? = activity.presenter as CollagePresenterImpl?
                val view = presenter?.view
                if (view != null) {
                    view.showRetry()
                }
            }
            R.id.tv_filter -> {
                (CloudApplication.getInstance().getStatLogger() as StatManager)
                        .logEvent(activity.screenName, "filtertab", "tap")
                val presenter: CollagePresenterImpl? = activity.presenter as CollagePresenterImpl?
                val view: CollageView? = presenter?.view
                view?.showMessage()
            }
        }
    }

}
