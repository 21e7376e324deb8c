/*
 * Adds a DETAILS string to the disk fields parsed by BaseGetDiskApi. It is read only after the
 * base parse has left the result code at 0.
 */
package app.account.api

import android.util.Log
import app.net.task.ApiResult
import app.util2.Logger
import org.json.JSONException
import org.json.JSONObject

class GetDetailsOfDiskApi : BaseGetDiskApi("GetDetailsOfDisk") {
    var details: String? = ""
        private set

    /**
     * Private, so it does not replace the base parseBody. The base version runs first inside
     * super.finish. A null body here leaves details as an empty string.
     */
    @Throws(JSONException::class)
    private fun parseBody(body: JSONObject?) {
        details = if (body != null) {
            body.getString("DETAILS") ?: ""
        } else {
            ""
        }
    }

    override fun finish(result: ApiResult, body: JSONObject?): ApiResult {
        val apiResult = super.finish(result, body)
        if (apiResult.code == 0) {
            try {
                parseBody(body)
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("GetDetailsOfDiskApi", "failed to parse.", e)
                apiResult.code = 101
            }
        }
        return apiResult
    }
}
