/*
 * Supplies the headers, token refresh, transport and error-code parsing that AuthInterceptor calls
 * for. It reads user and session values from the client, which must be a CloudAppConfig or each
 * method fails with a ClassCastException. Requests go out through the client's requestTransfer,
 * and auth failures are handed to its enqueueTransfer. Calls made while offline are answered
 * locally.
 */
package app.talnotro.request

import android.util.Pair
import app.auth.CloudAuthManager
import app.auth2.CloudAppConfig
import app.auth4.AuthInterceptor
import app.util2.TelephonyUtil
import com.google.gson.JsonObject
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

internal class TalnoTroInterceptor(private val client: ServerConfig) : AuthInterceptor() {
    override fun getAuthHeaders(): Map<String, String> {
        // Both auth headers come from the client's CloudAuthManager, and getHeaders sets the same
        // two alongside the app and device headers.
        val headers = HashMap<String, String>()
        (client as CloudAppConfig).let {
            it.authKeyName
            val cloudAuthManager = (it.cloudRepository as CloudAuthManager)
            headers["AUTH_KEY"] = cloudAuthManager.getSsoId()
            headers.put("ACCESS_TOKEN", cloudAuthManager.getAccessToken())

        }
        return headers
    }

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        (client as CloudAppConfig).let { host ->

            host.productName
            headers["CLIENT_SERVICE_CD"] = "fennedex"
            headers["ENV"] = host.baseUrl
            val cloudAuthManager = (host.cloudRepository as CloudAuthManager)
            headers["USER_ID"] = "${cloudAuthManager.getUserNo()}"
            headers["DEVICE_ID"] = "${cloudAuthManager.getLastUpdateTime()}"
            headers["ACCESS_TOKEN"] = cloudAuthManager.getAccessToken()
            host.authKeyName
            headers["AUTH_KEY"] = cloudAuthManager.getSsoId()
            host.clientId
            headers["APP_ID"] = "fennedex_android"
            host.version
            headers["APP_VER"] = "3.5.0"
            headers["VD_ID"] = host.userAgent
            headers["DEVICE_MODEL"] = host.channel
            headers["OS"] = host.environmentHost
            headers["TELCO_TYPE"] = "${host.debugFlag}"
        }
        return headers
    }

    override fun refreshToken(): Pair<Int, JsonObject?> {
        return client.let { (it as CloudAppConfig).sessionPair }
    }

    override fun proceed(request: Request): Response {
        // With no network, the call is not attempted. Instead a 404 is built whose JSON body is
        // {"errorCode":99}, which getErrorCode below reads as 99.
        if (!TelephonyUtil.isNetworkConnected()) {
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message("")
                .code(404)
                .body(ResponseBody.create(MEDIA_TYPE_JSON, JSONObject().put("errorCode", 99).toString())).build()
        }

        val response: Response? = (client as CloudAppConfig).requestTransfer(request)
        // A null from requestTransfer becomes an empty 200 response with no body, so a missing
        // response is reported as a bodiless success.
        return response ?: Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .message("")
            .code(200)
            .build()
    }

    override fun handleAuthError(request: Request, errorCode: Int) {
        (client as CloudAppConfig).enqueueTransfer(request, errorCode)
    }

    /**
     * Returns 1 when errorCode is absent (get gives null) or not an int, e.g. {"errorCode":"x"}.
     * Otherwise it returns the field's value.
     */
    override fun getErrorCode(jsonObject: JsonObject): Int {
        return try {
            jsonObject.get("errorCode").asInt
        } catch (e: Exception) {
            1
        }
    }
}
