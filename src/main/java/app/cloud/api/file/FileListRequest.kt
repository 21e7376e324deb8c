/*
 * Requests one page of a disk's file list and parses the reply. buildParams produces the JSON
 * request body. finish runs with the reply and delegates to the base class first. Only when that
 * yields code 0 does it fill fileList, responseMarkerStart and totalRowCount, which callers read
 * afterwards.
 */
package app.cloud.api.file

import android.util.Log
import app.api.request.ContentResponseTask
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.net.task.ApiResult
import app.util2.Logger
import com.skt.prod.cloud.model.FileData
import e.a.a.a.config.AppConfig
import org.json.JSONException
import org.json.JSONObject
import app.common.CollectionUtil

class FileListRequest(
    private val diskId: Long,
    private val fileSearchType: FileSearchType,
    private val markerStart: Int,
    private val markerCount: Int,
    private val sort: SortField,
    private val order: SortOrder
) :
    ContentResponseTask(
        AppConfig.getFolderApiUrl(), "Fennedex", "resource", "GetAllFileList") {
    var responseMarkerStart = 0
    var fileList: ArrayList<FileData>? = null

    override fun buildParams(): JSONObject? {
        try {
            val param = JSONObject()
            param.put("DISK_ID", diskId)
            param.put("FILE_SEARCH_TYPE", fileSearchType.typeCode)
            // Paging fields are sent only for a valid window. For example, markerStart 0 with
            // markerCount 50 adds both, while markerStart -1 or markerCount 0 omits both.
            if (markerStart > -1 && markerCount > 0) {
                param.put("MARKER_START", markerStart)
                param.put("MARKER_COUNT", markerCount)
            }
            param.put("SORT", sort.code)
            param.put("ORDER", order.code)
            return param
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GetAllFileListApi", "failed to make body", e)
            }
        }
        // Reached only when building the body threw.
        return null
    }

    override fun finish(result: ApiResult, resultData: JSONObject?): ApiResult {
        val apiResult: ApiResult = super.finish(result, resultData)
        if (apiResult.code == 0) {
            // A fresh list is created before parsing, so a JSON error partway through leaves the
            // entries parsed so far.
            fileList = ArrayList()
            try {
                responseMarkerStart = resultData!!.getInt("MARKER_START")
                totalRowCount = resultData.getLong("TOTAL_ROW_COUNT")
                val jsonFileArray = resultData.getJSONArray("FILE_LIST")
                val length = jsonFileArray.length()
                for (i in 0 until length) {
                    val jsonData = jsonFileArray.getJSONObject(i)
                    fileList!!.add(CollectionUtil.fileDataFromJson(1, jsonData, 0))
                }
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GetAllFileListApi", "failed to parse.", e)
                }
                // Parse failures are reported as code 101 on the same result object that is
                // returned.
                apiResult.code = 101
            }
        }
        return apiResult
    }

    /**
     * Keeps 0 unless a successful reply was parsed past MARKER_START.
     */
    var totalRowCount = 0L
}
