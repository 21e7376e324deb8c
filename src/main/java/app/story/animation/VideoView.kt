/*
 * Extends BaseView with starting and stopping video and setting a thumbnail bitmap, and it exposes
 * a CloudVideoViewController that may be null.
 */
package app.story.animation

import android.graphics.Bitmap
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController

interface VideoView : BaseView {
    val videoController: CloudVideoViewController?
    fun startVideo()
    fun stopVideo()
    fun setThumbnail(bitmap: Bitmap)
}
