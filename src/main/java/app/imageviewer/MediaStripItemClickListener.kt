package app.imageviewer

import app.media.gallery.MediaStripView.OnItemClickListener
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity

/**
 * Routes strip item clicks to the viewer activity.
 */
class MediaStripItemClickListener(private val activity: ImageVideoViewerActivity) :
    OnItemClickListener
