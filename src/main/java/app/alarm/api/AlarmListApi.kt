/*
 * Fetches the user's alarm list, filtered by alarm type and read state, and turns each returned
 * entry into a MediaItem. buildParams sends the filter. finish runs the shared response handling
 * and parses the list only when the result code is 0, and getAlarms exposes the parsed list
 * afterwards. A JSON error while parsing sets the code to 101.
 */
package app.alarm.api

import android.util.Log
import app.api.request.ContentResponseTask
import e.a.a.a.config.AppConfig
import app.content.model.MediaItem
import app.net.task.ApiResult
import app.util2.Logger
import app.util2.ValidatorUtil
import org.json.JSONException
import org.json.JSONObject

class AlarmListApi(private val type: Int, private val readYn: Boolean?) : ContentResponseTask(
    AppConfig.getUserApiUrl(), "Fennedex", "alarm", "GetAlarmList"
) {
    /**
     * Null until a parse succeeds. It is assigned only after the whole list is built, so a parse
     * failure never leaves a partial list here.
     */
    private var alarms: List<MediaItem>? = null

    override fun buildParams(): JSONObject? {
        val body = JSONObject()
        try {
            body.put("ALARM_TYPE", type)
            // A null readYn asks for both states as "A"; true sends "Y" and false sends "N".
            if (null == readYn) {
                body.put("ALARM_READ_YN", "A")
            } else {
                body.put("ALARM_READ_YN", if (readYn) "Y" else "N")
            }
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error("GetAlarmListApi", "failed to make body", e)
            return null
        }
        return body
    }

    @Throws(JSONException::class)
    private fun parseBody(body: JSONObject?) {
        val alarms = ArrayList<MediaItem>()
        if (body != null) {
            val count = body.getInt("ALARM_COUNT")
            // The list is read only when ALARM_COUNT is positive, and then the array length, not
            // the count, bounds the loop. A count of 0 stores an empty list. A null body throws an
            // uncaught NullPointerException.
            if (count > 0) {
                val array = body.getJSONArray("ALARM_LIST")
                val total = array.length()
                var item: JSONObject
                var alarmId: Long
                // This local type shadows the request's type, so each item keeps its own
                // ALARM_TYPE.
                var type: Int
                var readYn: String
                for (i in 0 until total) {
                    item = array.getJSONObject(i)
                    alarmId = item.getLong("ALARM_ID")
                    type = item.getInt("ALARM_TYPE")
                    readYn = item.getString("ALARM_READ_YN")
                    // The read flag is true only when ALARM_READ_YN equals "Y"; any other value
                    // counts as unread.
                    alarms.add(MediaItem(type, alarmId, ValidatorUtil.equalsNullSafe(readYn, "Y")))
                }
            }
            this.alarms = alarms
        } else {
            throw NullPointerException()
        }
    }

    fun getAlarms(): List<MediaItem>? {
        return alarms
    }

    override fun finish(result: ApiResult, body: JSONObject?): ApiResult {
        val apiResult = super.finish(result, body)
        if (apiResult.code == 0) {
            try {
                parseBody(body)
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("GetAlarmListApi", "failed to parse.", e)
                apiResult.code = 101
            }
        }
        return apiResult
    }

}
