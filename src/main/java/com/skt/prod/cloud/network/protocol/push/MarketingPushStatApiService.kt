/*
 * Posts a push statistics body to a per-call path; Retrofit URL-encodes the uri string into the
 * {uri} placeholder by default.
 */
package com.skt.prod.cloud.network.protocol.push

import androidx.annotation.Keep
import e.a.a.a.p.p.push.PushStatRequest
import app.auth4.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@Keep
interface MarketingPushStatApiService {
    @POST("{uri}")
    fun sendNotificationStatLog(@Path(value = "uri") uri: String, @Body body: PushStatRequest.PushStatBody) : ApiResponse<Void>
}
