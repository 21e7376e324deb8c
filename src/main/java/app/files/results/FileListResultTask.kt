/*
 * Same post-processing as FileIdListResultTask but keyed by FileData: after a code-0 HideApi
 * finish, the response is parsed against source and the caller's three lists receive the parsed
 * files, every FileWithCount failure, and the processed files. A JSONException sets the code to
 * 101 and leaves the lists untouched.
 */
package app.files.results

import app.cloud.api.FileListParser
import app.content.model.FileWithCount
import app.hidden.api.HideApi
import app.net.task.ApiResult
import app.util.CollectionUtils
import com.skt.prod.cloud.model.FileData
import org.json.JSONException
import org.json.JSONObject

internal class FileListResultTask constructor(private val source: List<FileData>, private val fileListsResult: Triple<ArrayList<FileData>, ArrayList<FileWithCount>, ArrayList<FileData>>, secretToken: String?, clientId: Long, folderId: Long, listOnly: Boolean, secretToken0: String?, clientId0: Long, folderId0: Long, fileNames: List<FileData>?, fileIds: List<Long>?, markHidden: Boolean) : HideApi(secretToken, clientId, folderId, fileNames, fileIds, markHidden) {
    override fun finish(result: ApiResult, responseBody: JSONObject?): ApiResult {
        val hideApiResult: ApiResult = super.finish(result, responseBody)
        if (hideApiResult.code == 0) {
            // Failures with code 51300 or 51200 are still counted as processed files.
            try {
                // The parser matches response entries against the result of
                // CollectionUtils.toMapPair(source); the !! on responseBody assumes a code-0
                // result comes with a body.
                val check = CollectionUtils.toMapPair(source)
                val dataPair = FileListParser.parseFileDataResponse(check, responseBody!!)
                val filterList: ArrayList<FileData> = ArrayList<FileData>()
                if (!CollectionUtils.isEmpty(dataPair.first)) {
                    filterList.addAll(dataPair.first)
                }
                val remains: ArrayList<FileWithCount> = ArrayList<FileWithCount>()
                for (getCount in dataPair.second) {
                    if (getCount.count == 51300 || getCount.count == 51200) {
                        remains.add(getCount)
                    }
                }
                // For a failure coded 51300 or 51200, its file, not the FileWithCount wrapper,
                // joins filterList, so the third list holds plain FileData.
                for (getCount in remains) {
                    filterList.add(getCount.file)
                }
                fileListsResult.first.addAll(dataPair.first)
                fileListsResult.second.addAll(dataPair.second)
                fileListsResult.third.addAll(filterList)
            } catch (e: JSONException) {
                hideApiResult.code = 101
            }
        }
        return hideApiResult
    }
}
