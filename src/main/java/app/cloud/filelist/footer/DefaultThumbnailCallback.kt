/*
 * Handles the outcome of an image thumbnail load for a FileItemViewHolder. A result hides the type
 * icon, and a cancel shows the type icon for the stored category through applyTypeIcon.
 */
package app.cloud.filelist.footer

import android.view.View
import app.animation.BitmapData
import app.content.model.MediaCategory
import e.a.a.a.b.v.callback.FetchCallback

/**
 * 기본 썸네일 콜백 (이미지)
 */
class DefaultThumbnailCallback(
  private val holder: FileItemViewHolder,
  private val fileType: MediaCategory
) : FetchCallback {
  
  override fun onResult(data: BitmapData) {
    holder.iconView.visibility = View.GONE
  }
  
  override fun onCancel() {
    FileItemViewHolder.applyTypeIcon(holder, fileType)
  }
}
