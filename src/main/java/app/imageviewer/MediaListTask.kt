/*
 * Function object that sends a one-item media list to CollectionUtil.processMediaList for the
 * activity; the result goes to MediaTaskCallback, which reaches the activity through this task.
 */
package app.imageviewer

import app.common.CollectionUtil
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData

class MediaListTask(private val mediaData: MediaData, val activity: ImageVideoViewerActivity) : () -> Unit {
    override fun invoke() {
        CollectionUtil.processMediaList(
            activity,
            ArrayList<MediaData>().apply { add(mediaData) },
            MediaTaskCallback<Int>(this)
        )
    }
}
