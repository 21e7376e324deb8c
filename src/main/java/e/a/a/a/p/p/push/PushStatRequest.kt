/*
 * Holds what a push statistics report needs: the callback target plus the stat type, code and
 * time. The nested classes are Gson bodies whose SerializedName keys fix the JSON field names.
 * PushStatBody pairs one LogUserBody under USER with one LogPushBody under PUSH, so both parts are
 * built before the payload.
 */
package e.a.a.a.p.p.push

import app.auth2.StatCode
import app.auth2.StatType
import com.google.gson.annotations.SerializedName

/**
 * With the defaults, a caller can pass only the two callback strings; the stat is then RECEIVE
 * with SUCCESS, and fireTime is the epoch milliseconds at construction, which copy() keeps unless
 * it is overridden.
 */
data class PushStatRequest(
        val callBackUrl: String, // URL
        val callBackDomain: String, // 범위
        val statType: StatType = StatType.RECEIVE, // 로그타입
        val statCode: StatCode = StatCode.SUCCESS, // 결과코드
        val fireTime: Long = System.currentTimeMillis() // 발송시각
) {
    // Body USER
    data class LogUserBody(
            @SerializedName("USER_ID") val userId: Long,
            @SerializedName("DEVICE_ID") val deviceId: Long,
            @SerializedName("CLIENT_SERVICE_CD") val clientServiceCode: String,
            @SerializedName("ENV") val environment: String,
            @SerializedName("APP_ID") val appId: String,
            @SerializedName("APP_VER") val appVersion: String,
            @SerializedName("DEVICE_MODEL") val deviceMode: String,
            @SerializedName("VD_ID") val vdId: String,
            @SerializedName("OS") val os: String,
            @SerializedName("TELCO_TYPE") val telcoType: Long
    )

    // Body PUSH
    data class LogPushBody(
            @SerializedName("RESULT_CODE") val resultCode: Long,
            @SerializedName("EVENT") val event: String,
            @SerializedName("CLIENT_TIMESTAMP") val timestamp: Long
    )

    // Body USER & PUSH
    data class PushStatBody(
            @SerializedName("USER") val user: LogUserBody,
            @SerializedName("PUSH") val push: LogPushBody
    )
}
