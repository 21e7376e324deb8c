package app.search.presenter

import app.media.cache.SearchResultCache
import app.search.SearchResultView

/**
 * The presenter side of a searched media list: the result cache that the media listeners fill,
 * and the view that shows the list.
 */
class MediaPresenter(val mediaCache: SearchResultCache, var view: SearchResultView? = null) {

    /** With no view nothing happens; an empty cache shows the empty view, otherwise it is hidden. */
    fun checkEmptyState(view: SearchResultView?) {
        if (view == null) {
            return
        }
        if (mediaCache.getCount() == 0L) {
            view.showEmptyView()
        } else {
            view.hideEmptyView()
        }
    }
}
