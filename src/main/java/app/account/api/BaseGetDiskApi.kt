/*
 * Requests a disk's details from the folder API with an empty parameter object. When the shared
 * response handling reports code 0, it copies the disk id, root folder id, name, capacity and
 * usage from the body into read-only properties. Subclasses only choose the API name. A JSON error
 * during parsing turns the result code into 101.
 */
package app.account.api

import android.util.Log
import app.api.request.ContentResponseTask
import e.a.a.a.config.AppConfig
import app.net.task.ApiResult
import app.util2.Logger
import org.json.JSONException
import org.json.JSONObject

abstract class BaseGetDiskApi internal constructor(api: String) : ContentResponseTask(
    AppConfig.getFolderApiUrl(), "Fennedex", "user", api
) {
    var diskId: Long = 0
        private set
    var rootFolderId: Long = 0
        private set
    var name: String? = null
        private set
    var capacity: Long = 0
        private set
    var usage: Long = 0
        private set

    override fun buildParams(): JSONObject {
        return JSONObject()
    }

    /**
     * Every key is required, so a missing one throws JSONException. A null body throws
     * NullPointerException, which finish does not catch, so it propagates to the caller.
     */
    @Throws(JSONException::class)
    private fun parseBody(body: JSONObject?) {
        if (body != null) {
            this.diskId = body.getLong("DISK_ID")
            this.rootFolderId = body.getLong("ROOT_FOLDER_ID")
            this.name = body.getString("NAME")
            this.capacity = body.getLong("CAPACITY")
            this.usage = body.getLong("USAGE")
        } else {
            throw NullPointerException()
        }
    }

    override fun finish(result: ApiResult, body: JSONObject?): ApiResult {
        val apiResult = super.finish(result, body)
        if (apiResult.code == 0) {
            try {
                parseBody(body)
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("BaseGetDiskApi", "failed to parse.", e)
                apiResult.code = 101
            }
        }
        return apiResult
    }

}
