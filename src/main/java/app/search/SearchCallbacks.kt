package app.search

import app.cloud.search.model.SearchResponse
import app.cloud.search.model.SearchResults
import app.content.model.ImageSuggestKeyword
import com.skt.prod.cloud.activities.search.SearchActivity

/**
 * What the search screens ask of their repository (SearchRepository), and the callbacks through
 * which the results come back on the UI thread.
 */
interface SearchCallbacks {

    fun removeRecentKeyword(item: String, callback: RecentKeywordsCallback)

    fun addRecentKeyword(item: String)

    fun loadRecentKeywords(callback: RecentKeywordsCallback)

    fun loadAutoComplete(keyword: String, callback: AutoCompleteCallback)

    fun loadSearchResult(searchKeywordModel: SearchActivity.SearchKeywordModel, callback: FileResultCallback)

    fun loadStoryResult(
        searchKeywordModel: SearchActivity.SearchKeywordModel,
        overviewCriteria: HashMap<String, String>?,
        callback: StoryResultCallback
    )

    interface RecentKeywordsCallback {
        fun onRecentKeywordsLoaded(recentSearchKeywords: List<String>)
    }

    interface AutoCompleteCallback {
        fun onAutoCompleteLoaded(result: SearchResponse.SuggestionsResponse)
    }

    /**
     * Gets the results with the keyword they were searched for, so a late answer to an older
     * query can be told apart.
     */
    interface FileResultCallback {
        fun onSearchResult(keyword: String, response: SearchResults?)
    }

    interface StoryResultCallback {
        fun onStoryResultLoaded(result: SearchResponse.StoriesResponse)
    }

    /**
     * Receives the suggested keywords shown as chips under the search bar.
     */
    interface StoryListOwner {
        fun onSuggestionKeywordsLoaded(suggestionKeywords: MutableList<ImageSuggestKeyword>)
    }
}
