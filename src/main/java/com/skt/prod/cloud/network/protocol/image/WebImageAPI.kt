/*
 * A Retrofit call fetching any image type from a caller-supplied URL, returning the raw unparsed
 * body.
 */
package com.skt.prod.cloud.network.protocol.image

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

@Keep
interface WebImageAPI {
    @GET
    @Headers("Accept: image/*")
    fun getImage(@Url url: String?): Call<ResponseBody>
}
