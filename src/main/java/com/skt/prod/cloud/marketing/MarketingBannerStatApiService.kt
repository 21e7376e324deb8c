/*
 * Declares a Retrofit POST call that sends a banner statistics body to a relative path chosen by
 * the caller and returns the server's response wrapper.
 */
package com.skt.prod.cloud.marketing

import androidx.annotation.Keep
import app.auth4.ApiResponse
import app.auth2.MarketBannerStatRequest
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@Keep
interface MarketingBannerStatApiService {
    @POST("{uri}")
    fun sendBannerStatLog(
        @Path("uri") uri: String?,
        @Body body: MarketBannerStatRequest.BannerStatBody?
    ): ApiResponse<Void?>?
}
