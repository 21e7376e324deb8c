/*
 * Handles a tap on a filter thumbnail. It logs a stat event, then, if the adapter has a click
 * listener, marks the tapped position as selected and redraws the list. Through the
 * GifEditActivity's presenter it shows the filter stored at that position, or a plain
 * GPUImageFilter when none is stored.
 */
package app.gif.edit

import android.view.View
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import com.skt.prod.cloud.activities.story.animate.GifEditActivity
import com.skt.prod.cloud.activities.story.animate.GifEditActivity.ThumbnailAdapter
import com.skt.prod.cloud.activities.story.animate.GifEditActivity.ThumbnailClickListener
import com.skt.prod.cloud.activities.story.animate.GifEditActivity.ThumbnailHolder
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

internal class FilterClickListener(
		private val adapter: ThumbnailAdapter,
		private val holder: ThumbnailHolder)
: View.OnClickListener {

	override fun onClick(view: View?) {
		val networkService = CloudApplication
				.getInstance().getNetworkService() as StatManager
		// This is logged before the listener check, so every tap is counted.
		networkService.logEvent("story.addgif.filter", "pickfilter", "tap")

		val listener = adapter.clickListener
		if (listener != null) {
			val clickedIndex = holder.position
			// The listener is the activity's own; the activity is the context of the clicked cell.
			val parentActivity = view!!.context as GifEditActivity
			val parentAdapter = adapter
			parentAdapter.selectedIndex = clickedIndex
			parentAdapter.notifyDataSetChanged()

			val editPresenter: GifEditPresenter? = parentActivity.editPresenter
			if (editPresenter != null) {
				// A null entry shows an unfiltered GPUImageFilter and leaves paused as it was;
				// only a stored filter sets paused to true.
				val filter: GPUImageFilter? = editPresenter.filterInstances.get(clickedIndex)
				if (filter != null) {
					editPresenter.viewRef.get()?.showFilter(filter)
					editPresenter.paused = true

				} else {
					val noFilter: GPUImageFilter = GPUImageFilter()
					editPresenter.viewRef.get()?.showFilter(noFilter)
				}
			}
		}
	}
}
