/*
 * Request body for one combined search over images, stories, folders and files, serialized by Gson
 * under the upper-case keys shown.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

/**
 * Each category gets its own SearchCount, so the requested hit count can differ per category;
 * there is no cursor field, unlike the single-category requests.
 */
class MultiSearchRequest (
    @SerializedName("QUERIES")
    val queries: List<SearchQuery>,
    @SerializedName("SEARCH_METHOD")
    val searchMethod: String?,
    @SerializedName("QUERY_TYPE")
    val queryType: String?,
    @SerializedName("SEARCH_WHERE")
    val searchWhere: String?,
    @SerializedName("IMAGE_SEARCH")
    val imageSearch: SearchCount,
    @SerializedName("STORY_SEARCH")
    val storySearch: SearchCount,
    @SerializedName("FOLDER_SEARCH")
    val folderSearch: SearchCount,
    @SerializedName("FILE_SEARCH")
    val fileSearch: SearchCount
)
