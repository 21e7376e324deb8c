/*
 * Shaped like the paged request, but sort is a non-null String sent under the key SORT instead of
 * SORT_BY.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class SearchQueryRequest (
    @SerializedName("QUERIES")
    val queries: List<SearchQuery>,
    @SerializedName("COUNT")
    val count: Int,
    @SerializedName("SORT")
    val sort: String,
    @SerializedName("SEARCH_METHOD")
    val searchMethod: String?,
    @SerializedName("QUERY_TYPE")
    val queryType: String?,
    @SerializedName("SEARCH_WHERE")
    val searchWhere: String?,
    @SerializedName("CURSOR_PARAMS")
    val cursorParams: HashMap<String, String>?
)
