/*
 * Hides the fast-scroller handle: if the handle is shown, it cancels the animator, marks the
 * handle hidden and fades its alpha to 0.
 */
package album.view

import com.skt.prod.cloud.activities.story.album.AlbumActivity

class HideRunnable(val holder: AlbumActivity.FastScrollerHandleController) : Runnable {
    override fun run() {
        if (holder.isShown) {
            holder.animator.cancel()
            holder.isShown = false
            holder.animator.alpha(0f).start()
        }
    }
}
