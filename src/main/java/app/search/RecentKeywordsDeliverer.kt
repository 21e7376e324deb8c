/*
 * Passes a fixed keyword list to the callback when invoked and ignores the repository argument it
 * receives.
 */
package app.search

import java.util.ArrayList

class RecentKeywordsDeliverer(private val callback: SearchCallbacks.RecentKeywordsCallback, private val keywordList: ArrayList<String>) : Function1<SearchRepository, Unit> {
    override fun invoke(repository: SearchRepository) {
        callback.onRecentKeywordsLoaded(keywordList)
    }

}
