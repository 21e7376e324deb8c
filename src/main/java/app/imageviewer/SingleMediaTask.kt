/*
 * Sends one media item to CollectionUtil.processMedia with the activity's clubApi and mediaDao,
 * and reports the outcome to SingleMediaTaskCallback.
 */
package app.imageviewer

import app.common.CollectionUtil
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData
import java.util.Collections

class SingleMediaTask(private val mediaData: MediaData?, val activity: ImageVideoViewerActivity) : () -> Unit {
    override fun invoke() {
        val clubService = activity.clubApi
        val mediaDao = activity.mediaDao
        val callback = SingleMediaTaskCallback<Int>(this)
        // With null media data nothing is started, so the callback is created but never called.
        if (mediaData != null) {
            CollectionUtil.processMedia(clubService, mediaDao, activity, Collections.singletonList(mediaData), callback)
        }
    }
}
