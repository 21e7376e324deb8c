package com.skt.prod.cloud.marketing

import androidx.annotation.Keep
import app.auth4.ApiResponse
import app.auth2.MarketBannerStatRequest
import i0.r.a
import i0.r.l
import i0.r.p

@Keep
interface MarketingBannerStatApiService {
    @l("{uri}")
    fun sendBannerStatLog(
        @p("uri") uri: String?,
        @a body: MarketBannerStatRequest.BannerStatBody?
    ): ApiResponse<Void?>?
}
