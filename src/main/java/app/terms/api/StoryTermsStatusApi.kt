/*
 * Asks the terms API whether the user must agree to the story terms again and keeps the answer as
 * a number. The value is 0 before any successful parse, 1 when TERMS_REAGREE_YN is "Y", and -1 for
 * any other value. A missing key makes finish set the code to 101 and leaves the status unchanged.
 */
package app.terms.api

import android.util.Log
import app.api.request.ContentResponseTask
import e.a.a.a.config.AppConfig
import app.net.task.ApiResult
import app.util2.Logger
import app.util2.ValidatorUtil
import org.json.JSONException
import org.json.JSONObject

class StoryTermsStatusApi : ContentResponseTask(
    AppConfig.getUserApiUrl(), "Fennedex", "terms", "GetStoryTermsStatus"
) {
    private var reagreeStatus = 0

    override fun buildParams(): JSONObject {
        return JSONObject()
    }

    @Throws(JSONException::class)
    private fun parseBody(body: JSONObject?) {
        // A null body throws NullPointerException, which finish does not catch.
        if (body != null) {
            val reagree = body.getString("TERMS_REAGREE_YN")
            reagreeStatus = if (ValidatorUtil.equalsNullSafe(reagree, "Y")) 1 else -1
        } else {
            throw NullPointerException()
        }
    }

    fun getReagreeStatus(): Int {
        return reagreeStatus
    }

    override fun finish(result: ApiResult, body: JSONObject?): ApiResult {
        val apiResult = super.finish(result, body)
        if (apiResult.code == 0) {
            try {
                parseBody(body)
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("GetStoryTermsStatusApi", "failed to parse.", e)
                apiResult.code = 101
            }
        }
        return apiResult
    }

}
