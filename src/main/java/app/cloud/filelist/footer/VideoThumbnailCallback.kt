/*
 * Handles the outcome of a video thumbnail load for a FileItemViewHolder. A result hides the type
 * icon, shows the duration label and fills it from the FileData's duration, while a cancel falls
 * back to the type icon.
 */
package app.cloud.filelist.footer

import android.view.View
import app.animation.BitmapData
import app.content.model.MediaCategory
import app.util.TimeUtils
import com.skt.prod.cloud.model.FileData
import e.a.a.a.b.v.callback.FetchCallback

/**
 * 동영상 썸네일 콜백
 */
class VideoThumbnailCallback(
  private val holder: FileItemViewHolder,
  private val item: FileData,
  private val fileType: MediaCategory
) : FetchCallback {
  
  override fun onResult(bitmapData: BitmapData) {
    holder.iconView.visibility = View.GONE
    holder.videoIcon.visibility = View.VISIBLE
    val videoPlayTime = item.duration
    
    // A non-zero duration is divided by 1000 before formatting, so 90500 becomes 90. A zero
    // duration sets empty text, so a label from an earlier item is not left showing.
    if (videoPlayTime != 0L) {
      holder.videoIcon.text = TimeUtils.formatDuration((videoPlayTime / 1000).toInt())
    } else {
      holder.videoIcon.text = ""
    }
  }
  
  override fun onCancel() {
    FileItemViewHolder.applyTypeIcon(holder, fileType)
  }
}
