package app.gif.edit

import android.view.View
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
		// The tap is tracked before the listener check, so it is counted even when nothing is
		// selected.
		val networkService = CloudApplication
				.getInstance().getNetworkService() as StatManager
		networkService.trackEvent("story.addgif.filter", "pickfilter", "tap")

		val listener = adapter.listener
		if (listener != null) {
			val clickedIndex = holder.position
			val parentActivity =
					(listener as (ThumbnailClickListener)).outer
			val parentAdapter = parentActivity.thumbnailAdapter
			parentAdapter.selectedIndex = clickedIndex
			// Redraws the thumbnails so the new selection shows.
			parentAdapter.notifyDataSetChanged()

			val editPresenter: GifEditPresenter? =
					parentActivity.presenter as GifEditPresenter?
			if (editPresenter != null) {
				// A stored filter pauses playback. With none at this index, a new default filter
				// is shown and paused is left unchanged.
				val filter: c0.a.a.a.a.b? = editPresenter.filterInstances.get(clickedIndex)
				if (filter != null) {
					editPresenter.viewRef.get()?.showFilter(filter)
					editPresenter.paused = true

				} else {
					val noFilter: c0.a.a.a.a.b = c0.a.a.a.a.b()
					editPresenter.viewRef.get()?.showFilter(noFilter)
				}
			}
		}
	}
}
