/*
 * As an ExceptFromClassDialog listener, adds the returned items to the presenter's media cache on
 * a background thread, then refreshes the weakly held search result view on the UI thread; if that
 * view has been collected, only the cache update happens.
 */
package app.search.presenter

import app.club.upload.ExceptFromClassDialog
import app.search.SearchResultView
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RemoteMediaListener(
    private val viewRef: WeakReference<SearchResultView>,
    view: SearchResultView,
    private val cache: MediaPresenter,
    parent: String,
    homeId: String,
    requestedItems: ArrayList<MediaData>
) : ExceptFromClassDialog.ExceptListener {
    override fun onFinished(requestedItems: List<MediaData>, items: List<MediaData>?) {
        doAsync {
            items?.let { cache.mediaCache.addMedia(it) }
            uiThread {
                viewRef.get()?.run {
                    clearItems()
                    hideProgress()
                    if (requestedItems.isNotEmpty()) {
                        val previousSize = requestedItems.size
                        val newItemCount = items?.size ?: 0
                        showCounts(previousSize, newItemCount)
                    }
                    // This runs after the request counts, so the last showCounts call of each
                    // update uses the cache's count and total.
                    cache.checkEmptyState(this)
                    showCounts(cache.mediaCache.getCount(), cache.mediaCache.totalCount)
                }
            }
        }
    }
}
