/*
 * Shows the loaded recent search keywords on the presenter's view, or hides the recent keywords
 * container when the list is empty; nothing happens while the presenter has no view.
 */
package app.search.presenter

import android.view.View
import app.search.SearchCallbacks
import app.search.SearchInitFragment

class RecentKeywordsDisplayListener(private val presenter: SearchInitPresenter) : SearchCallbacks.RecentKeywordsCallback {
    override fun onRecentKeywordsLoaded(recentSearchKeywords: List<String>) {
        if (recentSearchKeywords.isNotEmpty()) {
            (presenter.view as SearchInitFragment?)?.showRecentKeywords(recentSearchKeywords.toMutableList())
        } else {
            (presenter.view as SearchInitFragment?)?.recentSearchKeywordsContainer?.visibility = View.GONE
        }
    }
}
