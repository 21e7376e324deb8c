/*
 * Request body for a single-category search: queries, a COUNT, sort order, search options and
 * cursor parameters.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

/**
 * Sort goes under SORT_BY and may be null; a NEXT_CURSOR_PARAMS map from a result class can be
 * passed as cursorParams directly.
 */
class PagedSearchRequest (
    @SerializedName("QUERIES")
    val query: List<SearchQuery>,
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
