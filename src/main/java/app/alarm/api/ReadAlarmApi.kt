/*
 * Marks one alarm as read by sending its type and id to the alarm API. It parses nothing from the
 * response.
 */
package app.alarm.api

import android.util.Log
import app.api.request.ContentResponseTask
import e.a.a.a.config.AppConfig
import app.util2.Logger
import org.json.JSONException
import org.json.JSONObject

class ReadAlarmApi(private val type: Int, private val alarmId: Long) : ContentResponseTask(
    AppConfig.getUserApiUrl(), "Fennedex", "alarm", "ReadAlarm"
) {
    /**
     * A JSONException while building the body yields null parameters instead of a body.
     */
    override fun buildParams(): JSONObject? {
        val body = JSONObject()
        try {
            body.put("ALARM_TYPE", type)
            body.put("ALARM_ID", alarmId)
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error("ReadAlarmApi", "failed to make body", e)
            return null
        }
        return body
    }
}
