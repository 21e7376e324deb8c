/*
 * Coordinates creative loading. init stores the client and a main-thread Handler, and
 * requestCreatives queues a CreativeRequest on a background HandlerThread. There
 * CreativeMessageHandler calls fetchCreatives, converts the result with toCreativeInfos and posts
 * back through mainHandler. init must run first and on the main thread, because apiService,
 * fetchCreatives and mainHandler all depend on what it sets. getErrorCode and getErrorMessage read
 * the JSON body of a failed ApiResponse.
 */
package app.talnotro.request

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.auth2.CloudAppConfig
import app.auth4.ApiResponse
import app.auth4.ApiServiceFactory
import app.creative.CreativeBase
import app.creative.CreativeFactory
import app.util2.DateTimeUtils
import e.a.a.a.config.AppConfig
import com.skt.prod.comm.lib.talnotro.TalnoTroApiService
import com.skt.prod.comm.lib.talnotro.model.ServerCreativeList
import java.util.concurrent.atomic.AtomicBoolean

object TalnoTroRequestManager {

    /**
     * Built on first use, which needs init to have run. The release channel's URL loses one
     * trailing slash before AppConfig.host and gains one after, so "a/" yields host("a") + "/".
     */
    val apiService: TalnoTroApiService by lazy {
        ApiServiceFactory.createService(
            TalnoTroApiService::class.java,
            AppConfig.host((client as CloudAppConfig).getReleaseChannel().serverUrl.removeSuffix("/")) + "/",
            TalnoTroInterceptor(client),
            null,
            30,
            30,
            30
        )
    }
    private val initialized = AtomicBoolean(false)
    /**
     * The thread starts on first access, and every message sent to this Handler runs on it through
     * CreativeMessageHandler.
     */
    val requestHandler: Handler by lazy {
        val handlerThread = HandlerThread("reuqestHandler")
        handlerThread.start()

        Handler(handlerThread.looper, CreativeMessageHandler)
    }
    private lateinit var client: ServerConfig
    internal lateinit var mainHandler: Handler

    fun init(talnoTroClient: ServerConfig) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("must be called on MainThread!!")
        }

        // Only the first call stores the client; later calls, even with another client, are
        // ignored. Handler() binds to the current looper, which the check above makes the main
        // one.
        if (initialized.compareAndSet(false, true)) {
            client = talnoTroClient
            mainHandler = Handler()
        }
    }

    fun fetchCreatives(
        pageCode: String,
        placementCdSet: Set<String>,
        searchKeyword: String?
    ): ApiResponse<ServerCreativeList?> {
        val config = client as CloudAppConfig
        val defaultEnvironment = ServerConfig.Environment.ALPHA
        val environment = config.getReleaseChannel()
        // ALPHA and BETA send the current time as an ISO-8601 timestamp, while REAL sends null.
        // The enum is matched exhaustively, so any new environment must be added here.
        return when (environment) {
            ServerConfig.Environment.ALPHA,
            ServerConfig.Environment.BETA -> {
                val timestamp = DateTimeUtils.formatIso8601(System.currentTimeMillis(), true)
                apiService.getCreatives(pageCode, searchKeyword, timestamp, *placementCdSet.toTypedArray())
            }
            ServerConfig.Environment.REAL -> {
                apiService.getCreatives(pageCode, searchKeyword, null, *placementCdSet.toTypedArray())
            }
        }
    }

    /**
     * Creatives for which CreativeFactory.create returns null are dropped, and the order of the
     * rest is kept.
     */
    fun toCreativeInfos(list: ServerCreativeList): List<CreativeBase> {
        return list
            .creatives
            .mapNotNull { it.let { CreativeFactory.create(it) } }
            .toList()
    }

    fun requestCreatives(
        pageCode: String,
        placementCdSet: Set<String>,
        searchKeyword: String?,
        listener: CreativeListener
    ) {
        if (!initialized.get()) {
            throw RuntimeException("init must be called first")
        }

        synchronized(requestHandler) {
            // Removing pending what=1 messages first means only the newest queued request runs,
            // though one already executing is not cancelled. The lock keeps each remove and send
            // paired across callers.
            requestHandler.removeMessages(1)
            requestHandler.sendMessage(
                Message.obtain(
                    this.requestHandler, 1, CreativeRequest(
                        pageCode,
                        placementCdSet,
                        searchKeyword,
                        listener
                    )
                )
            )
        }
    }

    /**
     * Returns 1 for a null body, a missing errorCode or one not readable as an int. For example,
     * {"errorCode":7} gives 7.
     */
    fun getErrorCode(apiResponse: ApiResponse<*>): Int {
        return try {
            val jsonBody = apiResponse.jsonBody
            if (jsonBody == null) {
                1
            } else {
                val jsonElement = jsonBody.get("errorCode")
                val errorCode = if (jsonElement == null) {
                    1
                } else {
                    jsonElement.asInt
                }
                errorCode
            }
        } catch (e: Exception) {
            1
        }
    }

    /**
     * Returns null rather than throwing when the body or its message field is absent or
     * unreadable.
     */
    fun getErrorMessage(apiResponse: ApiResponse<*>): String? {
        return try {
            val jsonBody = apiResponse.jsonBody
            jsonBody?.get("message")?.asString
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Has no members; CreativeMessageHandler casts each listener to BannerCreativeListener.
     */
    interface CreativeListener
}
