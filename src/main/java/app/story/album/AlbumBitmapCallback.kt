/*
 * Fills one cell of an AlbumImageView when a fetch ends: the bitmap on a result, or the view's
 * missing drawable on cancel.
 */
package app.story.album

import app.animation.BitmapData
import e.a.a.a.b.v.callback.FetchCallback
import com.skt.prod.cloud.activities.story.album.view.AlbumImageView
import com.skt.prod.cloud.model.story.AlbumProperty

internal class AlbumBitmapCallback(
        private val position: Int,
        private val view: AlbumImageView,
        property: AlbumProperty,
        private val showBadage: Boolean,
        private val badageIndex: Int,
        private val badageCount: Int) : FetchCallback {

	override fun onCancel() {
		view.drawCellPlaceholder(position, view.missingDrawable)
		// Both paths draw the badge text, but only on the badge cell and only when showBadage is
		// set; a badageCount of 10 shows "+4".
		if (showBadage && position == badageIndex) {
			view.drawCellText(position, "+" + (badageCount - 6))
		}
	}

	override fun onResult(bitmapImageData: BitmapData) {
		AlbumImageView.drawBitmapOn(view, position, bitmapImageData.bitmap)
		if (showBadage && position == badageIndex) {
			view.drawCellText(position, "+" + (badageCount - 6))
		}
	}
}
