/*
 * Result handler for MediaListTask: if the activity is not finishing or destroyed, a result of 0
 * marks the viewer data changed, and the progressKey blocking progress is dismissed either way.
 */
package app.imageviewer

import app.media.cache.ResultCallback
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity

class MediaTaskCallback<T>(private val task: MediaListTask) : ResultCallback<Int> {
    override fun onResult(result: Int?) {
        if (!task.activity.isFinishingOrDestroyed) {
            if (result != null && result == 0) task.activity.imageVideoDataObject.isChanged = true
            task.activity.dismissBlocking(task.activity.progressKey)
        }
    }
}
