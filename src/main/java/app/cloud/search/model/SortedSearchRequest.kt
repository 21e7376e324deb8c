/*
 * Same fields as PagedSearchRequest except that sort must be non-null; it is still serialized
 * under SORT_BY.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class SortedSearchRequest (
    @SerializedName("QUERIES")
    val query: List<SearchQuery>,
    @SerializedName("COUNT")
    val count: Int,
    @SerializedName("SORT_BY")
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
