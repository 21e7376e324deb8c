/*
 * Runs searches against the search server and turns each outcome into a
 * SearchResponse.FileListResponse, so callers receive a result object for ordinary failures
 * instead of handling them separately. A lazily built Retrofit service carries the requests. Its
 * Gson uses a custom deserializer that turns each FileData JSON object into a folder or file
 * record. Each search method packs its arguments into a request model and calls the matching
 * endpoint. It then maps three cases: success with a body, success with no body, and failure.
 */
package com.skt.prod.cloud.network.protocol.search

import android.util.Log
import app.config.CloudReleaseManager
import app.di.activities.AppComponent
import app.auth3.RestApiHandler
import app.cloud.search.model.PagedSearchRequest
import app.cloud.search.model.SearchQuery
import app.cloud.search.model.SearchRequest
import app.cloud.search.model.SearchResponse
import app.cloud.search.model.SortedSearchRequest
import app.search.MediaType
import app.util2.Logger
import app.net.task.ApiResult
import app.auth4.ApiServiceFactory
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.network.protocol.story.PropertyDeserializer
import app.common.CollectionUtil
import java.lang.reflect.Type

class CloudSearchApi : SearchResponse {

    /**
     * Built on first access and reused afterwards. The base URL comes from CloudReleaseManager,
     * the handler wraps the app's state machine, and all three timeouts are 30. If the
     * application's preferences is not an AppComponent, that first access throws
     * ClassCastException.
     */
    val apiService: SearchApiService by lazy {
        ApiServiceFactory.createService(
            SearchApiService::class.java,
            CloudReleaseManager.getSearchRestFulServerUrl(),
            RestApiHandler((CloudApplication.getInstance().preferences as AppComponent).stateMachine),
            connectTimeout = 30,
            readTimeout = 30,
            writeTimeout = 30,
            gson = GsonBuilder()
                .registerTypeAdapter(FileData::class.java,SearchFileDeserializer())
                .registerTypeAdapter(BaseProperty::class.java, PropertyDeserializer())
                .create()
        )
    }

    fun searchImages(
        value: SearchQuery,
        offset: Int,
        sort: String,
        order: String?,
        storyUid: String?,
        apiVersion: String?,
        cursorParams: HashMap<String, String>?,
    ): SearchResponse.FileListResponse {
        // The single query is wrapped in a one-element list.
        val request = SortedSearchRequest(
            listOf(value),
            offset,
            sort,
            order,
            storyUid,
            apiVersion,
            cursorParams
        )
        val apiResponse = apiService.searchImages(request)
        return apiResponse.run {
            when {
                // A body keeps its total count, its images (null becomes an empty list), the
                // next-page cursor and the excludableFromSearch flag. A missing body yields result
                // code 1 with an empty page, and a failure keeps the API's own result with an
                // empty page.
                isSuccessful -> {
                    val body = response?.body()
                    if (body != null) {
                        SearchResponse.FileListResponse(toApiResult(), body.totalCount, body.images ?: emptyList(), body.nextCursorParams, body.excludableFromSearch)
                    } else {
                        SearchResponse.FileListResponse(
                            ApiResult(1, "Response is ok, but empty body"), 0L, ArrayList(), null)
                    }
                }
                else -> {
                    SearchResponse.FileListResponse(toApiResult(), 0L, ArrayList(), null)
                }
            }
        }
    }

    fun searchFiles(
        queries: List<SearchQuery>?,
        category: MediaType?,
        offset: Int,
        sort: String?,
        order: String?,
        storyUid: String?,
        apiVersion: String?,
        cursorParams: HashMap<String, String>?,
    ): SearchResponse.FileListResponse {
        // A null category sends a null code.
        val request = SearchRequest(
            queries,
            category?.code,
            offset,
            sort,
            order,
            storyUid,
            apiVersion,
            cursorParams
        )
        val apiResponse = apiService.searchFiles(request)
        return apiResponse.run {
            when {
                isSuccessful -> {
                    val body = response?.body()
                    if (body != null) {
                        // If a successful body has null files, this throws NullPointerException
                        // rather than producing an empty page.
                        SearchResponse.FileListResponse(
                            toApiResult(), body.totalCount, body.files!!, body.nextCursorParams)
                    } else {
                        SearchResponse.FileListResponse(
                            ApiResult(1, "Response is ok, but empty body"), 0L, ArrayList(), null)
                    }
                }
                else -> {
                    SearchResponse.FileListResponse(
                        toApiResult(), 0L, ArrayList(), null)
                }
            }
        }
    }

    /**
     * Same result mapping as searchFiles, with folders taking the place of files.
     */
    fun searchFolders(
        queries: List<SearchQuery>,
        offset: Int,
        sort: String?,
        order: String?,
        storyUid: String?,
        apiVersion: String?,
        cursorParams: HashMap<String, String>?,
    ): SearchResponse.FileListResponse {
        // PagedSearchRequest carries no category and takes the non-null queries list as given.
        val request = PagedSearchRequest(
            queries,
            offset,
            sort,
            order,
            storyUid,
            apiVersion,
            cursorParams
        )
        val apiResponse = apiService.searchFolders(request)
        return apiResponse.run {
            when {
                isSuccessful -> {
                    val body = response?.body()
                    if (body != null) {
                        SearchResponse.FileListResponse(
                            toApiResult(), body.totalCount, body.folders!!, body.nextCursorParams)
                    } else {
                        SearchResponse.FileListResponse(
                            ApiResult(1, "Response is ok, but empty body"), 0L, ArrayList(), null)
                    }
                }
                else -> {
                    SearchResponse.FileListResponse(
                        toApiResult(), 0L, ArrayList(), null)
                }
            }
        }
    }

    /**
     * Registered on apiService's Gson, so Gson calls it for each FileData it decodes from a
     * response.
     */
    class SearchFileDeserializer : JsonDeserializer<FileData> {
        fun parseFileData(data: JsonElement?): FileData? {
            try {
                if (data == null)
                    return null

                // The element is re-serialized to text and reparsed as org.json because
                // CollectionUtil's parsers take a JSONObject. A non-object element makes
                // asJsonObject throw, and the catch below turns that into null.
                val jsonObject = org.json.JSONObject(data.asJsonObject.toString())

                // An object with a FOLDER_ID key is parsed as a folder; anything else is parsed as
                // a file.
                val file = if (jsonObject.has("FOLDER_ID"))
                    CollectionUtil.parseFolderObject(1, jsonObject)
                else
                    CollectionUtil.parseFileObject(1, jsonObject)

                // Overwrites whatever category the parser set, for every entry.
                file.category = 7
                return file
            } catch (e : Exception) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("SearchFileDeserializer", "Failed to parse json", e)
            }
            return null
        }

        /**
         * Ignores the type and context and delegates to parseFileData.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): FileData? {
            return parseFileData(json)
        }

    }


}
