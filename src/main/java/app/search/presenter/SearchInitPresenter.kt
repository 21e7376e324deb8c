/*
 * Sets up a SearchInitFragment: onItem stores the view, installs the file type adapter, and starts
 * loading recent and suggested keywords, whose listeners read presenter.view when results arrive.
 * onFinished clears the view so that results arriving later are ignored.
 */
package app.search.presenter

import app.search.LabelLoader
import app.search.RecentKeywordsPresenter
import app.search.RecentKeywordsView
import app.search.SearchInitFragment
import app.search.SearchRepository
import app.search.SearchTypeSelectedHandler
import org.jetbrains.anko.doAsync

class SearchInitPresenter(@JvmField val repository: SearchRepository) : RecentKeywordsPresenter {
    var view: RecentKeywordsView? = null

    override fun onItem(initView: Any) {
        // The view must be set before the listeners are created, because cached suggestions are
        // delivered synchronously below and read it at once.
        this.view = initView as RecentKeywordsView

        view?.let {
            val types = repository.searchTypes
            val fragment = it as SearchInitFragment
            fragment.fileTypeRecyclerView.adapter =
                fragment.FileTypeAdapter(types, SearchTypeSelectedHandler(fragment))
        }

        repository.loadRecentKeywords(RecentKeywordsListener(this))

        val suggestionListener = SuggestionKeywordsListener(
            this
        )

        repository.keywordSuggestions?.let {
            suggestionListener.onSuggestionKeywordsLoaded(it)
        } ?: run {
            repository.doAsync(
                task = LabelLoader(
                    repository,
                    suggestionListener
                )
            )
        }
    }

    override fun onFinished() {
        this.view = null
    }

}
