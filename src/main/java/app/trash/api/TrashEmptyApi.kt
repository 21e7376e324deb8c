/*
 * Sends a request with empty parameters and, after the base finish has run, splits the server's
 * per-item outcomes into deletedFiles and failedItems. Only a non-null body with code 0 is parsed;
 * otherwise both lists stay as they were.
 */
package app.trash.api

import android.util.Log
import com.skt.prod.cloud.model.FileData
import app.api.request.ContentResponseTask
import e.a.a.a.config.AppConfig
import app.content.model.FileWithCount
import app.net.task.ApiResult
import app.util2.Logger
import org.json.JSONException
import org.json.JSONObject

class TrashEmptyApi : ContentResponseTask(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "Empty") {
    /**
     * Each entry is a new FileData with only trashId set.
     */
    var deletedFiles = ArrayList<FileData>()
    var failedItems = ArrayList<FileWithCount>()

    override fun buildParams(): JSONObject = JSONObject()

    override fun finish(result: ApiResult, responseBody: JSONObject?): ApiResult {
        val base = super.finish(result, responseBody)
        if (responseBody != null && base.code == 0) {
            try {
                // Folders are read before files, and either key may be absent without error.
                for (key in arrayOf("FOLDER_LIST", "FILE_LIST")) {
                    if (responseBody.has(key)) {
                        val items = responseBody.getJSONArray(key)
                        for (index in 0 until items.length()) {
                            val fileItem = FileData()
                            val item = items.getJSONObject(index)
                            val retCode = item.getInt("RET_CODE")
                            fileItem.trashId = item.getLong("TRASH_ID")
                            // A non-zero RET_CODE marks an entry the server could not remove.
                            if (retCode == 0) {
                                deletedFiles.add(fileItem)
                            } else {
                                // Keeps the item's RET_CODE with it for callers.
                                failedItems.add(FileWithCount(fileItem, retCode))
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // A malformed entry stops parsing. Items already added stay in the lists, and the
                // result's code becomes 101.
                if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "failed to parse.", e)
                base.code = 101
            }
        }
        return base
    }

    companion object {
        private const val TAG = "TrashEmptyApi"
    }
}
