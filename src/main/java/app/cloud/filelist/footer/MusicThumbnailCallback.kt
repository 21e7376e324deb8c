/*
 * Handles the outcome of a music thumbnail load for a FileItemViewHolder. A result hides the type
 * icon, and a cancel falls back to the stored category's type icon.
 */
package app.cloud.filelist.footer

import android.view.View
import app.animation.BitmapData
import app.content.model.MediaCategory
import e.a.a.a.b.v.callback.FetchCallback

/**
 * 음악 썸네일 콜백
 */
class MusicThumbnailCallback(
  private val holder: FileItemViewHolder,
  private val fileType: MediaCategory
) : FetchCallback {
  
  /**
   * A loaded music thumbnail simply hides the type icon, leaving the thumbnail view to show the
   * bitmap.
   */
  override fun onResult(bitmapData: BitmapData) {
    holder.iconView.visibility = View.GONE
  }
  
  override fun onCancel() {
    FileItemViewHolder.applyTypeIcon(holder, fileType)
  }
}
