/*
 * Request body whose queries list may be null and which adds a nullable integer SEARCH_FILE_TYPE;
 * the remaining fields match the paged request.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

/**
 * Only count is a required non-null primitive here; every other field accepts null.
 */
class SearchRequest (
    @SerializedName("QUERIES")
    val queries: List<SearchQuery>?,
    @SerializedName("SEARCH_FILE_TYPE")
    val searchFileType: Int?,
    @SerializedName("COUNT")
    val count: Int,
    @SerializedName("SORT_BY")
    val sortBy: String?,
    @SerializedName("SEARCH_METHOD")
    val searchMethod: String?,
    @SerializedName("QUERY_TYPE")
    val queryType: String?,
    @SerializedName("SEARCH_WHERE")
    val searchWhere: String?,
    @SerializedName("CURSOR_PARAMS")
    val cursorParams: HashMap<String, String>?
)
