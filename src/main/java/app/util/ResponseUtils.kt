package app.util

import app.auth4.ApiResponse
import app.net.task.ApiResult

/**
 * Status of a REST call as the app's ApiResult: the server's result code and message, or the
 * transport error when there was no response.
 */
object ResponseUtils {

    @JvmStatic
    fun getLabel(response: ApiResponse<*>): ApiResult = response.toApiResult()
}
