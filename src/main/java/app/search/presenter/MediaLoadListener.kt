/*
 * Finishes a media operation by adding the returned items to the presenter's media cache on a
 * background thread and then refreshing the search result view on the UI thread. The view is
 * reached only through a weak reference, so if it has been collected the cache is still updated
 * but no UI work runs.
 */
package app.search.presenter

import app.club.upload.MediaOperationListener
import app.search.SearchResultView
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * @param viewRef weakReference
 * @param view view
 * @param cache 保存用cache
 * @param requestedItems loading対象リスト
 */
class MediaLoadListener(
    private val viewRef: WeakReference<SearchResultView>,
    view: SearchResultView,
    private val cache: MediaPresenter,
    requestedItems: ArrayList<MediaData>
) : MediaOperationListener {

    override fun onFinished(
        requestedItems: List<MediaData>,
        items: List<MediaData>?
    ) {
        doAsync {
            items?.let { cache.mediaCache.addMedia(it) }
            uiThread {
                viewRef.get()?.run {
                    clearItems()
                    hideProgress()
                    if (requestedItems.isNotEmpty()) {
                        val previousSize = requestedItems.size
                        val newItemCount = items?.size ?: 0
                        // For example, 5 requested and 3 returned gives showCounts(5, 3), and a
                        // null result list counts as 0.
                        showCounts(previousSize, newItemCount)
                    }
                    cache.checkEmptyState(this)
                    showCounts(cache.mediaCache.getCount(), cache.mediaCache.totalCount)
                }
            }
        }
    }

    override fun onResult(result: MediaOperationListener.OperationResult) {
        /* do nothing */
    }
}
