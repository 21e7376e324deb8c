/*
 * Puts loaded recent search keywords on the presenter's fragment, or hides the recent keywords
 * container for an empty list; with no view attached it does nothing.
 */
package app.search.presenter

import android.view.View
import app.search.SearchCallbacks
import app.search.SearchInitFragment

class RecentKeywordsListener(private val presenter: SearchInitPresenter) : SearchCallbacks.RecentKeywordsCallback {
    override fun onRecentKeywordsLoaded(recentSearchKeywords: List<String>) {
        if (recentSearchKeywords.isNotEmpty()) {
            (presenter.view as SearchInitFragment?)?.showRecentKeywords(recentSearchKeywords.toMutableList())
        } else {
            (presenter.view as SearchInitFragment?)?.recentSearchKeywordsContainer?.visibility = View.GONE
        }
    }
}
