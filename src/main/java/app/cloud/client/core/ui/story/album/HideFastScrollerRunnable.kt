package app.cloud.client.core.ui.story.album

import com.skt.prod.cloud.activities.story.album.AlbumActivity

/**
 * Fades the album's fast-scroll handle out after it has been idle, unless it is being dragged.
 */
class HideFastScrollerRunnable(private val controller: AlbumActivity.FastScrollerHandleController) : Runnable {
    override fun run() {
        if (controller.isDragging) {
            return
        }
        controller.isShown = false
        controller.animator.cancel()
        controller.animator.alpha(0.0f).start()
    }
}
