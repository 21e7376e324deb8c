package album.view

import com.skt.prod.cloud.activities.story.album.AlbumActivity

class HideRunnable(val holder: AlbumActivity.FastScrollerController) : Runnable {
    override fun run() {
        // The flag stops a repeat run from restarting the fade once hidden.
        if (holder.visible) {
            holder.animator.cancel()
            holder.visible = false
            holder.animator.alpha(0f).start()
        }
    }
}
