/*
 * Declares the search server's REST endpoints for Retrofit. Paths are relative to the base URL
 * CloudSearchApi supplies, and POST calls send their request model as the body. @Keep stops code
 * shrinking from stripping the interface and its annotations, which Retrofit reads by reflection.
 */
package com.skt.prod.cloud.network.protocol.search

import androidx.annotation.Keep
import app.cloud.search.model.AutoCompleteResponse
import app.cloud.search.model.FileSearchResult
import app.cloud.search.model.FolderSearchResult
import app.cloud.search.model.ImageSearchResult
import app.cloud.search.model.MultiSearchRequest
import app.cloud.search.model.PagedSearchRequest
import app.cloud.search.model.SearchQueryRequest
import app.cloud.search.model.SearchRequest
import app.cloud.search.model.SearchResults
import app.cloud.search.model.SortedSearchRequest
import app.cloud.search.model.StoryListResult
import app.auth4.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@Keep
interface SearchApiService  {
    @GET("autocomplete")
    fun getAutoComplete(@Query("query") query: String) : ApiResponse<AutoCompleteResponse>

    @POST("search")
    fun getSearchResult(@Body request: MultiSearchRequest) : ApiResponse<SearchResults>

    @POST("search/stories")
    fun getStoryResult(@Body request: SearchQueryRequest) : ApiResponse<StoryListResult>

    /**
     * These three endpoints back CloudSearchApi's methods, whose ApiResponse supplies isSuccessful
     * and response.
     */
    @POST("search/images")
    fun searchImages(@Body request: SortedSearchRequest): ApiResponse<ImageSearchResult>

    @POST("search/files")
    fun searchFiles(@Body request: SearchRequest): ApiResponse<FileSearchResult>

    @POST("search/folders")
    fun searchFolders(@Body request: PagedSearchRequest): ApiResponse<FolderSearchResult>

}
