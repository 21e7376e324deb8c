/*
 * Keeps the latest media product setting fetched from the server and announces changes by
 * broadcast. refresh and enableSync run their network calls on one single-thread executor, so
 * queued requests run one at a time, in order. Results are then applied on the UI thread, where
 * latestSetting is written and ALARM_CHANGED is sent. Background errors go to handlers that
 * discard them.
 */
package app.provider

import app.broadcast.BroadcastSender
import app.content.model.MediaItem
import app.network.api.ApiClient
import app.network.api.ApiClientImpl
import e.a.a.b.a.support.BroadcastManager
import com.skt.prod.cloud.application.CloudApplication
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.Executors

class SyncControllerImpl(private val userApi: ApiClient) : MediaSyncController {

    private val singleExecutor = Executors.newSingleThreadExecutor()

    private var latestSetting: MediaItem? = null

    /**
     * Returns false both before any setting is loaded and when the loaded setting is selected.
     */
    val isEnabled: Boolean
        get() = latestSetting?.selected == false

    /**
     * Needs result code 0 and a non-null product list. If no product has type 1, latestSetting
     * becomes null, but the broadcast is still sent.
     */
    fun refresh() {
        doAsync(RefreshErrorHandler, singleExecutor) {
            val getProductsResponse = (userApi as ApiClientImpl).getProducts(1, null)

            uiThread {
                if (getProductsResponse.result.code == 0) {
                    getProductsResponse.products?.let {
                        latestSetting = it.firstOrNull {
                            it.type == 1
                        }
                        BroadcastSender.send("com.skt.prod.cloud.ALARM_CHANGED", BroadcastManager.getInstance(CloudApplication.getInstance()))
                    }
                }
            }
        }
    }

    /**
     * Finds the type 1 product and requests payment with its size. Only when both calls return
     * code 0 does it store a setting marked selected and broadcast.
     */
    fun enableSync() {
        doAsync(EnableErrorHandler, singleExecutor) {
            val getProductsResponse = (userApi as ApiClientImpl).getProducts(1, null)
            if (getProductsResponse.result.code != 0) {
                return@doAsync
            }

            val mediaProduct = getProductsResponse.products?.firstOrNull { it.type == 1 } ?: return@doAsync
            val priceResponse = (userApi as ApiClientImpl).requestPayment(1, mediaProduct.size)
            if (priceResponse.result.code != 0) {
                return@doAsync
            }

            uiThread {
                if (getProductsResponse.result.code != 0) {
                    return@uiThread
                }

                latestSetting = MediaItem(mediaProduct.type, mediaProduct.size, true)
                BroadcastSender.send("com.skt.prod.cloud.ALARM_CHANGED", BroadcastManager.getInstance(CloudApplication.getInstance()))
            }
        }
    }

    // 백그라운드 작업의 오류는 무시한다.
    private object RefreshErrorHandler : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
        }
    }

    private object EnableErrorHandler : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
        }
    }
}
