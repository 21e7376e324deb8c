package app.imageviewer

import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData

/**
 * What DeleteConfirmListener needs from the dialog it answers: the viewer that asked, and the
 * media to download.
 */
interface DownloadConfirmTarget {
    val activity: ImageVideoViewerActivity
    val mediaData: MediaData
}
