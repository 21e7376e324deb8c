/*
 * Does the data work for the search screens: recent keywords go through a local DAO, and
 * auto-complete, file and story searches go to a remote search API. Each method that takes a
 * callback runs its work on a background thread with doAsync and delivers the result on the UI
 * thread, so callbacks may touch views. requestSearch and requestSearchByType instead call the API
 * on the calling thread and return its response. Both lateinit fields must be set before the
 * methods that read them run.
 */
package app.search

import android.database.sqlite.SQLiteOpenHelper
import e.a.a.a.p.p.label.LabelApi
import app.cloud.dao.BaseDao
import app.cloud.dao.RecentSearchDAO
import app.cloud.search.model.AutoCompleteResponse
import app.cloud.search.model.MultiSearchRequest
import app.cloud.search.model.SearchCount
import app.cloud.search.model.SearchQuery
import app.cloud.search.model.SearchQueryRequest
import app.cloud.search.model.SearchResponse
import app.cloud.search.model.SearchResults
import app.cloud.search.model.StoryListResult
import app.content.model.ImageSuggestKeyword
import app.util.ResponseUtils
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.network.protocol.search.CloudSearchApi
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SearchRepository : SearchCallbacks {

    val searchTypes = arrayListOf(MediaType.PHOTO, MediaType.MOVIE, MediaType.DOCUMENT, MediaType.AUDIO)
    lateinit var recentSearchKeywordDAO: RecentSearchDAO
    @JvmField var labelApi: LabelApi? = null
    var keywordSuggestions: MutableList<ImageSuggestKeyword>? = null

    /**
     * Declared as SearchResponse, but every method casts it to CloudSearchApi, so it must hold
     * that type or the casts throw ClassCastException.
     */
    lateinit var searchApi: SearchResponse

    /**
     * Deletes every row whose keyword equals item, then reloads the list on the same background
     * thread, so the callback sees the list without the removed keyword.
     */
    override fun removeRecentKeyword(item: String, callback: SearchCallbacks.RecentKeywordsCallback) {
        doAsync {
            val dao = recentSearchKeywordDAO
            // The where clause is "keyword =? " with item as a bound argument, so keywords
            // containing quotes need no escaping.
            BaseDao.delete((dao.helper as SQLiteOpenHelper).writableDatabase, "recent_search_keyword",
                    String.format("%s =? ", "keyword"), arrayOf(item))
            val recentSearchKeywordList = recentSearchKeywordDAO.getRecentKeywords()
            // RecentKeywordsDeliverer captures the reloaded list, so the UI thread receives that
            // snapshot rather than reading the DAO again.
            uiThread(RecentKeywordsDeliverer(callback, recentSearchKeywordList))
        }
    }

    /**
     * Runs in the background and returns at once; no callback is taken, so callers cannot tell
     * when the save finishes.
     */
    override fun addRecentKeyword(item: String) {
        doAsync {
            recentSearchKeywordDAO.saveKeyword(item)
        }
    }

    override fun loadRecentKeywords(callback: SearchCallbacks.RecentKeywordsCallback) {
        doAsync {
            val keywordList = recentSearchKeywordDAO.getRecentKeywords()
            uiThread { callback.onRecentKeywordsLoaded(keywordList) }
        }
    }

    override fun loadAutoComplete(keyword: String, callback: SearchCallbacks.AutoCompleteCallback) {
        doAsync {
            val api = searchApi as CloudSearchApi
            val autoComplete = api.apiService.getAutoComplete(keyword)
            // Both branches carry the label from ResponseUtils; only a successful call carries an
            // AutoCompleteResponse body, and a failed one has null.
            val result = if (autoComplete.isSuccessful) {
                SearchResponse.SuggestionsResponse(ResponseUtils.getLabel(autoComplete),
                        autoComplete.response?.body() as AutoCompleteResponse?)
            } else {
                SearchResponse.SuggestionsResponse(ResponseUtils.getLabel(autoComplete), null)
            }
            uiThread { callback.onAutoCompleteLoaded(result) }
        }
    }

    override fun loadSearchResult(searchKeywordModel: SearchActivity.SearchKeywordModel, callback: SearchCallbacks.FileResultCallback) {
        doAsync {
            val api = searchApi
            val queries = arrayListOf(SearchQuery.create(searchKeywordModel))
            // Any of these three is null when the model lacks the matching value, and null is
            // passed on as is.
            val sourceType = searchKeywordModel.sourceType?.code
            val source = searchKeywordModel.source?.code
            val displayMode = searchKeywordModel.displayMode?.code
            // The four SearchCount values are fixed here and do not depend on the keyword model.
            val searchResult = (api as CloudSearchApi).apiService.getSearchResult(MultiSearchRequest(queries,
                    sourceType, source, displayMode, SearchCount(20), SearchCount(9), SearchCount(10), SearchCount(10)))

            val result = if (searchResult.isSuccessful) {
                SearchResponse.ResultsResponse(ResponseUtils.getLabel(searchResult),
                        searchResult.response?.body() as SearchResults?)
            } else {
                SearchResponse.ResultsResponse(ResponseUtils.getLabel(searchResult), null)
            }
            // Only the query keyword and result.results reach the callback, so the label built
            // above is not passed on.
            uiThread { callback.onSearchResult(searchKeywordModel.queryKeyword, result.results) }
        }
    }

    override fun loadStoryResult(searchKeywordModel: SearchActivity.SearchKeywordModel, overviewCriteria: HashMap<String, String>?, callback: SearchCallbacks.StoryResultCallback) {
        doAsync {
            val api = searchApi
            val queries = arrayListOf(SearchQuery.create(searchKeywordModel))
            val sourceType = searchKeywordModel.sourceType?.code
            val source = searchKeywordModel.source?.code
            val displayMode = searchKeywordModel.displayMode?.code
            // Page size 100 and SORTED_DATE_DESC are fixed; overviewCriteria is passed through
            // unchanged, including when it is null.
            val storyResult = (api as CloudSearchApi).apiService.getStoryResult(SearchQueryRequest(queries,
                    100, "SORTED_DATE_DESC", sourceType, source, displayMode, overviewCriteria))

            val result = if (storyResult.isSuccessful) {
                SearchResponse.StoriesResponse(ResponseUtils.getLabel(storyResult),
                        storyResult.response?.body() as StoryListResult?)
            } else {
                SearchResponse.StoriesResponse(ResponseUtils.getLabel(storyResult), null)
            }
            // Unlike loadSearchResult, the whole StoriesResponse, label included, goes to the
            // callback.
            uiThread { callback.onStoryResultLoaded(result) }
        }
    }

    /**
     * Runs on the caller's thread and returns the API's FileListResponse without wrapping it or
     * posting it to the UI thread.
     */
    fun requestSearch(
            searchKeywordModel: SearchActivity.SearchKeywordModel,
            searchMetaInfo: String?,
            limit: Int,
            dateRangeCriteria: HashMap<String, String>?
    ): SearchResponse.FileListResponse{
        val api = searchApi
        val queries = arrayListOf(SearchQuery.create(searchKeywordModel))
        return (api as CloudSearchApi).searchFolders(
                queries,
                limit,
                searchMetaInfo,
                searchKeywordModel.sourceType?.code,
                searchKeywordModel.source?.code,
                searchKeywordModel.displayMode?.code,
                dateRangeCriteria
        )
    }

    fun requestSearchByType(
            searchKeywordModel: SearchActivity.SearchKeywordModel,
            mediaType: MediaType?,
            metaInfo: String?,
            limit: Int,
            rangeCriteria: HashMap<String, String>?
    ): SearchResponse.FileListResponse{
        // With a null mediaType, the keyword queries select the files; with a type, queries are
        // passed as null and the type alone selects them.
        if (mediaType == null) {
            val api = searchApi
            val queries = arrayListOf(SearchQuery.create(searchKeywordModel))
            return (api as CloudSearchApi).searchFiles(
                    queries,
                    null,
                    limit,
                    metaInfo,
                    searchKeywordModel.sourceType?.code,
                    searchKeywordModel.source?.code,
                    searchKeywordModel.displayMode?.code,
                    rangeCriteria
            )
        }
        val api = searchApi
        return (api as CloudSearchApi).searchFiles(
                null,
                mediaType,
                limit,
                metaInfo,
                searchKeywordModel.sourceType?.code,
                searchKeywordModel.source?.code,
                searchKeywordModel.displayMode?.code,
                rangeCriteria
        )
    }
}
