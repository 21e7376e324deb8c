/*
 * Handles a finished item request by showing loading, adding the returned items to the presenter's
 * media cache on a background thread, then refreshing the search result view on the UI thread. The
 * view is resolved from the weak reference once, at the start, and if it is already gone nothing
 * runs and the items are not cached.
 */
package app.search.presenter

import app.club.upload.ItemCallback
import app.search.SearchResultView
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MediaResultListener(
    private val viewRef: WeakReference<SearchResultView>,
    private val cache: MediaPresenter,
    requestedItems: ArrayList<MediaData>
) : ItemCallback {

    override fun onItems(items: ArrayList<MediaData>) {

    }

    override fun onDone(requestedItems: List<MediaData>, items: List<MediaData>?) {
        viewRef.get()?.run {
            showLoading()

            this@MediaResultListener.doAsync {
                items?.let { cache.mediaCache.addMedia(it) }
                uiThread {
                    clearItems()
                    hideProgress()
                    if (requestedItems.isNotEmpty()) {
                        val previousSize = requestedItems.size
                        val newItemCount = items?.size ?: 0

                        // Completion is shown only when every requested item came back, for
                        // example 4 requested and 4 returned, but not 4 and 3.
                        if (previousSize == newItemCount) {
                            showLoadComplete()
                        }
                    }
                    cache.checkEmptyState(this@run)
                    showCounts(cache.mediaCache.getCount(), cache.mediaCache.totalCount)
                }
            }
        }
    }
}
