/*
 * Builds the JSON body of a banner exposure statistic from a loaded creative plus the current user
 * and device data. toStatRequest reads the auth manager and device profile when it is called, and
 * pairs one LogUserBody with a one-element list holding a LogBannerBody. Gson takes the field
 * names from the SerializedName annotations. fireTime defaults to construction time, so the
 * timestamp marks when this object was made, not when it is sent.
 */
package app.auth2

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.application.CloudApplication
import app.creative.WebViewCreative
import app.di.activities.AppComponent
import app.auth.CloudAuthManager
import app.util.CloudUtils
import app.util.Utilities
import app.util2.TelephonyUtil
import app.databinding.Defaults
import e.a.a.b.a.device.DeviceProfile

/**
 * 이미지 배너 통계 데이터 생성용
 */
data class MarketBannerStatRequest(
        val pageCode: String,
        val statCode: StatCode = StatCode.SUCCESS,
        val webViewCreative: WebViewCreative,
        val fireTime: Long = System.currentTimeMillis()
) {

    fun toStatRequest(): BannerStatBody {
        val authStore = (CloudApplication.instance.preferences as AppComponent).authManager()
        // This is a Long because LogUserBody.telcoType is a Long.
        val isKoreanNetwork: Long = if (TelephonyUtil.isKoreanSim()) 1 else 0

        // The constructor arguments are positional, so they must follow LogUserBody's field order.
        // DEVICE_ID takes lastUpdateTime, the same value as the cookie set in BannerWebSupport.
        val logUser = with(authStore as CloudAuthManager) {
            LogUserBody(
                    userNo, lastUpdateTime,
                    "fennedex",
                    Defaults.defaultUserType.label,
                    "fennedex_android",
                    "3.5.0",
                    DeviceProfile.model,
                    Utilities.getDeviceUuid(),
                    DeviceProfile.getInstance().sdkLabel,
                    isKoreanNetwork)
        }

        // 0 값은 null 로 전달
        val logBanner = LogBannerBody(
                statCode.code,
                webViewCreative.campaignId.let { if (it == 0L) null else it },
                webViewCreative.unitsetId.let { if (it == 0L) null else it },
                webViewCreative.unitId.let { if (it == 0L) null else it },
                pageCode,
                webViewCreative.placementCd,
                webViewCreative.houseBannerId,
                webViewCreative.queryId,
                "EXPOSURE",
                fireTime
        )

        // The BANNER array always holds exactly this one entry.
        return BannerStatBody(
                logUser,
                CloudUtils.toSingletonList(logBanner)
        )
    }

    //======================================
    // Models
    //======================================
    data class BannerStatBody(
            @SerializedName("USER")       val user: LogUserBody,
            @SerializedName("BANNER")     val banner: List<LogBannerBody>
    )

    /**
     * Neighbouring fields share types (two Longs, seven Strings), so reordering them would still
     * compile but swap values in toStatRequest.
     */
    data class LogUserBody(
            @SerializedName("USER_ID")            val userId: Long,
            @SerializedName("DEVICE_ID")          val deviceId: Long,
            @SerializedName("CLIENT_SERVICE_CD")  val clientServiceCode: String,
            @SerializedName("ENV")                val environment: String,
            @SerializedName("APP_ID")             val appId: String,
            @SerializedName("APP_VER")            val appVersion: String,
            @SerializedName("DEVICE_MODEL")       val deviceMode: String,
            @SerializedName("VD_ID")              val vdId: String,
            @SerializedName("OS")                 val os: String,
            @SerializedName("TELCO_TYPE")         val telcoType: Long
    )

    /**
     * campaignId, unisetId and unitId are nullable so that toStatRequest can send null instead of
     * 0; EVENT is always EXPOSURE from this class.
     */
    data class LogBannerBody(
            @SerializedName("RESULT_CODE")        val resultCode: Long,
            @SerializedName("CAMPAIGN_ID")        val campaignId: Long?,
            @SerializedName("UNITSET_ID")         val unisetId: Long?,
            @SerializedName("UNIT_ID")            val unitId: Long?,
            @SerializedName("PAGE_CD")            val pageCd: String,
            @SerializedName("PLACEMENT_CD")       val placementCd: String,
            @SerializedName("HOUSE_BANNER_ID")    val houseBanner: Long?,
            @SerializedName("QUERY_ID")           val queryId: String,
            @SerializedName("EVENT")              val event: String,
            @SerializedName("CLIENT_TIMESTAMP")   val timestamp: Long

    )
}
