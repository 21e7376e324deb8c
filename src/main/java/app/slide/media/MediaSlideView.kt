/*
 * Operations a presenter calls to show a slide's image or play its video.
 */
package app.slide.media

import android.graphics.Bitmap
import android.net.Uri

interface MediaSlideView {
    fun showBitmap(bitmap: Bitmap)
    fun showImage()
    fun playVideo(uri: Uri, startTime: Long, endTime: Long)
}
