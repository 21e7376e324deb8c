package app.search

import app.media.cache.LoadRequest
import app.media.cursor.MediaCursor
import com.skt.prod.cloud.model.MediaData

/**
 * This is the view side of the search result screen. It covers list loading, item updates, empty
 * and error states, and navigation to other screens.
 */
interface SearchResultView {
	fun registerMediaReceiver()
	fun unregisterMediaReceiver()

	fun onListLoaded()
	fun setDataSource(loadRequest: LoadRequest)
	fun onItemChanged(cursor: MediaCursor<MediaData>, position: Int, item: MediaData)
	fun reloadThumbnails()
	fun setupThumbnailOption(alwaysShowInfo: Boolean)

	fun showExceptFromClassResult(requestCode: Int, resultCode: Int)

	fun showTrashMovedMessage()
	fun showHiddenMovedMessage()

	fun showLoading()
	fun showLoadError(responseCode: Int)
	fun hideEmptyView()
	fun showEmptyView()
	fun updateCount(count: Long, statusVisible: Boolean)
	fun showCreateError(responseCode: Int)
	fun openAlbum(items: List<MediaData>)
	fun openCollage(items: ArrayList<MediaData>)

	fun openStoryFeed()
	fun showStoryCreateWait()
	fun openRecycleBin()
	fun openHiddenFolder()
	fun openTransferList()

	fun showDownloadProgress()

	/** Drops the rows of the previous load. */
	fun clearItems()
	fun hideProgress()
	/** Every requested item came back. */
	fun showLoadComplete()
	/** The counts of a request: items requested and items returned. */
	fun showCounts(requested: Int, returned: Int)
	/** The list's counts: items shown and the total. */
	fun showCounts(count: Long, total: Long)
	fun showCount(count: Long, isLiked: Boolean)
}
