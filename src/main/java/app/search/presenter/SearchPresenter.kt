package app.search.presenter

import app.cloud.search.model.KeywordItem
import app.cloud.search.model.SearchResponse
import app.search.SearchAutoCompleteFragment
import app.search.SearchCallbacks
import app.search.SearchRepository
import app.search.UploadListener

/**
 * Auto-complete presenter: asks the repository for completions of the typed keyword and shows
 * them in the attached view. An answer for a keyword that is no longer the current one is dropped.
 */
class SearchPresenter(private val repository: SearchRepository) : UploadListener {
    var view: SearchAutoCompleteFragment? = null
    private var currentKeyword: String = ""

    override fun attach(view: SearchAutoCompleteFragment) {
        this.view = view
    }

    override fun search(keyword: String) {
        currentKeyword = keyword
        if (keyword.isBlank()) {
            view?.showKeywords(keyword, emptyList())
            return
        }
        repository.loadAutoComplete(keyword, object : SearchCallbacks.AutoCompleteCallback {
            override fun onAutoCompleteLoaded(result: SearchResponse.SuggestionsResponse) {
                if (keyword != currentKeyword) {
                    return
                }
                val items: List<KeywordItem> =
                    if (result.result.code == 0) result.suggestions?.autoCompletes ?: emptyList() else emptyList()
                view?.showKeywords(keyword, items)
            }
        })
    }

    override fun detach() {
        this.view = null
    }
}
