/*
 * Fetch callback for a movie thumbnail: a result shows the running-time label and a cancel hides
 * it.
 */
package app.story.feed.viewholder

import app.animation.BitmapData
import e.a.a.a.b.v.callback.FetchCallback

class MovieLoadListener(private val holder: MovieHolder) : FetchCallback {

    override fun onResult(result: BitmapData?) {
        holder.setRunningTimeVisible(true)
    }

    override fun onCancel() {
        holder.setRunningTimeVisible(false)
    }
}
