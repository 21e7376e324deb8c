/*
 * Links HTTP requests to the cloud auth manager: it compares a request's user id header with the
 * current user number, refreshes the access token, and turns auth state into JSON error bodies.
 * buildAuthResponse runs the auth checks and answers with a locally built Response whose status
 * and error code describe the first failed check. If no check fails, it answers 200 with no body.
 * toErrorBody converts a task result into the RestApiError used in those bodies.
 */
package app.auth3

import android.util.Log
import android.util.Pair
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.auth4.AuthInterceptor
import app.net.task.TaskResult
import app.network.NetworkStatusManager
import app.util2.Logger
import app.util2.ValidatorUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import java.net.HttpURLConnection

class RestfulAuthHelper {
    companion object {
        // True when the request has no user id header value of its own (-1) or it matches the current user.
        private fun checkUserIdChanged(authManager: CloudAuthManager, request: Request): Boolean {
            // The result is true when the header value is -1 or equals userNo. Example: with
            // userNo 42, a header of "42" or "-1" gives true and "7" gives false. Null headers
            // also give true. A missing X-USER_ID header throws NullPointerException, and a
            // non-numeric one fails in toLong.
            val expectedUserId = authManager.userNo
            val headers = request.headers()
            var changed = true
            if (null != headers) {
                val X_USER_ID = headers["X-USER_ID"] ?: throw NullPointerException()
                val requestedUserId = X_USER_ID.toLong()
                changed = !(requestedUserId != -1L && expectedUserId != requestedUserId)
            }
            return changed
        }

        fun clearIfUserMismatch(authManager: AuthManager, request: Request, errorCode: Int) {
            // The reset, with the request URL and errorCode, runs whenever checkUserIdChanged
            // returns true. A header naming a different user number leaves the auth state
            // untouched.
            val cloudAuthManager = authManager as CloudAuthManager
            val changed = checkUserIdChanged(cloudAuthManager, request)
            if (changed) {
                cloudAuthManager.resetWithCode(request.url().toString(), errorCode)
            }
        }

        // Response code and, when it is not 0, the error body as a JsonObject.
        fun refreshToken(authManager: AuthManager): Pair<Int, JsonObject?> {
            val response = (authManager as CloudAuthManager).refreshAccessToken()
            val code = response.code
            return if (code == 0) {
                Pair(code, null)
            } else {
                // The RestApiError is serialized with Gson and parsed back so callers receive it
                // as a JsonObject tree.
                val json = JsonParser().parse(Gson().toJson(toErrorBody(response))) as JsonObject
                Pair(code, json)
            }
        }

        fun buildAuthResponse(authManager: AuthManager, request: Request): Response {
            // The response is never sent over the network. The checks below run in order, and the
            // first one that fails decides the status and the error code in the JSON body.
            val builder = Response.Builder()
            builder.request(request)
            builder.protocol(Protocol.HTTP_1_1)
            builder.message("")

            val cloudAuthManager = authManager as CloudAuthManager
            val loginState = cloudAuthManager.loginState
            if (loginState.first!!) { // auth reset needed.
                cloudAuthManager.resetWithCause(null, loginState.second)
                builder.code(HttpURLConnection.HTTP_UNAUTHORIZED)
                builder.body(
                    ResponseBody.create(
                        AuthInterceptor.MEDIA_TYPE_JSON, Gson().toJson(
                            RestApiError(16000, null, null)
                        )
                    )
                )
                return builder.build()
            } else { // auth reset not needed.
                val networkStatus = NetworkStatusManager.getInstance()
                // When isSupported is true, the request is answered with 404 and error code 99
                // before any auth info is checked.
                if (networkStatus.isSupported) {
                    builder.code(HttpURLConnection.HTTP_NOT_FOUND)
                    builder.body(
                        ResponseBody.create(
                            AuthInterceptor.MEDIA_TYPE_JSON, Gson().toJson(
                                RestApiError(99, null, null)
                            )
                        )
                    )
                    return builder.build()
                } else {
                    val authKey = cloudAuthManager.ssoId
                    val userId = cloudAuthManager.userNo
                    val deviceId = cloudAuthManager.lastUpdateTime
                    // An empty ssoId, a userNo of -1 or a lastUpdateTime of -1 each count as
                    // missing auth info and give 401 with error code 2.
                    if (ValidatorUtil.isEmpty(authKey) || userId == -1L || deviceId == -1L) {
                        // authKey is printed only when it is empty; any other value is masked as
                        // "****".
                        if (Logger.isLoggable(Log.ERROR)) Logger.error(
                            "RestfulAuthHelper", "Auth Info does not exist - authKey : "
                                    + (if (ValidatorUtil.isEmpty(authKey)) authKey else "****")
                                    + " / userId : " + userId + " / deviceId : " + deviceId
                        )
                        builder.code(HttpURLConnection.HTTP_UNAUTHORIZED)
                        builder.body(
                            ResponseBody.create(
                                AuthInterceptor.MEDIA_TYPE_JSON, Gson().toJson(
                                    RestApiError(2, null, null)
                                )
                            )
                        )
                        return builder.build()
                    } else {
                        // Refresh the access token if it is no longer valid.
                        if (cloudAuthManager.isAccessTokenInvalid) {
                            val refreshed = cloudAuthManager.refreshAccessToken()
                            // A failed refresh returns 401 with the refresh result converted by
                            // toErrorBody.
                            if (refreshed.code != 0) {
                                builder.code(HttpURLConnection.HTTP_UNAUTHORIZED)
                                builder.body(
                                    ResponseBody.create(
                                        AuthInterceptor.MEDIA_TYPE_JSON,
                                        Gson().toJson(toErrorBody(refreshed))
                                    )
                                )
                                return builder.build()
                            }
                        }
                    }
                }
            }
            // Reached only when no reset is needed, isSupported is false, the auth info is
            // present, and the token is valid or was refreshed successfully.
            builder.code(HttpURLConnection.HTTP_OK)
            return builder.build()
        }

        fun toErrorBody(response: TaskResult): RestApiError {
            // Only code 9000 reads CONTENT from the body. Example: 9000 with CONTENT "x" gives
            // RestApiError(9000, message, "x"), while any other code or a null body gives null
            // content. A JSONException rewrites the passed result's code to 101, so both that
            // TaskResult and the returned error carry 101.
            var content: String? = null
            if (response.code == 9000) {
                val body = response.body
                if (null != body) {
                    try {
                        content = body.getString("CONTENT")
                    } catch (e: JSONException) {
                        response.code = 101
                    }
                }
            }
            return RestApiError(response.code, response.message, content)
        }
    }
}
