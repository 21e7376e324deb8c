/*
 * Runs queued requests on the request thread and posts their outcomes to the main thread.
 * handleMessage picks a branch by the type of msg.obj: a CreativeRequest fetches creatives, an
 * UnitsetOffRequest posts a unit-set-off call, and anything else is ignored. Each outcome is
 * wrapped in a Runnable, CreativeResultTask or UnitsetOffTask, and posted to mainHandler. As a
 * result, listeners and reset() are called on the thread where init ran.
 */
package app.talnotro.request

import android.os.Handler
import android.os.Message
import app.auth2.BannerCreativeListener
import app.auth4.ApiResponse
import app.creative.CreativeBase
import com.skt.prod.comm.lib.talnotro.model.ServerCreativeList

internal object CreativeMessageHandler : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        // msg.what is never checked, and a null obj throws here before any branch is taken.
        when (val request = msg.obj!!) {
            is CreativeRequest -> {
                val response = TalnoTroRequestManager.fetchCreatives(request.pageCode, request.placementCdSet, request.searchKeyword)
                // Only result code 0 counts as success. In that case the body must be present and
                // be a ServerCreativeList, and it is converted to creatives before posting.
                when (response.resultCode) {
                    0 -> TalnoTroRequestManager.mainHandler.post(
                        CreativeResultTask(
                            0,
                            request,
                            TalnoTroRequestManager.toCreativeInfos(
                                (response.response?.body() ?: throw NullPointerException()) as ServerCreativeList
                            )
                        )
                    )
                    else -> {
                        TalnoTroRequestManager.mainHandler.post(CreativeResultTask(1, request, response))
                    }
                }
            }
            is UnitsetOffRequest -> {
                // placementCd must be non-null, or this throws before the call is made.
                val response = TalnoTroRequestManager.apiService.postUnitSetOff(request.unitsetId, request.placementCd!!)
                if (response.resultCode == 0) {
                    TalnoTroRequestManager.mainHandler.post(UnitsetOffTask(request))
                } else {
                    TalnoTroRequestManager.mainHandler.post(
                        CreativeResultTask(
                            2,
                            request,
                            response
                        )
                    )
                }
            }
            else -> {
                // do nothing
            }
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }

    /**
     * kind selects the branch. 0 delivers converted creatives, 1 a failed creative fetch and 2 a
     * failed unit-set-off; request and result are cast to match that kind.
     */
    private class CreativeResultTask(
        private val kind: Int,
        private val request: Any,
        private val result: Any
    ) : Runnable {
        override fun run() {
            when (kind) {
                0 -> {
                    // The listener must be a BannerCreativeListener, or this cast fails on the
                    // main thread.
                    val creativeRequest = request as CreativeRequest
                    (creativeRequest.listener as BannerCreativeListener).onCreativesLoaded(result as List<CreativeBase>)
                }
                1 -> {
                    val creativeRequest = request as CreativeRequest
                    val response = result as ApiResponse<*>
                    val listener = creativeRequest.listener as BannerCreativeListener
                    TalnoTroRequestManager.getErrorCode(response)
                    TalnoTroRequestManager.getErrorMessage(response)
                    // A failed fetch reaches the listener as onResult(null).
                    listener.callback.onResult(null)
                }
                2 -> {
                    val unitsetOffRequest = request as UnitsetOffRequest
                    val response = result as ApiResponse<*>
                    unitsetOffRequest.reset()
                    TalnoTroRequestManager.getErrorCode(response)
                    TalnoTroRequestManager.getErrorMessage(response)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    private class UnitsetOffTask(private val request: Any) : Runnable {
        override fun run() {
            val unitsetOffRequest = request as UnitsetOffRequest
            unitsetOffRequest.reset()
        }
    }
}
