package app.media.cache

import com.skt.prod.cloud.model.MediaData

/**
 * Reads a MediaSource a page of pageSize items at a time.
 */
class PagedDataSource(val pageSize: Int, val source: MediaSource) {

    /** The items of page [page] (0-based); fewer than pageSize at the end. */
    fun getPage(page: Int): ArrayList<MediaData> = source.getMediaPage(page * pageSize, pageSize)

    /** Whether the server holds more items than the loaded ones; the loader sets it. */
    var hasMore: Boolean = false
}
