/*
 * Holds a snapshot of device, app, memory and logging details and converts it to and from a JSON
 * object that uses the same upper-case keys in both directions. fromJSONString parses a string
 * into a new instance, and toJSONObject writes every field back out. Both return null and log at
 * error level through Logger when org.json throws JSONException. Numeric and boolean keys are
 * required on parse while string keys are optional, so the property defaults only survive on
 * instances built directly.
 */
package app.cache.listener.marker

import android.util.Log
import app.util2.Logger
import org.json.JSONException
import org.json.JSONObject

class DeviceInfo2 {
    companion object {
        private val TAG = DeviceInfo2::class.java.name

        @JvmStatic
        fun fromJSONString(string: String): DeviceInfo2? {
            return try {
                val jo = JSONObject(string)

                DeviceInfo2().apply {
                    // optString with a null fallback leaves the field null when the key is absent,
                    // which matches toJSONObject dropping null fields.
                    timestamp = jo.optString("TIMESTAMP", null)
                    // getLong, getInt and getBoolean throw JSONException when a key is missing or
                    // cannot be converted, so one absent numeric or boolean key makes the whole
                    // parse return null rather than a partly filled object.
                    userId = jo.getLong("USER_ID")
                    deviceId = jo.getLong("DEVICE_ID")
                    phoneNumber = jo.optString("PHONE_NUMBER", null)
                    deviceModelName = jo.optString("DEVICE_MODEL_NAME", null)
                    sdkVersion = jo.optString("SDK_VERSION", null)
                    appVersion = jo.optString("APP_VERSION", null)
                    carrier = jo.optString("CARRIER", null)
                    marketType = jo.optString("MARKET_TYPE", null)
                    networkType = jo.optString("NETWORK_TYPE", null)
                    densityDpi = jo.getInt("DENSITY_DPI")
                    nativeHeap = jo.getLong("NATIVE_HEAP")
                    nativeHeapTotal = jo.getLong("NATIVE_HEAP_TOTAL")
                    dalvikTotal = jo.getLong("DALVIK_TOTAL")
                    dalvikFree = jo.getLong("DALVIK_FREE")
                    dalvikLimit = jo.getLong("DALVIK_LIMIT")
                    signature = jo.getInt("SIGNATURE")
                    buildMode = jo.optString("BUILD_MODE", null)
                    internalStorageFree = jo.getLong("INTERNAL_STORAGE_FREE")
                    logCount = jo.getInt("LOG_COUNT")
                    fileLog = jo.getBoolean("FILE_LOG")
                }
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "fromJSONString error", e)
                }
                // Malformed text, a root that is not an object, or a missing required key all end
                // here, so callers must check for null.
                null
            }
        }
    }

    var logCount = 0
    var fileLog = false
    var timestamp: String? = null
    /**
     * Defaults to -1 until assigned; a parsed instance always overwrites it, because USER_ID and
     * DEVICE_ID are read with getLong.
     */
    var userId: Long = -1
    var deviceId: Long = -1
    var phoneNumber: String? = null
    var deviceModelName: String? = null
    var sdkVersion: String? = null
    var appVersion: String? = null
    var carrier: String? = null
    var nativeHeap: Long = 0
    var nativeHeapTotal: Long = 0
    var dalvikTotal: Long = 0
    var dalvikFree: Long = 0
    var dalvikLimit: Long = 0
    var densityDpi = 0
    var signature = 0
    var networkType: String? = null
    var marketType: String? = null
    var buildMode: String? = null
    var internalStorageFree: Long = 0

    /**
     * Builds a fresh JSONObject on each call, so changing the returned object does not affect this
     * instance.
     */
    fun toJSONObject(): JSONObject? {
        return try {
            JSONObject().apply {
                // Android's org.json removes the key when put is given a null value, so null
                // string fields are left out here and come back as null on parse.
                put("TIMESTAMP", timestamp)
                put("USER_ID", userId)
                put("DEVICE_ID", deviceId)
                put("PHONE_NUMBER", phoneNumber)
                put("DEVICE_MODEL_NAME", deviceModelName)
                put("SDK_VERSION", sdkVersion)
                put("APP_VERSION", appVersion)
                put("CARRIER", carrier)
                put("MARKET_TYPE", marketType)
                put("NETWORK_TYPE", networkType)
                put("DENSITY_DPI", densityDpi)
                put("NATIVE_HEAP", nativeHeap)
                put("NATIVE_HEAP_TOTAL", nativeHeapTotal)
                put("DALVIK_TOTAL", dalvikTotal)
                put("DALVIK_FREE", dalvikFree)
                put("DALVIK_LIMIT", dalvikLimit)
                put("SIGNATURE", signature)
                put("BUILD_MODE", buildMode)
                put("INTERNAL_STORAGE_FREE", internalStorageFree)
                put("LOG_COUNT", logCount)
                put("FILE_LOG", fileLog)
            }
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "toJSONObject error", e)
            }
            null
        }
    }
}
