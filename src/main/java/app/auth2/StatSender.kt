/*
 * Sends marketing push and banner statistics to a log server. sendStat, sendStatWithCode and
 * sendWebViewStat do no network work; they post messages (what 100 for a push RECEIVE request, 200
 * for a web-view banner request) to a handler on its own background thread, whose callback is
 * StatMessageHandler. sendPushStat and sendBannerStat build API services through ApiServiceFactory
 * on first use and cache them. The cached services and serverUrl are plain fields with no locking,
 * so they are only consistent when these two methods are called from one thread.
 */
package app.auth2

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.databinding.Defaults
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.auth4.ApiServiceFactory
import app.creative.WebViewCreative
import e.a.a.b.a.device.DeviceProfile
import app.di.activities.AppComponent
import e.a.a.a.p.p.push.PushStatRequest
import e.a.a.a.p.p.push.PushStatRequest.LogPushBody
import e.a.a.a.p.p.push.PushStatRequest.LogUserBody
import e.a.a.a.p.p.push.PushStatRequest.PushStatBody
import app.config.CloudReleaseManager
import app.util.Utilities
import app.util2.TelephonyUtil
import com.google.gson.GsonBuilder
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.marketing.MarketingBannerStatApiService
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.network.protocol.push.MarketingPushStatApiService
import com.skt.prod.cloud.network.protocol.story.PropertyDeserializer

object StatSender {
    /**
     * The thread is created and started on first access and is never quit. Because the Handler
     * uses its looper, every posted message is processed one at a time, in order, off the main
     * thread.
     */
    val requestHandler: Handler by lazy {
        val handlerThread = HandlerThread("mktStatRequestHandler")
        handlerThread.start()
        Handler(handlerThread.looper, StatMessageHandler)
    }

    // 로그 전송 API
    private var pushStatApi: MarketingPushStatApiService? = null

    private var bannerStatApi: MarketingBannerStatApiService? = null

    /**
     * The callback domain that the cached pushStatApi was built for; it starts empty, so the first
     * call always builds a service.
     */
    private var serverUrl = ""

    /**
     * Used for the connect, write and read timeouts of both services; the unit is whatever
     * ApiServiceFactory expects.
     */
    private const val loaderTimeout = 30

    fun sendPushStat(request: PushStatRequest) {
        val gatewayUrl = request.callBackDomain
        // Only one push service is cached. Requests from domain A, then B, then A again rebuild
        // the service three times.
        if (pushStatApi == null || serverUrl != gatewayUrl) {
            // PropertyDeserializer is registered for BaseProperty so that responses holding that
            // type can be parsed.
            val gson = GsonBuilder().registerTypeAdapter(BaseProperty::class.java, PropertyDeserializer()).create()
            pushStatApi = ApiServiceFactory.createService(
                MarketingPushStatApiService::class.java,
                gatewayUrl,
                connectTimeout = loaderTimeout,
                writeTimeout = loaderTimeout,
                readTimeout = loaderTimeout,
                gson = gson
            ) as MarketingPushStatApiService
            // Recorded only after the service exists, so the next call with the same domain reuses
            // it.
            serverUrl = gatewayUrl
        }
        pushStatApi?.let {
            val callbackUrl = request.callBackUrl
            // Both casts throw ClassCastException if the application's preferences or state
            // machine are of another type.
            val authManager: AuthManager = (CloudApplication.getInstance().preferences as AppComponent).stateMachine
            val cm: CloudAuthManager = authManager as CloudAuthManager
            // Sent as a number: 1 for a Korean SIM, 0 otherwise.
            val simYn: Long = if (TelephonyUtil.isKoreanSim()) 1 else 0
            val logUser = LogUserBody(
                cm.userNo,
                cm.lastUpdateTime,
                "fennedex",
                Defaults.defaultUserType.label,
                "fennedex_android",
                "3.5.0",
                DeviceProfile.model,
                Utilities.getDeviceUuid(),
                DeviceProfile.getInstance().sdkLabel,
                simYn
            )
            // The enum's numeric code is sent, so FAILURE_BY_AUTH goes out as 10002 with the
            // type's label, such as "RECEIVE".
            val logPush = LogPushBody(request.statCode.code, request.statType.label, request.fireTime)
            val statRequest = PushStatBody(logUser, logPush)
            // callbackUrl is the path passed to the service, which was built for the
            // callBackDomain base.
            it.sendNotificationStatLog(callbackUrl, statRequest)
        }
    }

    fun sendBannerStat(request: MarketBannerStatRequest) {
        // Unlike the push service, this one is built once from the release URL and is never
        // rebuilt, even if that URL changes later.
        if (bannerStatApi == null) {
            val gatewayUrl = CloudReleaseManager.getMarketingStatServerUrl()
            bannerStatApi = ApiServiceFactory.createService(
                MarketingBannerStatApiService::class.java,
                gatewayUrl,
                connectTimeout = loaderTimeout,
                writeTimeout = loaderTimeout,
                readTimeout = loaderTimeout
            ) as MarketingBannerStatApiService
        }
        bannerStatApi?.let {
            // Every banner log goes to the fixed path "event/banner".
            it.sendBannerStatLog("event/banner", request.toStatRequest())
        }
    }

    @JvmStatic
    fun sendStat(gatewayUrl: String?, callBackUrl: String?) {
        // Shortcut for reporting a successful receive.
        sendStatWithCode(gatewayUrl, callBackUrl, StatCode.SUCCESS)
    }

    @JvmStatic
    fun sendStatWithCode(gatewayUrl: String?, callBackUrl: String?, statCode: StatCode) {
        // If either URL is null or empty, the stat is dropped without error.
        if (!callBackUrl.isNullOrEmpty() && !gatewayUrl.isNullOrEmpty()) {
            // Only RECEIVE stats are queued here; CLICK is never used in this method.
            requestHandler.sendMessage(
                Message.obtain(requestHandler, 100,
                    PushStatRequest(callBackUrl, gatewayUrl, StatType.RECEIVE, statCode))
            )
        }
    }

    @JvmStatic
    fun sendWebViewStat(pageCode: String, webViewCreative: WebViewCreative, statCode: StatCode) {
        // No input is checked here; the request is always queued with what 200.
        requestHandler.sendMessage(
            Message.obtain(requestHandler, 200,
                MarketBannerStatRequest(pageCode, statCode, webViewCreative))
        )
    }
}
