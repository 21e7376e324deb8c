/*
 * Retrofit declarations for reading image categories and suggested keywords; Retrofit omits the
 * count query parameter when it is null.
 */
package com.skt.prod.cloud.network.protocol.objectrecognition

import androidx.annotation.Keep
import e.a.a.a.p.p.label.CategoryResponse
import e.a.a.a.p.p.label.KeywordsResponse
import app.auth4.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

@Keep
interface LabelImageApiService {
    @GET("categories")
    fun getCategoryList() : ApiResponse<CategoryResponse>

    @GET("suggest/keywords")
    fun getSuggestKeyword(@Query("count") count: Int?) : ApiResponse<KeywordsResponse>
}
