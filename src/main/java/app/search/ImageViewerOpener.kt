package app.search

import android.app.Activity
import app.media.cursor.MediaCursor
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData

/**
 * Opens the photo viewer on [cursor] at [position] (the tapped item, [shownItem]) when run. Kept
 * as a Runnable so the caller can decide when the viewer may open.
 */
class ImageViewerOpener(
    private val activity: Activity,
    private val cursor: MediaCursor<*>,
    private val position: Int,
    private val shownItem: MediaData
) : Runnable {

    override fun run() {
        ImageVideoViewerActivity.start(activity, null, cursor, position, shownItem, true)
    }
}
